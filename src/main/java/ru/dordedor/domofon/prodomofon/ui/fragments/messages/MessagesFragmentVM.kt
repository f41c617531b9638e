/*
 * Fetches support messages page by page from the REST client and stores them in Realm, reporting
 * progress and errors through vmState. loadFirstMessages starts at offset 0, and the loading flag
 * lets only one request run at a time.
 */
package ru.dordedor.domofon.prodomofon.ui.fragments.messages

import android.app.Application

import dev.zero.application.RealmHelper
import dev.zero.application.Utils
import dev.zero.application.network.common.RestClient

import ru.dordedor.domofon.prodomofon.ui.fragments.contracts.ContractListVM
import ru.dordedor.domofon.prodomofon.ui.viewmodel.BaseAndroidViewModel
import ru.dordedor.domofon.prodomofon.ui.viewmodel.ErrorState
import ru.dordedor.domofon.prodomofon.ui.viewmodel.ListProgressState
import ru.dordedor.domofon.prodomofon.ui.viewmodel.handleError

class MessagesFragmentVM(application: Application) : BaseAndroidViewModel(application) {

    private val TAG = ContractListVM::class.java.simpleName
    /**
     * Set before each request and cleared on success or error; while it is true, further load
     * calls return without fetching.
     */
    private var loading = false
    private var restClient: RestClient =
        RestClient(Utils.isSipEnabled(application))

    fun loadFirstMessages() {
        loadMoreMessages(0)
    }

    fun loadMoreMessages(offset: Int) {
        if (loading) {
            return
        }
        loading = true
        vmState.postValue(ListProgressState(true))
        // The caller supplies the offset, so the second page would use offset 50.
        val pageSize = 50
        compositeDisposable.add(restClient.getSupportMessages(offset, pageSize)
            .subscribe({ result ->
                if (!result.supportMessages.isNullOrEmpty()) {
                    // The update callback is intentionally a no-op
                    RealmHelper.updateMessages(getApplication<Application>(), result.supportMessages) {
                    }
                }

                vmState.postValue(ListProgressState(false))
                loading = false
            }, {
                // Cleared on failure too, so a later call can retry.
                loading = false
                vmState.postValue(ErrorState(handleError(it)))
            }))
    }
}

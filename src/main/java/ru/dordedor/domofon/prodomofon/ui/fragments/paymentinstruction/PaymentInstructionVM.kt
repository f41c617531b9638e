/*
 * Resolves the colours and instruction strings once from the Application context when the
 * ViewModel is created. On a payment request, it watches the current contract through a Realm
 * Flowable and opens a payment URI for it. Each request adds its own subscription to
 * compositeDisposable.
 */
package ru.dordedor.domofon.prodomofon.ui.fragments.paymentinstruction

import android.app.Application
import androidx.core.content.ContextCompat
import dev.zero.application.Config
import dev.zero.application.RealmHelper
import dev.zero.application.Utils
import dev.zero.application.network.models.Contract
import io.reactivex.android.schedulers.AndroidSchedulers
import ru.dordedor.domofon.prodomofon.R
import ru.dordedor.domofon.prodomofon.ui.viewmodel.BaseAndroidViewModel

class PaymentInstructionVM(application: Application) : BaseAndroidViewModel(application) {

    val greenColor: Int = ContextCompat.getColor(application, R.color.green600)
    val redColor: Int = ContextCompat.getColor(application, R.color.red500)
    val text1: String = application.getString(R.string.payment_instruction1)
    val text2: String = application.getString(R.string.payment_instruction2)
    val text3: String = application.getString(R.string.payment_instruction3)

    fun getContractAndGoToPayment() {
        // The Flowable keeps emitting while it sits in compositeDisposable. Only the first emission
        // that is loaded and valid calls goToPayment.
        val dis = RealmHelper.getContractByIdAsFlowable(
            getApplication(),
            Config.getContractId()
        ).filter { contract: Contract -> contract.isLoaded && contract.isValid }
            .take(1)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe { contract: Contract ->
                goToPayment(contract)
            }
        // Each click adds a new subscription, and take(1) ends each one after its first valid
        // contract.
        compositeDisposable.add(dis)
    }

    private fun goToPayment(contract: Contract?) {
        // Returns silently if the contract is null or no longer valid by the time this runs on the
        // main thread.
        if (contract == null || !contract.isValid) return
        // The contract number is always appended. A hash query parameter is added only when
        // noCaptchaConfirmHash is not null.
        Utils.openUri(
            getApplication(),
            if (contract.noCaptchaConfirmHash == null) "https://intercom-service.example/pay/" + contract.number
            else "https://intercom-service.example/pay/" + contract.number + "?hash=" + contract.noCaptchaConfirmHash
        )
    }
}

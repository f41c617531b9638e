/*
 * Loads the contracts and their phones from the server, adds a composite key and a device contact
 * name to each phone, and keeps the result in data. Results reach the UI as state objects posted
 * to vmState. Deleting phones and saving SIP settings both end by running getPhonesObservable
 * again and caching the first contract's phones in Realm. loadPhones should run first, because it
 * sets contactNumber, and its mapping step sets contractId and multiSelect, which later methods
 * read.
 */
package ru.dordedor.domofon.prodomofon.ui.fragments.phones

import android.Manifest
import android.app.Application
import android.content.ContentResolver
import android.net.Uri
import android.os.Handler
import android.provider.ContactsContract
import com.google.gson.JsonObject
import dev.zero.application.Config
import dev.zero.application.MyApp
import dev.zero.application.RealmHelper
import dev.zero.application.Utils
import dev.zero.application.network.common.RestClient
import dev.zero.application.network.models.ContractsPhones
import dev.zero.application.network.models.Phone
import dev.zero.application.network.models.SipSettings
import io.reactivex.Observable
import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.BiFunction
import io.reactivex.schedulers.Schedulers
import java.util.concurrent.TimeUnit
import ru.dordedor.domofon.prodomofon.ui.viewmodel.BaseAndroidViewModel
import ru.dordedor.domofon.prodomofon.ui.viewmodel.ErrorState
import ru.dordedor.domofon.prodomofon.ui.viewmodel.ProgressState
import ru.dordedor.domofon.prodomofon.ui.viewmodel.SuccessState
import ru.dordedor.domofon.prodomofon.ui.viewmodel.context
import ru.dordedor.domofon.prodomofon.ui.viewmodel.handleError

class PhonesFragmentVM(app: Application) : BaseAndroidViewModel(app) {

    /**
     * Replaced as a whole on each reload, but the selection and checkbox methods change the Phone
     * objects inside it in place.
     */
    private var data: List<ContractsPhones> = mutableListOf()
    private var reserveData = mutableListOf<ContractsPhones>()
    private var restClient = RestClient(Utils.isSipEnabled(app))
    /**
     * Taken from the first phone of each contract that passes the filter, so with several
     * contracts it ends up holding the last contract's id.
     */
    private var contractId: String? = null
    /**
     * The contract filter reused by removePhone's reload; null keeps every contract.
     */
    private var contactNumber: Long? = null
    /**
     * Set from the server response; when true, onPhoneChecked does nothing.
     */
    private var multiSelect: Boolean = false

    /**
     * Returns the display name of the first device contact that matches the number through
     * PhoneLookup. Returns null when READ_CONTACTS is not granted, when the query returns no
     * cursor, or when no row matches.
     */
    private fun getContactName(phoneNumber: String, cr: ContentResolver): String? {
        var contactName: String? = null
        if (Utils.isPermissionGranted(getApplication(), Manifest.permission.READ_CONTACTS).not()) return null
        val uri = Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI, Uri.encode(phoneNumber))
        val cursor = cr.query(uri, arrayOf(ContactsContract.PhoneLookup.DISPLAY_NAME), null, null, null) ?: return null
        if (cursor.moveToFirst()) {
            contactName = cursor.getString(cursor.getColumnIndex(ContactsContract.PhoneLookup.DISPLAY_NAME))
        }
        if (cursor.isClosed.not()) cursor.close()
        return contactName
    }


    /**
     * Separate state classes let the observer tell which operation produced the list.
     * SuccessDelete with null means the user removed their own number from a contract they do not
     * own.
     */
    class SuccessLoad(data: List<ContractsPhones>) : SuccessState<List<ContractsPhones>>(data)
    class SuccessDelete(data: List<ContractsPhones>?) : SuccessState<List<ContractsPhones>?>(data)

    class SimpleUpdate(data: List<ContractsPhones>) : SuccessState<List<ContractsPhones>>(data)
    class SuccessEdit(data: List<ContractsPhones>) : SuccessState<List<ContractsPhones>>(data)


    /**
     * Nothing runs until subscribed. One response stores the multi-select flag and the maximum
     * phone count as side effects, then each contract is emitted, filtered, enriched and collected
     * back into a list. For example, 1234L keeps only the contract numbered 1234, and null keeps
     * them all.
     */
    fun getPhonesObservable(contractNumber: Long?): Single<List<ContractsPhones>> {

        return restClient.getPhones().flatMap {
            multiSelect = it.isMultiSelect
            Config.setMaxPhonesCount(it.maxPhonesPerContract)
            Observable.just(it.contractsPhones)
        }.flatMap {
            Observable.fromIterable(it)
        }.filter {
            contractNumber == null || it.number == contractNumber.toInt()
        }.map {
            val contentResolver = (getApplication() as MyApp).contentResolver
            // Every contract must have at least one phone; an empty phonesList throws here and the
            // chain ends in its error path.
            contractId = it.phonesList[0].contractId
            for (p in it.phonesList) {
                // For example, contractId "c7" and phone id 12 give "c712". removePhone matches
                // the selected keys against this value.
                p.compositeID = "$contractId${p.id}"
                p.contactName = getContactName(p.number, contentResolver)
            }
            it
        }.toList()
    }

    /**
     * Posts progress, then posts either SuccessLoad or ErrorState.
     */
    fun loadPhones(contractNumber: Long?) {
        contactNumber = contractNumber
        vmState.postValue(ProgressState(true))
        compositeDisposable.add(getPhonesObservable(contractNumber).subscribe({
            data = it
            vmState.postValue(SuccessLoad(it))
            // Only the first contract's phones are cached in Realm.
            if (it.isNotEmpty()) RealmHelper.updatePhones(getApplication(), it[0].phonesList) {}

        }, { vmState.postValue(ErrorState(handleError(it))) }))

    }

    /**
     * Toggles checkbox visibility on every phone and re-renders the same list without a reload.
     */
    fun modifyPhonesForSelecting(append: Boolean) {
        data.forEach {
            it.phonesList.forEach { p -> p.showCheckBox = append }
        }
        vmState.postValue(SimpleUpdate(data))
    }


    /**
     * Replaces the first contract's phones with the copies stored in Realm for contractId. The
     * subscription is disposed after its first emission, so later Realm changes do not run it
     * again. data must not be empty.
     */
    fun showReserveData() {
        if (contractId == null) return
        dp = RealmHelper.getPhonesByContract(getApplication(), contractId!!).asFlowable()
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({
                Utils.p("Phones founded ${it.size}")
                val phonesList = arrayListOf<Phone>()
                it.forEach {
                    phonesList.add(
                        Phone(
                            it.id,
                            it.number,
                            it.contractId,
                            it.isActive,
                            it.position,
                            it.isSipEnabled,
                            it.isSipSupported
                        )
                    )
                }
                data[0].phonesList =phonesList

                vmState.postValue(SimpleUpdate(data))
                dp!!.dispose()
            }, { it.printStackTrace() })
    }


    /**
     * Zip pairs each id with a tick, so the removals start 500 ms apart. take stops the timer once
     * every id has been paired.
     */
    fun removePhone(listKeysId: ArrayList<String>, contractNumber: Long) {
        val userPhone = Config.getUserPhone()
        var isRemoveYourself = false
        val localContract = RealmHelper.getContractByNumber(context(), contractNumber)
        // Requests are spaced 500 ms apart, one per selected phone id
        compositeDisposable.add(Observable.zip(
            Observable.interval(500, TimeUnit.MILLISECONDS).take(listKeysId.size.toLong()),
            Observable.fromIterable(listKeysId),
            BiFunction<Long, String, String> { _, t2 -> t2 }
        ).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).flatMap { id ->
            var phone: Phone? = null
            // Scans every phone of every contract for the composite key. If the number equals the
            // stored user phone and the local contract is not owned by the user, the later result
            // is SuccessDelete(null).
            data.forEach {
                it.phonesList.forEach {
                    if (it.compositeID == id) {
                        if (it.number == userPhone && !localContract.isOwnedByUser) isRemoveYourself = true

                        phone = it
                    }
                }
            }
            // If no phone matches the id, this throws, and the whole removal ends in ErrorState.
            Observable.just(phone!!)
        }.flatMap {
            restClient.removePhone(it.number, it.contractId)
        }.toList().flatMapObservable {
            getPhonesObservable(contactNumber).toObservable()
        }
            .subscribe({ result ->
                data = result
                if (result.isNotEmpty()) RealmHelper.updatePhones(getApplication(), result[0].phonesList) {}
                if (isRemoveYourself)
                    vmState.postValue(SuccessDelete(null))
                else
                    vmState.postValue(
                        SuccessDelete(result)
                    )
            }, { vmState.postValue(ErrorState(handleError(it))) })
        )
    }

    /**
     * Sends the first contract's SIP-enabled numbers as recipients, then sets the contract's
     * sipAllowed flag. It then stores the flag in Config and Realm under the returned contract id
     * and reloads using the returned contract number. Returns early when nothing is loaded.
     */
    fun saveSipSettings(isSipAllowed: Boolean) {
        if (data.isEmpty()) return
        val phonesModel = data.first()

        Utils.p(phonesModel.number)
        val contractId = phonesModel.phonesList.first().contractId

        val phones = mutableListOf<String>()
        phonesModel.phonesList.forEach {
            Utils.p("${it.number} isSipEnabled=${it.isSipEnabled}")
            if (it.isSipEnabled) phones.add(it.number)
        }

        val jsonObject = JsonObject()
        // The edit request body carries only this one property.
        jsonObject.addProperty("sipAllowed", isSipAllowed)

        compositeDisposable.add(restClient.saveSipSettings(
            SipSettings(contractId = contractId, recipients = phones)
        ).flatMap {
            restClient.editContract(contractId, jsonObject)
        }.flatMap {
            Config.setSipAllowed(isSipAllowed)
            RealmHelper.updateSipAllowed(getApplication(), it.id, isSipAllowed) {}
            Observable.just(it.number.toLong())
        }.flatMap {
            getPhonesObservable(it).toObservable()
        }.subscribe({
            data = it
            if (it.isNotEmpty()) RealmHelper.updatePhones(getApplication(), it[0].phonesList) {}
            vmState.postValue(SuccessEdit(data))
        }, { vmState.postValue(ErrorState(handleError(it))) })

        )
    }

    /**
     * Saves only the recipient list, then reloads by the first contract's number. There is no
     * empty check, so data.first() throws when nothing is loaded.
     */
    fun saveSipSettings() {
        val phonesModel = data.first()
        val contractNumber = phonesModel.number

        Utils.p(contractNumber)

        val contractId = phonesModel.phonesList.first().contractId

        val phones = mutableListOf<String>()
        phonesModel.phonesList.forEach {
            Utils.p("${it.number} isSipEnabled=${it.isSipEnabled}")
            if (it.isSipEnabled) phones.add(it.number)
        }

        compositeDisposable.add(
            restClient
                .saveSipSettings(
                    SipSettings(
                        contractId = contractId, recipients = phones
                    )
                )
                .flatMap {
                getPhonesObservable(contractNumber.toLong()).toObservable()
            }
                .subscribe({
                    data = it
                    if (it.isNotEmpty()) RealmHelper.updatePhones(getApplication(), it[0].phonesList) {}
                    vmState.postValue(SuccessEdit(data))
                }, { vmState.postValue(ErrorState(handleError(it))) })

        )
    }


    /**
     * Keeps at most one SIP-enabled phone when multi-select is off. After 300 ms, checking a phone
     * clears isSipEnabled on every other phone of the first contract; unchecking only reposts the
     * list. The no-argument Handler needs a Looper on the calling thread.
     */
    fun onPhoneChecked(position: Int, p: Phone, isChecked: Boolean) {
        if (multiSelect) return
        Handler().postDelayed({
            // map is used only for its side effect on each phone; its result is discarded.
            data.first().phonesList.map {
                if (it.id != p.id && isChecked) it.isSipEnabled = false
            }
            vmState.postValue(SimpleUpdate(data))
        }, 300)
    }
}

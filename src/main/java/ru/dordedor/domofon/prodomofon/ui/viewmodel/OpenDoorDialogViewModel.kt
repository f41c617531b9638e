/*
 * Turns door-open requests and contract data into one stream of OpenDoorEvent values posted to
 * openDoorState for a view to observe. openDoor sends the open request and maps success, server
 * error bodies and other failures to OpenState, ErrorState or PaymentErrorState; a success is
 * followed three seconds later by a second OpenState. getPanels reads contracts from Realm and
 * flattens them into a Panel list of address headers, each followed by its panel rows. When Realm
 * holds no contracts it calls getContracts(true), which fetches the user from the server, posts
 * the same kind of list and writes the contracts back to Realm. Server requests live in
 * disposable, which onDestroy disposes, while the Realm subscription lives in contractsDisposable
 * and clears itself after its first emission.
 */
package ru.dordedor.domofon.prodomofon.ui.viewmodel

import android.app.Application
import android.os.Handler
import android.os.Looper
import android.util.Log

import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData

import com.google.firebase.crashlytics.FirebaseCrashlytics

import dev.zero.application.RealmHelper
import dev.zero.application.Utils
import dev.zero.application.logcollector.LogCollector
import dev.zero.application.network.common.RestClient

import io.reactivex.disposables.CompositeDisposable

import org.json.JSONException
import org.json.JSONObject

import retrofit2.HttpException

import ru.dordedor.domofon.prodomofon.R

class OpenDoorDialogViewModel(application: Application) : AndroidViewModel(application) {
    private val restClient: RestClient = RestClient.getInstance(false)
    /**
     * Holds the openDoor and getContracts subscriptions. Once it is disposed, RxJava disposes
     * anything added to it straight away, so later requests deliver no callbacks.
     */
    private val disposable = CompositeDisposable()
    /**
     * Holds only the getPanels Realm subscription. It is cleared rather than disposed, so a later
     * getPanels call can add to it again.
     */
    private val contractsDisposable = CompositeDisposable()
    /**
     * Every outcome goes through this one channel. The view tells outcomes apart by subclass, and
     * postValue lets callbacks post from whichever thread they run on.
     */
    var openDoorState: SingleLiveEvent<OpenDoorEvent> = SingleLiveEvent()
        private set
    private val _panelsList = MutableLiveData<List<Panel>>()
    private val panelsList: LiveData<List<Panel>> = _panelsList

    /**
     * The panel number is sent as a string. Nothing is returned, and each result arrives only
     * through openDoorState.
     */
    fun openDoor(contractNumber: Long, device: String, panelNumber: Int) {
        val openDoorDisposable = restClient.openDoor(contractNumber, device, panelNumber.toString())
            .subscribe(
                {
                    // Any other type, including a missing one, is treated as a failure, and the
                    // server's message is posted unchanged.
                    if (it.type == "success") {
                        openDoorState.postValue(
                            OpenState(
                                context().getString(
                                    R.string.door_opeden_go_in
                                )
                            )
                        )
                        // The closed message comes from a fixed 3000 ms timer on the main looper.
                        // No server state is checked before it is posted.
                        Handler(Looper.getMainLooper()).postDelayed({
                            openDoorState.postValue(OpenState(context().getString(R.string.door_closed)))

                        }, 3000L)
                    } else {
                        openDoorState.postValue(ErrorState(it.message))
                    }
                },
                { t: Throwable? ->

                    if (t is HttpException) {
                        // A 402 carries a payment link: message plus paymentUrl gives
                        // PaymentErrorState, message alone gives ErrorState, and neither posts
                        // nothing. Errors that are not HttpException post their message as ErrorState.
                        if (t.code() == 402) {
                            // A missing response or body gives null, which is then parsed as an
                            // empty string.
                            val responseBody = t.response()?.errorBody()?.string()
                            // Text that is not a JSON object becomes an empty object. Neither
                            // has() check then matches, which is how a non-JSON 402 ends up
                            // posting nothing.
                            val jsonObject = try { JSONObject(responseBody ?: "") } catch (je: JSONException) { JSONObject() }
                            if (jsonObject.has("paymentUrl") && jsonObject.has("message")) {
                                Utils.p(
                                    "OpenDoorDialogViewModel",
                                    "message: ${jsonObject.getString("message")} paymentUrl: ${jsonObject.getString(
                                        "paymentUrl"
                                    )}"
                                )
                                // For example, a body {"message": m, "paymentUrl": u} posts
                                // PaymentErrorState(m, u).
                                openDoorState.postValue(
                                    PaymentErrorState(
                                        jsonObject.getString("message"),
                                        jsonObject.getString("paymentUrl")
                                    )
                                )
                            } else if (jsonObject.has("message")) {
                                openDoorState.postValue(ErrorState(jsonObject.getString("message")))
                            }
                        } else {
                            // For other HTTP codes, an empty body shows the code, e.g. "Код ошибки
                            // 500". JSON with "message" shows that text, and JSON without it shows
                            // the code. A body that does not parse is recorded to
                            // Crashlytics, and the view is shown the code.
                            val errorBody = t.response()!!.errorBody()!!.string()
                            // it is the whole error body as text, already read from the response.
                            errorBody.let {

                                if (it.isEmpty()) {
                                    val code = t.code()
                                    openDoorState.postValue(ErrorState("Код ошибки $code"))
                                } else {
                                    try {
                                        // Throws JSONException for bodies that are not a JSON
                                        // object, such as an HTML error page, and those go to the
                                        // catch below.
                                        val json = JSONObject(it)
                                        if (json.has("message")) {
                                            val msg = json.getString("message")
                                            Utils.p(
                                                "OpenDoorDialogViewModel",
                                                "message: ${
                                                    json.getString("message")
                                                }"
                                            )
                                            openDoorState.postValue(ErrorState(msg))
                                        } else {
                                            val code = t.code()
                                            openDoorState.postValue(ErrorState("Код ошибки $code"))
                                        }
                                    } catch (je: JSONException) {
                                        FirebaseCrashlytics.getInstance().recordException(je)
                                        openDoorState.postValue(ErrorState("Код ошибки ${t.code()}"))
                                    }
                                }

                            }
                        }
                    } else {
                        // Covers network failures and other non-HTTP errors. An IOException with
                        // no message posts its toString(), "java.io.IOException".
                        openDoorState.postValue(ErrorState(t?.message ?: t.toString()))
                    }
                }
            )
        // If onDestroy has already run, the new subscription is disposed here and its callbacks
        // never fire.
        disposable.add(openDoorDisposable)
    }

    /**
     * Disposal is final: each later openDoor or getContracts call is cancelled as soon as it is
     * added.
     */
    fun onDestroy() {
        disposable.dispose()
    }

    /**
     * Fetches the user from the server, posts the panel list built from its contracts, then writes
     * those contracts to Realm. A failed request is posted as ErrorState only when reportError is
     * set, as it is when there is no cached list to show instead.
     */
    fun getContracts(reportError: Boolean = false) {
        LogCollector.write("~~~ ON_LAUNCH_APP", "OpenDoorDialogViewModel getContracts()")
        Log.e("CATCH_ERROR", "OpenDoorDialogVM call getUserData()")
        disposable.add(restClient.getUser()
            .subscribe({
                // Built fresh for each server response, so one list is never reused across calls.
                val panels = mutableListOf<Panel>()
                LogCollector.write("~~~ ON_LAUNCH_APP", "getContracts() contracts: ${it.contracts?.size}")
                // A null or empty list posts EmptyListState instead of a panel list. The Realm
                // update below still runs with that value.
                if (it.contracts.isNullOrEmpty()) {
                    Utils.p("OpenDoorDialogViewModel", "2")
                    LogCollector.write("~~~ ON_LAUNCH_APP", "getContracts() contracts IS null")
                    openDoorState.postValue(EmptyListState())
                } else {
                    Utils.p("OpenDoorDialogViewModel", "3")
                    LogCollector.write("~~~ ON_LAUNCH_APP", "getContracts() contracts IS NOT null")
                    it.contracts.forEach { contract ->
                        val contractPanelNames = contract.contractPanelNameList
                        // A header row has only an address, and panel rows always have a
                        // contractId. The header search below relies on contractId == null to find
                        // headers.
                        val panel = Panel(contract.readableAddress2, null, null, null, null, null, null, null)

                        contract.devices.forEach { device ->

                            if (!device.panels.isNullOrEmpty()) {
                                // A header is added when the address changes, and only when a device
                                // has panels. Adjacent contracts with the same readableAddress2 share
                                // one header.
                                val existing =
                                    panels.lastOrNull { it.contractId == null }?.takeIf { it.address == contract.readableAddress2 }
                                // Contracts with addresses X, X, Y give X, A's panels, B's panels,
                                // Y, C's panels. Order X, Y, X gives three headers, because the
                                // last header (Y) no longer matches.
                                if (existing == null) {
                                    Utils.p(
                                        "OpenDoorDialogViewModel",
                                        "find # address: ${panel.address}"
                                    )
                                    panels.add(panel)
                                }

                            }


                            device.panels?.forEach { panels_ ->
                                val contractPanelName = contractPanelNames.find {
                                    // Names are matched to panels by field, not by panel number.
                                    it.panel == panels_.field
                                }
                                val panelName = if (contractPanelName != null) {
                                    contractPanelName.name
                                } else if (panels_.type != null) {
                                    panels_.type!!.title
                                } else {
                                    panels_.field
                                }

                                panels.add(
                                    Panel(
                                        address = null,
                                        contractId = contract.number,
                                        panelId = panels_.number,
                                        panelName = panelName,
                                        device = device.deviceId,
                                        icon = panels_.type?.icon,
                                        activeColor = panels_.type?.activeColor,
                                        unactiveColor = panels_.type?.unactiveColor
                                    )
                                )
                            }
                        }


                    }
                    // Posted once, after every contract has been flattened.
                    openDoorState.postValue(PanelListState(panels))
                }
                // Runs on every successful response, whether or not a list was posted. Both
                // callbacks only log.
                RealmHelper.updateContracts(getApplication<Application>(), it.contracts, {
                    LogCollector.write("~~~ ON_LAUNCH_APP", "getContracts() # updateContracts() success")
                }) { onError ->
                    LogCollector.write("~~~ ON_LAUNCH_APP", "getContracts() # updateContracts() onError $onError")
                }

            }, {
                // A failed request is logged, and posted as ErrorState when reportError is set.
                LogCollector.write("~~~ ON_LAUNCH_APP", "getContracts() ERROR: ${it.message}")
                if (reportError) openDoorState.postValue(ErrorState(it.message ?: it.toString()))
                it.printStackTrace()
            })
        )
    }

    /**
     * Builds the list from cached Realm data and uses only the first loaded, valid emission. It
     * goes to the server only when the cache is empty.
     */
    fun getPanels() {
        LogCollector.write("~~~ ON_LAUNCH_APP", "OpenDoorDialogViewModel getPanels()")
        Utils.p("OpenDoorDialogViewModel", "1")

        // Created outside the subscriber and filled by one emission only, because the subscription
        // is cleared after that emission.
        val panels = mutableListOf<Panel>()
        contractsDisposable.add(
            RealmHelper.getContractsAsFlowable(context())
                .filter {
                    // Realm can emit results that are still loading or already invalidated. Both
                    // are skipped so the code below never reads them.
                    it.isLoaded && it.isValid
                }
                .subscribe {
                LogCollector.write("~~~ ON_LAUNCH_APP", "getPanels() contracts: ${it.size}")
                Utils.p("OpenDoorDialogViewModel", "3")
                if (it.isEmpty()) {
                    Utils.p("OpenDoorDialogViewModel", "2")
                    LogCollector.write("~~~ ON_LAUNCH_APP", "getPanels() IS null or empty")
                    // reportError is true here because there is no cached list to fall back on, so
                    // a failed request must reach the view.
                    getContracts(true)
                } else {
                    Utils.p("OpenDoorDialogViewModel", "3")
                    LogCollector.write("~~~ ON_LAUNCH_APP", "getPanels() IS NOT null or empty")
                    it.forEach { contract ->
                        val contractPanelNames = contract.contractPanelNameList
                        // Same flattening as getContracts: a lazy address header, then one row for
                        // each panel.
                        val panel = Panel(contract.readableAddress2, null, null, null, null, null, null, null)

                        contract.devices.forEach { device ->

                            if (!device.panels.isNullOrEmpty()) {
                                val existing =
                                    panels.lastOrNull { it.contractId == null }?.takeIf { it.address == contract.readableAddress2 }
                                if (existing == null) {
                                    Utils.p(
                                        "OpenDoorDialogViewModel",
                                        "find # address: ${panel.address}"
                                    )
                                    panels.add(panel)
                                }

                            }
                            device.panels?.forEach { panels_ ->
                                val contractPanelName = contractPanelNames.find {
                                    it.panel == panels_.field
                                }
                                // Same order as in getContracts: contract panel name, then type
                                // title, then field.
                                val contPanel = if (contractPanelName != null) {
                                    contractPanelName.name
                                } else if (panels_.type != null) {
                                    panels_.type!!.title
                                } else {
                                    panels_.field
                                }

                                panels.add(
                                    Panel(
                                        address = null,
                                        contractId = contract.number,
                                        panelId = panels_.number,
                                        panelName = contPanel,
                                        device = device.deviceId,
                                        icon = panels_.type?.icon,
                                        activeColor = panels_.type?.activeColor,
                                        unactiveColor = panels_.type?.unactiveColor
                                    )
                                )
                            }
                        }


                    }
                    openDoorState.postValue(PanelListState(panels))
                }
                // Ends the subscription after the first emission that passes the filter. Later
                // Realm writes, such as those from getContracts, therefore do not post again
                // through here.
                contractsDisposable.clear()
            })
    }

    /**
     * Open classes with no payload of their own. Observers branch on the runtime type.
     */
    open class OpenDoorEvent
    open class OpenState(val message: String) : OpenDoorEvent()
    open class ErrorState(val message: String) : OpenDoorEvent()
    /**
     * Produced only from a 402 response whose body has both message and paymentUrl.
     */
    open class PaymentErrorState(val message: String, val paymentUrl: String) : OpenDoorEvent()
    open class PanelListState(val list: List<Panel>) : OpenDoorEvent()
    /**
     * Posted only when the server returns no contracts.
     */
    open class EmptyListState : OpenDoorEvent()

    /**
     * A row is either a header (address set, every other field null) or a panel row (address null,
     * contractId and panel details set).
     */
    data class Panel(
        val address: String?,
        val contractId: Long?,
        val panelId: Int?,
        val panelName: String?,
        val device: String?,
        val icon: String?,
        val activeColor: String?,
        val unactiveColor: String?
    )

    companion object
}

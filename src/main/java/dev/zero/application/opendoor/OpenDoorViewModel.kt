/*
 * Sends door-open requests over REST and builds a contract's panel list from Realm, turning each
 * result into an OpenDoorEvent posted to openDoorState. openDoor and getPanels each add one
 * subscription per call to a shared CompositeDisposable, so onDestroy ends them all at once. The
 * UI tells results apart by event subclass: open or closed message, plain error, payment error
 * with a link, or a panel list.
 */
package dev.zero.application.opendoor

import android.app.Application
import android.content.Context
import android.os.Handler
import android.os.Looper
import androidx.lifecycle.AndroidViewModel
import dev.zero.application.R
import dev.zero.application.RealmHelper
import dev.zero.application.Utils
import dev.zero.application.network.common.RestClient
import io.reactivex.disposables.CompositeDisposable
import org.json.JSONException
import org.json.JSONObject
import retrofit2.HttpException

class OpenDoorViewModel(application: Application) : AndroidViewModel(application) {

    private val restClient = RestClient.getInstance(false)

    private val disposable = CompositeDisposable()

    /**
     * Observers get every outcome of openDoor and getPanels from this holder; only this class can
     * replace it.
     */
    var openDoorState = SingleLiveEvent<OpenDoorEvent>()
        private set

    open class OpenDoorEvent

    class OpenState(val message: String) : OpenDoorEvent()

    class ErrorState(val message: String) : OpenDoorEvent()

    class PaymentErrorState(val message: String, val paymentUrl: String) : OpenDoorEvent()

    class PanelListState(val list: List<Panel>) : OpenDoorEvent()

    /**
     * A disposed CompositeDisposable disposes anything added later straight away, so calls made
     * after this produce no events.
     */
    fun onDestroy() {
        disposable.dispose()
    }

    fun openDoor(contractId: Long, device: String, panel: Int) {
        val subscribe = restClient.openDoor(contractId, device, panel.toString())
            .subscribe({ response ->
                if (response.type == "success") {
                    // A success posts the opened message, then the main-looper handler posts a
                    // closed message 3000 ms later, giving two OpenState events without a second
                    // server call.
                    openDoorState.postValue(OpenState(context().getString(R.string.door_opeden_go_in)))
                    Handler(Looper.getMainLooper()).postDelayed({
                        openDoorState.postValue(
                            OpenState(
                                context().getString(
                                    R.string.door_closed
                                )
                            )
                        )
                    }, 3000)
                } else {
                    openDoorState.postValue(ErrorState(response.message))
                }
            }, { error ->
                if (error is HttpException) {
                    if (error.code() == 402) {

                        // An absent or malformed body becomes an empty object, so the checks below
                        // fail quietly instead of throwing inside the error callback.
                        val json = try { JSONObject(error.response()?.errorBody()?.string() ?: "") } catch (je: JSONException) { JSONObject() }

                        // paymentUrl plus message gives a payment error, message alone a plain
                        // error, and a body without message posts nothing.
                        if (json.has("paymentUrl") && json.has("message")) {
                            val msg = json.getString("message")
                            val url = json.getString("paymentUrl")
                            Utils.p(TAG, "message: ${json.getString("message")} paymentUrl: ${json.getString("paymentUrl")}")
                            openDoorState.postValue(PaymentErrorState(msg, url))
                        } else if (json.has("message")) {
                            val msg = json.getString("message")
                            openDoorState.postValue(ErrorState(msg))
                        }
                    } else {
                        // For example, a 500 response posts the fixed prefix followed by 500.
                        openDoorState.postValue(ErrorState("Код ошибки ${error.code()}"))

                    }
                } else {
                    // Non-HTTP failures use the localized message, or toString when that is null.
                    openDoorState.postValue(ErrorState(error.localizedMessage ?: error.toString()))
                }
            })

        disposable.add(subscribe)
    }

    fun getPanels(contractNumber: Long) {
        var size = 0
        // The flowable emits again whenever the stored contract changes; the filter drops objects
        // Realm has not loaded or has invalidated.
        val subscribe =
            RealmHelper.getContractByNumberAsFlowable(context(), contractNumber)
                .filter { it.isLoaded && it.isValid }
                .subscribe { contract ->
                    val list = mutableListOf<Panel>()  // each emission lists the panels anew (no repeats)
                    val names = contract.contractPanelNameList
                    // This address row is added once, ahead of the first device with panels;
                    // devices without panels add nothing, so a contract with none posts an empty
                    // list.
                    val udpAddress =
                        Panel(address = contract.readableAddress2, panelName = null, icon = null)
                    for (device in contract.devices) {
                        if (!device.panels.isNullOrEmpty()) {
                            if (!device.panels.isNullOrEmpty()) {
                                val find = list.find { it.address == contract.readableAddress2 }
                                if (find == null) {
                                    Utils.p(
                                        TAG,
                                        "find # address: ${udpAddress.address}"
                                    )
                                    list.add(udpAddress)
                                }
                            }

                            device.panels?.forEach { panel ->

                                val name = names.firstOrNull {
                                    it.panel == panel.field
                                }

                                // A custom name matching the field wins, then the type's title,
                                // then the raw field; a panel with no custom name and a type
                                // titled Gate is labelled Gate.
                                val iconTitle =
                                    if (name != null) name.name else if (panel.type != null) panel.type!!.title else panel.field

                                // Panel here resolves to the nested class below, which also
                                // carries an icon.
                                val panelModel = Panel(
                                    panelId = panel.number,
                                    contractId = contract.number,
                                    device = device.deviceId,
                                    panelName = iconTitle,
                                    icon = panel.type?.icon,
                                    address = null
                                )

                                list.add(panelModel)
                            }
                        }
                        size += device.panels?.size ?: 0
                    }

                    openDoorState.postValue(PanelListState(list))

                }

        disposable.add(subscribe)
    }

    /**
     * Address rows set only address; panel rows set every field except address.
     */
    data class Panel(
        val address: String? = null,
        val contractId: Long? = null,
        val panelId: Int? = null,
        val panelName: String? = null,
        val device: String? = null,
        val icon: String? = null
    )

    /**
     * The application context serves string lookups and the Realm query.
     */
    fun AndroidViewModel.context(): Context {
        return getApplication<Application>()
    }

    companion object {
        private const val TAG = "OpenDoorViewModel"
    }
}

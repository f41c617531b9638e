/*
 * Binds a Realm-backed list of contracts to cards. Each card has an open-door button, links to
 * contract details, a video-panel shortcut, an ownership toast and a gear menu. The lifecycle
 * owner must be a Fragment, because the constructor casts it to build the RestClient and then
 * observes its lifecycle. Screen changes go out through OnReplaceListener and alias edits through
 * OnChangeAliasListener, both set by the host. The adapter and each ContractHolder share the
 * inProgress position set: tryOpenDoor adds a position, its callbacks remove it, and
 * onBindViewHolder reads it to restore the spinner and to ignore repeat taps.
 */
package ru.dordedor.domofon.prodomofon.ui.fragments.contracts

import android.content.Context
import android.os.Handler
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.appcompat.widget.PopupMenu
import androidx.fragment.app.Fragment
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.OnLifecycleEvent
import androidx.recyclerview.widget.RecyclerView

import com.github.razir.progressbutton.attachTextChangeAnimator
import com.github.razir.progressbutton.bindProgressButton
import com.github.razir.progressbutton.cleanUpDrawable
import com.github.razir.progressbutton.hideProgress
import com.github.razir.progressbutton.showProgress

import dev.zero.application.RealmHelper
import dev.zero.application.Utils
import dev.zero.application.network.common.RestClient
import dev.zero.application.network.models.Contract
import dev.zero.application.network.models.ContractVideoPanelData
import dev.zero.application.network.models.OpenDoorResponse
import dev.zero.application.opendoor.DoorListDialogActivity

import io.reactivex.disposables.Disposable
import io.realm.OrderedRealmCollection
import io.realm.RealmObject
import io.realm.RealmRecyclerViewAdapter

import ru.dordedor.domofon.prodomofon.R
import ru.dordedor.domofon.prodomofon.databinding.ContractItemBinding
import ru.dordedor.domofon.prodomofon.ui.fragments.contractInfo.ContractInfoFragment
import ru.dordedor.domofon.prodomofon.ui.fragments.headset.HeadsetRootFragment
import ru.dordedor.domofon.prodomofon.ui.fragments.keys.KeysInfoFragment
import ru.dordedor.domofon.prodomofon.ui.fragments.phones.PhonesFragmentKT
import ru.dordedor.domofon.prodomofon.ui.fragments.requests.RequestsFragment
import ru.dordedor.domofon.prodomofon.ui.fragments.videoarchive.VideoArchiveActivity
import ru.dordedor.domofon.prodomofon.ui.fragments.videopanellist.VideoPanelItemFragment
import ru.dordedor.domofon.prodomofon.ui.viewmodel.ContractVM

/**
 * T is generic, but onBindViewHolder casts every item to Contract, so the collection must hold
 * Contract objects or binding throws ClassCastException.
 */
class ContractsAdapter<T : RealmObject>(
    private val lifecycleOwner: LifecycleOwner,
    data: OrderedRealmCollection<T>,
    autoUpdate: Boolean
) : RealmRecyclerViewAdapter<T, ContractsAdapter.ContractHolder>(data, autoUpdate), LifecycleObserver {

    private var onReplaceListener: OnReplaceListener? = null
    private var onChangeAliasListener: OnChangeAliasListener? = null
    /**
     * Keys are adapter positions, not contract ids, so a pending mark belongs to the row index
     * rather than to the contract shown there.
     */
    private var inProgress: MutableSet<Int> = mutableSetOf()
    private val restClient: RestClient

    init {
        // The cast means any LifecycleOwner that is not a Fragment throws ClassCastException here,
        // before the observer is registered.
        restClient = RestClient(Utils.isSipEnabled((lifecycleOwner as Fragment).context))
        // Registering the adapter as an observer is what makes clearListener run when the owner
        // reaches ON_STOP.
        lifecycleOwner.lifecycle.addObserver(this)
    }

    fun setOnReplaceListener(onReplaceListener: OnReplaceListener?) {
        this.onReplaceListener = onReplaceListener
    }

    fun setOnChangeAliasListener(onChangeAliasListener: OnChangeAliasListener?) {
        this.onChangeAliasListener = onChangeAliasListener
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ContractHolder {
        val binding = ContractItemBinding.inflate(LayoutInflater.from(parent.context), parent, false)
        return ContractHolder(binding)
    }

    override fun onBindViewHolder(holder: ContractHolder, position: Int) {
        val contract = getItem(position)
        contract as Contract
        // Passing the pending flag lets a recycled view that scrolls back into place show the
        // spinner again instead of the idle label.
        holder.bind(contract, inProgress.contains(position))
        val openDoorBtn = holder.binding.openDoorBtn
        lifecycleOwner.bindProgressButton(openDoorBtn)

        holder.binding.openDoorBtn.setOnClickListener {
            // While a request for this position is pending, including the 3000 ms after a success,
            // taps do nothing.
            if (inProgress.contains(position)) return@setOnClickListener
            if (!Utils.checkConnection(holder.itemView.context)) return@setOnClickListener
            val panelsCount = RealmHelper.getContractPanelsSizeByNumber(holder.itemView.context, holder.contractNumber)
            Utils.p("ContractsAdapter", "panels count: $panelsCount")
            // A contract with more than one panel opens a chooser activity; with exactly one or
            // with zero panels the request is sent straight away. For example, panelsCount 2 opens
            // DoorListDialogActivity and 1 calls tryOpenDoor.
            if (panelsCount > 1) {
                holder.itemView.context.startActivity(
                    DoorListDialogActivity.createIntent(
                        holder.itemView.context,
                        holder.contractNumber
                    )
                )
            } else {
                holder.tryOpenDoor(holder.itemView.context, restClient, holder.contractNumber, inProgress, position)
            }
        }
        holder.binding.moreInfoBtn.setOnClickListener {
            Log.d("ContractsAdapter", "moreInfoBtn click # contractId: ${holder.contractId}")
            // The details button and the whole card open the same ContractInfoFragment, using the
            // overload that also passes the contract id.
            onReplaceListener?.onReplace(ContractInfoFragment.newInstance(holder.contractId), holder.contractId)
        }
        holder.binding.contractCard.setOnClickListener {
            Log.d("ContractsAdapter", "contractCard click # contractId: ${holder.contractId}")
            onReplaceListener?.onReplace(ContractInfoFragment.newInstance(holder.contractId), holder.contractId)
        }
        holder.binding.gearIcon.setOnClickListener {
            showMenu(it, contract)
        }

        if (contract.hasCamera()) {
            holder.binding.videoPanelIcon.visibility = View.VISIBLE
        } else {
            // INVISIBLE keeps the icon's space in the row, whereas GONE would give it up.
            holder.binding.videoPanelIcon.visibility = View.INVISIBLE
        }

        holder.binding.videoPanelIcon.setOnClickListener { view ->
            val videoData = getVideoData(contract)
            // Null (invalid Realm data), zero or several camera panels lead to the panel list,
            // which opens only if the contract is still valid. Exactly one leads straight to the
            // archive. For example, two devices with one camera panel each give size 2 and the
            // list.
            if (videoData?.size != 1) {
                if (contract.isValid) {
                    onReplaceListener?.onReplace(VideoPanelItemFragment.newInstance(contract.id))
                }
            } else {
                // Device, SIP, field, name and contract id come from the single entry; the
                // readable address and number are read from the contract at click time.
                val videoPanelData = ContractVideoPanelData(
                    videoData[0].deviceId,
                    videoData[0].sip,
                    videoData[0].panelField,
                    videoData[0].panelName,
                    videoData[0].contractId,
                    contract.readableAddress,
                    contract.number
                )
                holder.itemView.context.startActivity(
                    VideoArchiveActivity.newIntent(holder.itemView.context, videoPanelData)
                )
            }
        }
        holder.binding.contractNumber.setOnClickListener {
            // This gives three outcomes: owner and confirmed, owner but not confirmed, and not the
            // user's contract, each with its own toast.
            if (holder.owned) {
                if (contract.isConfirmed) {
                    Utils.showToast(it.context, R.string.contract_owner)
                } else {
                    Utils.showToast(it.context, R.string.contract_owner_but_not_confirmed)
                }
            } else {
                Utils.showToast(it.context, R.string.contract_is_not_yours)
            }
        }
    }

    /**
     * The fields are copied into locals before the menu opens because the click listener runs
     * later, when the Realm object may no longer be valid.
     */
    fun showMenu(view: View, contract: Contract?) {
        // A null contract, or one that is no longer valid in Realm, gets no menu.
        if (contract?.isValid != true) return
        val contractId = contract.id
        val contractNumber = contract.number
        val sipAllowed = contract.isSipAllowed
        val sipDevice = contract.isSipDevice
        val flat = contract.flat
        val menu = PopupMenu(view.context, view)
        menu.inflate(R.menu.contract_item_menu)
        // Force the popup to show item icons
        try {
            // Reflection finds PopupMenu's private mPopup field and calls setForceShowIcon(true)
            // on it. Any failure is caught and printed, and the menu then shows without icons.
            val fields = PopupMenu::class.java.declaredFields
            for (field in fields) {
                if ("mPopup" == field.name) {
                    field.isAccessible = true
                    val menuPopupHelper = field[menu]
                    val clazz = Class.forName(menuPopupHelper.javaClass.name)
                    val method = clazz.getMethod("setForceShowIcon", Boolean::class.java)
                    method.invoke(menuPopupHelper, true)
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        // The reset item appears only when an alias is set (non-zero) and differs from the flat.
        if (contract.alias != 0 && !contract.aliasMatchesFlat()) {
            menu.menu.findItem(R.id.action_reset_alias).isVisible = true
        }

        menu.setOnMenuItemClickListener {
            when (it.itemId) {
                R.id.action_headset -> {
                    onReplaceListener?.onReplace(HeadsetRootFragment.newInstance(contractId))
                }
                R.id.action_keys -> {
                    onReplaceListener?.onReplace(KeysInfoFragment.newInstance(contractId))
                }
                R.id.action_problem -> {
                    onReplaceListener?.onReplace(RequestsFragment())
                }
                R.id.action_phones_on_map -> {
                    onReplaceListener?.onReplace(
                        PhonesFragmentKT.newInstance(
                            contractNumber,
                            sipAllowed,
                            sipDevice,
                            true
                        )
                    )
                }
                R.id.action_set_alias -> {
                    onChangeAliasListener?.onChangeAlias(contractId)
                }
                R.id.action_reset_alias -> {
                    // Resetting sets the alias back to the flat number; a flat such as "12a" has none.
                    flat.toIntOrNull()?.let { onChangeAliasListener?.onResetAlias(contractId, it) }
                        ?: Utils.showToast(view.context, R.string.errors_something)
                }
            }
            // Returning true marks every click as handled, including ids not listed above.
            true
        }
        menu.show()
    }

    /**
     * Walks every device and its panels and adds one entry for each panel whose camera flag is
     * true. It returns null if the device list or any device's panel list is no longer valid. An
     * IllegalStateException is logged, and the entries gathered up to that point are returned.
     */
    private fun getVideoData(contract: Contract): ArrayList<ContractVideoPanelData>? {
        val contractVideoPanelDataList: ArrayList<ContractVideoPanelData> = ArrayList()
        try {
            // This return happens inside the try block, so the empty list built above is
            // discarded.
            if (!contract.devices.isValid) {
                return null
            }
            contract.devices?.forEach { device ->
                if (!device.panels?.isValid!!) {
                    return null
                }
                device.panels?.forEach { panel ->
                    if (panel.camera!!) {
                        contractVideoPanelDataList.add(
                            ContractVideoPanelData(
                                device.deviceId!!,
                                device.sip!!,
                                panel.field!!,
                                "",
                                contract.id!!,
                                contract.readableAddress,
                                contract.number
                            )
                        )
                    }
                }
            }
        } catch (e: IllegalStateException) {
            Utils.e("ContractsAdapter", "Smt wrong with Contract object. $e")
        }
        return contractVideoPanelDataList
    }

    /**
     * Caches the id, number and ownership from the last bind so that click listeners read the row
     * currently shown in this holder.
     */
    class ContractHolder(val binding: ContractItemBinding) : RecyclerView.ViewHolder(binding.root) {
        /**
         * Holds the open-door subscription; both callbacks dispose it when a result arrives.
         */
        private var dp: Disposable? = null
        var contractNumber: Long = 0L
            private set
        var owned = false
            private set
        var contractId = ""
            private set
        private var sipAllowed = false
        private var sipDevice = false

        /**
         * Binding a fresh ContractVM each time keeps the data-bound views in step with the
         * contract at this position.
         */
        fun bind(contract: Contract, inProgress: Boolean) {
            binding.setContract(ContractVM(contract))
            contractId = contract.id
            contractNumber = contract.number
            owned = contract.isOwnedByUser
            sipAllowed = contract.isSipAllowed
            sipDevice = contract.isSipDevice
            val openDoorBtn = binding.openDoorBtn
            openDoorBtn.attachTextChangeAnimator()
            // Clears any progress drawable left from the holder's previous use before choosing
            // between the label and the spinner.
            openDoorBtn.cleanUpDrawable()
            if (!inProgress) {
                setButtonText(R.string.action_open)
            } else {
                showProgress()
            }
        }

        fun setButtonText(text: Int) {
            binding.openDoorBtn.setText(text)
        }

        private fun showProgress() {
            val openDoorBtn = binding.openDoorBtn
            openDoorBtn.showProgress {
                // -0x1 is 0xFFFFFFFF, opaque white as an ARGB int.
                progressColor = -0x1
                gravity = 2
            }
        }

        private fun hideProgress(text: Int) {
            val openDoorBtn = binding.openDoorBtn
            openDoorBtn.hideProgress(text)
            binding.openDoorBtn.isEnabled = true
        }

        /**
         * First the position is marked, then the spinner and a toast appear, then the request is
         * subscribed. On success the button shows the opening text and the position stays marked
         * for 3000 ms before the label and mark are reset. On a failure response or an error both
         * are reset at once.
         */
        fun tryOpenDoor(
            context: Context,
            restClient: RestClient,
            contractNumber: Long,
            inProgressSet: MutableSet<Int>,
            position: Int
        ) {
            Utils.p("tryOpenDoor contractNumber=$contractNumber ")
            inProgressSet.add(position)
            showProgress()
            Utils.showToast(context, R.string.status_send_request)
            // dp is assigned from subscribe's return value, and each callback disposes it through
            // that field.
            dp = restClient.openDoor(contractNumber)
                .subscribe({ response: OpenDoorResponse ->
                    dp?.dispose()
                    // Only the exact type "success" counts; any other type shows the server's
                    // message in the failure toast.
                    if (response.type == "success") {
                        hideProgress(R.string.status_door_openinng)
                        Utils.showToastInNewThread(context, R.string.status_command_send_success)
                        // Delaying the removal from the set keeps taps ignored while the door is
                        // reported as opening.
                        Handler().postDelayed({
                            setButtonText(R.string.action_open)
                            inProgressSet.remove(position)
                            Utils.showToastInNewThread(context, R.string.status_door_closed)
                        }, 3000)
                    } else {
                        hideProgress(R.string.action_open)
                        inProgressSet.remove(position)
                        Utils.showToastInNewThread(
                            context, Utils.format(context, R.string.fail_open, response.message))
                    }
                }, { t: Throwable ->
                    dp?.dispose()
                    hideProgress(R.string.action_open)
                    inProgressSet.remove(position)
                    Utils.showToastInNewThread(context,
                        Utils.format(context, R.string.fail_open, Utils.getMessageFromThrowable(context, t)))
                })
        }
    }

    /**
     * The overload with contractId is used for the details screen; the single-argument one is used
     * for every other target.
     */
    interface OnReplaceListener {
        fun onReplace(fragment: Fragment)
        fun onReplace(fragment: Fragment, contractId: String)
    }

    interface OnChangeAliasListener {
        fun onChangeAlias(contractId: String)
        fun onResetAlias(contractId: String, alias: Int)
    }

    /**
     * Only onReplaceListener is cleared on stop. Navigation taps do nothing after that until the
     * host sets the listener again, while onChangeAliasListener stays set.
     */
    @OnLifecycleEvent(Lifecycle.Event.ON_STOP)
    fun clearListener() {
        onReplaceListener = null
    }

    companion object
}

/*
 * Shows and edits the headset call schedule of one contract, with an "always" switch, a list
 * capped at ten items and a send action. initContract reads the contract once from Realm, fills
 * the adapter and switch, then attaches the change listeners. Every change (switch toggle, item
 * add, edit, delete or per-item switch) goes through setStateEditing. That posts BEGIN_EDIT once,
 * shows the save warning and reveals the send menu item. Sending posts the current list to the
 * server and stores the returned contract in Realm. Pressing back while editing instead posts
 * CANCEL_EDIT and reloads the stored contract, discarding local changes.
 */
package ru.dordedor.domofon.prodomofon.ui.fragments.headset

import android.graphics.Color
import android.content.res.ColorStateList
import android.os.Bundle
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import androidx.core.view.ViewCompat
import androidx.recyclerview.widget.LinearLayoutManager
import dev.zero.application.RealmHelper
import dev.zero.application.Utils
import dev.zero.application.network.common.RestClient
import dev.zero.application.network.eventbus.BusHelper
import dev.zero.application.network.eventbus.EditEvent
import dev.zero.application.network.models.Configuration
import dev.zero.application.network.models.Contract
import dev.zero.application.network.models.HeadsetConfig
import dev.zero.application.network.models.ScheduleItem
import dev.zero.io.DialogManager
import dev.zero.io.interfaces.OnBackListener
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.realm.RealmResults
import ru.dordedor.domofon.prodomofon.R
import ru.dordedor.domofon.prodomofon.databinding.FragmentHeadsetScheduleBinding
import ru.dordedor.domofon.prodomofon.ui.fragments.additional.AbstractFragment
import ru.dordedor.domofon.prodomofon.ui.fragments.phones.OnScheduleDialogInterface
import ru.dordedor.domofon.prodomofon.ui.fragments.phones.ScheduleAdapter
import ru.dordedor.domofon.prodomofon.ui.fragments.phones.ScheduleSetupDialog

class HeadsetScheduleFragment: AbstractFragment(), OnBackListener, ScheduleAdapter.ScheduleClickListener, OnScheduleDialogInterface {
    private var _binding: FragmentHeadsetScheduleBinding? = null
    private val binding get() = _binding!!

    private var contractId: String? = null

    /**
     * Lazy and held by the fragment, so it outlives view recreation. It stays empty until
     * initContract delivers data.
     */
    private val scheduleAdapter by lazy { ScheduleAdapter(arrayListOf()) }
    /**
     * Assigned only by showSetupDialog, so code that touches it must check isInitialized first.
     */
    private lateinit var setupDialog: ScheduleSetupDialog
    /**
     * Mirrors the always switch and becomes the first field of the Configuration that is sent.
     */
    private var always = false
    private var isOwnedByUser = true

    /**
     * Guards setStateEditing so BEGIN_EDIT is posted once per editing session. It also decides
     * whether the send menu item is visible.
     */
    private var stateEditing = false

    /**
     * With 10 items, the add button shows a toast instead of the dialog. Creating the 10th item
     * hides the button.
     */
    private val maxSchedulesCount = 10
    private val compositeDisposable = CompositeDisposable()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        if (arguments != null) {
            contractId = requireArguments().getString("KEY_ID")
        } else if (savedInstanceState != null) {
            contractId = savedInstanceState.getString("KEY_ID")
        }

        // Required for onCreateOptionsMenu to be called at all.
        setHasOptionsMenu(true)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        _binding = FragmentHeadsetScheduleBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The load is asynchronous. The adapter attached below starts empty and is filled when the
        // Realm query emits on the main thread.
        contractId?.let { initContract(it) }
        binding.scheduleLayout.scheduleList.layoutManager = LinearLayoutManager(context)
        binding.scheduleLayout.scheduleList.adapter = scheduleAdapter
        wrapAddBtn()
        // Applies the ownership rules before any data arrives.
        updateInterface()
    }

    override fun onStart() {
        super.onStart()
        // The back listener is only set while started, so onBackPressed is only routed here while
        // the fragment is started.
        mainActivity.setBackListener(this)
    }

    override fun onStop() {
        super.onStop()
        mainActivity.setBackListener(null)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // clear(), not dispose(), so the composite still accepts new subscriptions after the view
        // is recreated. It also drops a pending load or save.
        compositeDisposable.clear()
        // The dialog's callbacks need the binding, so it goes with the view.
        if (::setupDialog.isInitialized) setupDialog.dismiss()
        _binding = null
    }

    private fun initContract(contractId: String) {
        // Only the first emission that reports isLoaded is taken, so later Realm writes such as
        // the one after a send do not refresh this screen. Another call, as in showReserveData, is
        // needed to reload.
        compositeDisposable.add(RealmHelper.getContractsByIdAsFlowable(context, contractId)
                .filter { obj: RealmResults<Contract> -> obj.isLoaded }
                .firstElement()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ details ->
                    Utils.p("", "apply() Contract list $details")

                    val contract = details.first()

                    if (contract != null) {
                        // Listeners are detached before the switch is set from stored data, so
                        // that assignment does not fire setStateEditing. They are reattached
                        // afterwards.
                        clearButtonsListeners()

                        scheduleAdapter.updateData(contract.headset.schedules)
                        binding.scheduleLayout.alwaysSwitch.isChecked = contract.headset.isAlways
                        always = contract.headset.isAlways
                        scheduleAdapter.triggerList(always)
                        binding.scheduleLayout.addBtn.isEnabled = !always
                        initButtonsListeners()
                        updateInterface()
                    }
                },
                        { throwable -> Utils.err("", "error get contracts", throwable); })
        )
    }

    private fun clearButtonsListeners() {
        binding.scheduleLayout.addBtn.setOnClickListener(null)
        binding.scheduleLayout.alwaysSwitch.setOnCheckedChangeListener(null)
    }

    private fun initButtonsListeners() {
        // The captured binding keeps the lambda tied to the view it was attached to.
        val currentBinding = binding
        binding.scheduleLayout.addBtn.setOnClickListener { view ->
            if (scheduleAdapter.itemCount == maxSchedulesCount) {
                Utils.showToast(view.context, R.string.err_max_schedule_items)
            } else {
                showSetupDialog()
            }
        }
        binding.scheduleLayout.alwaysSwitch.setOnCheckedChangeListener { _, isChecked ->

            setStateEditing()
            this@HeadsetScheduleFragment.always = isChecked
            scheduleAdapter.triggerList(isChecked)
            currentBinding.scheduleLayout.addBtn.isEnabled = !isChecked

        }
    }

    private fun updateInterface() {
        // When isOwnedByUser is false, the add button is hidden, the switch is disabled, item
        // clicks are unhooked, editing is disabled in the adapter and a warning is shown.
        binding.scheduleLayout.addBtn.visibility = if (isOwnedByUser) View.VISIBLE else View.GONE
        binding.scheduleLayout.alwaysSwitch.isEnabled = isOwnedByUser
        scheduleAdapter.scheduleClickListener = if (isOwnedByUser) this else null
        scheduleAdapter.enableToEdit = isOwnedByUser
        binding.scheduleLayout.scheduleEditWarnMessage.visibility =
            if (isOwnedByUser) View.GONE else View.VISIBLE
    }

    private fun wrapAddBtn() {
        // The pressed tint is the primary color with its HSV value scaled by 0.9, for example a
        // value of 0.8 becomes 0.72. ColorStateList picks the first matching state set, so pressed
        // wins over enabled, and a disabled button gets button_disabled.
        val color = Utils.getColor(context, R.color.colorPrimary)
        val hsv = FloatArray(3)
        Color.colorToHSV(color, hsv)
        hsv[2] *= 0.9f // value component
        val Constate = Color.HSVToColor(hsv)

        val csl = ColorStateList(
            arrayOf(
                intArrayOf(android.R.attr.state_pressed),
                intArrayOf(android.R.attr.state_enabled),
                intArrayOf(-android.R.attr.state_enabled)
            ),
            intArrayOf(
                Constate,
                color,
                Utils.getColor(context, R.color.button_disabled)
            )
        )

        ViewCompat.setBackgroundTintList(binding.scheduleLayout.addBtn, csl)
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        super.onCreateOptionsMenu(menu, inflater)
        inflater.inflate(R.menu.cabinet_action, menu)
        val item = menu.findItem(R.id.sendBtn)
        // The send item is visible only while editing. setStateEditing and cancelEditing call
        // invalidateOptionsMenu so this runs again.
        item?.setVisible(stateEditing)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == R.id.sendBtn) {
            sendConfiguration()
        }
        return false
    }

    private fun showSetupDialog(item: ScheduleItem? = null) {
        // A new dialog each time. item is null when called from the add button, and is the clicked
        // item when editing. The results come back through onScheduleItemCreated or
        // onScheduleItemSaved.
        setupDialog = ScheduleSetupDialog(requireContext(), item)
        setupDialog.setDialogInterface(this)
        setupDialog.show()
    }

    private fun setStateEditing() {
        if (!stateEditing) {
            // The flag is set before invalidateOptionsMenu, so the rebuilt menu shows the send
            // item.
            BusHelper.post(EditEvent(EditEvent.Action.BEGIN_EDIT))
            stateEditing = true
            triggerSaveWarn()
            mainActivity.invalidateOptionsMenu()
            mainActivity.showCross(true)
        }
    }

    private fun triggerSaveWarn() {
        binding.saveWarnContainer.visibility = if (stateEditing) View.VISIBLE else View.GONE
    }

    /**
     * Used both after a successful send and on back. It resets the editing UI but does not reload
     * data itself.
     */
    private fun cancelEditing() {
        BusHelper.post(EditEvent(EditEvent.Action.CANCEL_EDIT))
        stateEditing = false
        triggerSaveWarn()
        mainActivity.showCross(false)
        mainActivity.invalidateOptionsMenu()
        mainActivity.showBackArrow(true)
    }

    override fun onBackPressed(): Boolean {
        // While editing, back discards changes by reloading the contract from Realm and returns
        // false. Otherwise it returns true.
        if (stateEditing) {
            cancelEditing()
            showReserveData()
            return false
        }
        return true
    }

    private fun showReserveData() {
        contractId?.let {initContract(it)}
    }

    override fun onScheduleClicked(item: ScheduleItem, position: Int) {
        showSetupDialog(item)
    }

    override fun onScheduleLongClicked(item: ScheduleItem, position: Int) {
        DialogManager.Instance.showOkCancelAlert(context, R.string.ar_default_title, R.string.schedule_delete_alert,
                { _, _ -> scheduleAdapter.removeItem(position); binding.scheduleLayout.addBtn.visibility = View.VISIBLE; setStateEditing() }, { di -> di?.dismiss() })

    }

    override fun onScheduleSwitched(item: ScheduleItem, position: Int, checked: Boolean) {
        // change edit state
        setStateEditing()
    }

    override fun onScheduleItemSaved(newItem: ScheduleItem) {
        // Only redraws the list; the saved item is not inserted here.
        scheduleAdapter.notifyDataSetChanged()
        setStateEditing()
    }

    override fun onScheduleItemCreated(newItem: ScheduleItem) {
        scheduleAdapter.addItem(newItem)
        // For example, adding the 10th item hides the button, while 9 items keep it visible.
        binding.scheduleLayout.addBtn.visibility =
            if (scheduleAdapter.itemCount != maxSchedulesCount) View.VISIBLE else View.GONE
        setStateEditing()
    }

    private fun sendConfiguration() {
        // A snapshot of the adapter's current items plus the always flag, taken when send is
        // tapped.
        val configuration = Configuration(always, null, scheduleAdapter.listData.toList())
        DialogManager.Instance.showProgressDialog(requireContext())

        compositeDisposable.add(
            RestClient.getInstance().editContractHeadset(
                contractId!!,
                HeadsetConfig(configuration)
            )
                .subscribe({ contract: Contract? ->
                    RealmHelper.updateContract(requireContext(), contract) { }
                    DialogManager.Instance.hide()
                    cancelEditing()
                    Utils.showToast(context, R.string.alert_successfully_saved)

                }) { throwable: Throwable? ->
                    DialogManager.Instance.hide()
                    // On failure the editing state is kept, so the send item and save warning stay
                    // and the user can retry or press back.
                    Utils.handleErrorDefault(context, throwable)
                })


    }

    companion object {
        /**
         * contractId may be null. In that case initContract is never called and the list stays
         * empty.
         */
        fun newInstance(contractId: String?): HeadsetScheduleFragment {
            val fragment = HeadsetScheduleFragment()
            val bundle = Bundle()
            bundle.putString("KEY_ID", contractId)
            fragment.arguments = bundle
            return fragment
        }
    }
}

/*
 * Edits one phone's settings under a contract: an "always" flag, a GSM flag and a list of up to
 * ten schedules. It reads the contract and phone from Realm using ids passed as arguments, fills
 * the switches and schedule list, and then wires the listeners. The first user change enters an
 * editing state that shows the submit menu item, the save warning and a cross. Submitting sends a
 * SipConfiguration through RestClient and stores the reply in Realm. Pressing back while editing
 * discards the changes by reloading from Realm. Reads live in compositeDisposable, cleared in
 * onStop, while saves live in saveDisposable, cleared only in onDestroy.
 */
package ru.dordedor.domofon.prodomofon.ui.fragments.phones

import android.content.DialogInterface
import android.graphics.Color
import android.graphics.Paint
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
import dev.zero.application.network.models.Configuration
import dev.zero.application.network.models.Contract
import dev.zero.application.network.models.Phone
import dev.zero.application.network.models.ScheduleItem
import dev.zero.application.network.models.SipConfiguration
import dev.zero.io.DialogManager
import dev.zero.io.interfaces.OnBackListener
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.realm.RealmResults
import ru.dordedor.domofon.prodomofon.R
import ru.dordedor.domofon.prodomofon.databinding.FragmentPhoneSettingsBinding
import ru.dordedor.domofon.prodomofon.ui.fragments.additional.AbstractFragment
import ru.tinkoff.decoro.MaskImpl
import ru.tinkoff.decoro.slots.PredefinedSlots

class PhoneSettingsFragment : AbstractFragment(), OnScheduleDialogInterface, ScheduleAdapter.ScheduleClickListener,
    OnBackListener {
    private var _binding: FragmentPhoneSettingsBinding? = null
    /**
     * Valid only between onCreateView and onDestroyView; any access outside that window throws.
     */
    private val binding get() = _binding!!
    private var contract: Contract? = null
    private val compositeDisposable = CompositeDisposable()
    /**
     * Kept apart from compositeDisposable so that onStop does not cancel a save that is still in
     * flight; it is cleared only in onDestroy.
     */
    private val saveDisposable = CompositeDisposable()
    private val scheduleAdapter by lazy { ScheduleAdapter(arrayListOf()) }
    private var setupDialog: ScheduleSetupDialog? = null
    /**
     * At this count the add button is hidden, and a click on it shows a toast instead of the
     * dialog.
     */
    private val maxSchedulesCount = 10

    private var phoneId: String? = null
    private var phone: String? = null
    private var contractId: String? = null
    /**
     * always and useGSM mirror the switches and are the values sent on submit; stateEditing
     * decides whether the submit item is visible.
     */
    private var always = false
    private var stateEditing = false
    private var useGSM = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let {
            phoneId = it.getString("phone_id")
            phone = it.getString("phone_number")
            contractId = it.getString("contract_id")
        }
        setHasOptionsMenu(true)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View = FragmentPhoneSettingsBinding
        .inflate(inflater, container, false).also { _binding = it }
        .root

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        wrapAddBtn()
        scheduleAdapter.scheduleClickListener = this
        binding.scheduleList.layoutManager = LinearLayoutManager(context)
        binding.scheduleList.adapter = scheduleAdapter
        contractId?.let {
            initContract(it)
            // Requires phone_id whenever contract_id is present.
            readPhone(phoneId!!, it)
        }
        with(binding.xiaomiTitle) {
            // The underlined link appears only on MIUI devices; its alert's positive action opens
            // the MIUI permission settings.
            visibility = if(Utils.isMIUIU()) View.VISIBLE else View.GONE
            paintFlags = paintFlags or Paint.UNDERLINE_TEXT_FLAG
            setOnClickListener {
                DialogManager.Instance.showAlert(requireContext(), R.string.title_mi, R.string.desc_mi) { _, _->
                    Utils.showMIUIUPermissions(this@PhoneSettingsFragment.context)
                }
            }
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Dismissed here because the dialog's callbacks write to binding, which is released just
        // below.
        setupDialog?.dismiss()
        setupDialog = null
        _binding = null
        // The lazy adapter lives as long as the fragment, so its listener reference is dropped
        // together with the view.
        scheduleAdapter.scheduleClickListener = null
    }

    override fun onDestroy() {
        super.onDestroy()
        saveDisposable.clear()
    }

    private fun initButtonsListeners() {
        binding.addBtn.setOnClickListener {
            if (scheduleAdapter.itemCount == maxSchedulesCount) {
                Utils.showToast(it.context, R.string.schedule_limit_exceeded)
            } else {
                showSetupDialog()
            }
        }
        // Turning "always" on disables adding and lets the adapter switch its list state through
        // triggerList.
        binding.alwaysSwitch.setOnCheckedChangeListener { _, isChecked ->
            setStateEditing()
            always = isChecked
            scheduleAdapter.triggerList(isChecked)
            binding.addBtn.isEnabled = !isChecked
        }
        binding.gsmSwitch.setOnCheckedChangeListener { _, isChecked ->
            setStateEditing()
            useGSM = isChecked
        }
    }

    /**
     * readPhone calls this before setting the switches in code, so a load is not mistaken for a
     * user edit.
     */
    private fun cleatButtonsListeners() {
        with(binding) {
            addBtn.setOnClickListener(null)
            alwaysSwitch.setOnCheckedChangeListener(null)
            gsmSwitch.setOnCheckedChangeListener(null)
        }
    }

    override fun onStart() {
        super.onStart()
        setUpToolbar()
        setUpFloatingButton()
        mainActivity.setBackListener(this)
    }

    override fun onStop() {
        super.onStop()
        // Cancels pending Realm reads when the fragment leaves the screen.
        compositeDisposable.clear()
        mainActivity.setBackListener(null)
    }

    fun setUpToolbar() {
        mainActivity.setTitle(getString(R.string.phone_title))
        // Formats the raw number with decoro's Russian phone mask for the toolbar subtitle.
        val maskImpl = MaskImpl.createTerminated(PredefinedSlots.RUS_PHONE_NUMBER)
        maskImpl.insertFront(phone)
        mainActivity.setSubTitle(maskImpl.toString())
        mainActivity.showBackArrow(true)
    }

    fun setUpFloatingButton() {
        mainActivity.hideFab()
    }

    /**
     * Left empty; submit visibility is set in onCreateOptionsMenu, which runs again after each
     * invalidateOptionsMenu call.
     */
    override fun onPrepareOptionsMenu(menu: Menu) {}

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        // Cleared first so items already in the menu are not duplicated on rebuild.
        menu.clear()
        inflater.inflate(R.menu.menu_phone_settings, menu)
        val menuItem = menu.findItem(R.id.menu_item_submit)
        menuItem?.isVisible = stateEditing
        super.onCreateOptionsMenu(menu, inflater)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == R.id.menu_item_submit) {
            sendConfiguration()
        }
        return super.onOptionsItemSelected(item)
    }

    private fun initContract(contractId: String) {
        with(compositeDisposable) {
            // Realm async results can emit before they are loaded; filtering on isLoaded and
            // taking firstElement yields one loaded snapshot and ignores later changes.
            add(RealmHelper.getContractsByIdAsFlowable(context, contractId)
                .filter(RealmResults<Contract>::isLoaded)
                .firstElement()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    Utils.p("PhoneSettingsFragment", "apply() Contract list $it")
                    // Expects at least one contract with this id.
                    it.first()!!.also { contract ->
                        this@PhoneSettingsFragment.contract = contract
                        binding.contractNumber.text = Utils.format(context, R.string.contract_number, contract.number)
                        binding.contractAddress.text = contract.readableAddress
                    }
                }, { error ->
                    Utils.err("PhoneSettingsFragment", "error get contracts", error)
                }))
        }
    }

    private fun readPhone(phoneId: String, contractId: String) {
        with(compositeDisposable) {
            // The key is contractId followed by phoneId, e.g. "12" + "7" gives "127", the same key
            // sendConfiguration saves under.
            add(RealmHelper.getPhonesByCompositeIDasFlowable(context, "$contractId$phoneId")
                .filter(RealmResults<Phone>::isLoaded)
                .firstElement()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    Utils.p("PhoneSettingsFragment", "apply() readPhone $it")
                    it.first()?.let { phone ->
                        cleatButtonsListeners()
                        always = phone.isAlways
                        binding.alwaysSwitch.isChecked = always
                        useGSM = phone.isUseGSM
                        binding.gsmSwitch.isChecked = useGSM
                        phone.schedules.let { schedules ->
                            scheduleAdapter.updateData(schedules)
                        }
                        // The button is hidden once the loaded list already holds
                        // maxSchedulesCount items.
                        binding.addBtn.visibility = if (scheduleAdapter.itemCount == maxSchedulesCount) View.GONE else View.VISIBLE
                        // Listeners are reattached only after the switches hold the stored values.
                        initButtonsListeners()
                        // Repeated here because the switch listener, which normally does this, was
                        // detached while isChecked was set.
                        scheduleAdapter.triggerList(phone.isAlways)
                        binding.addBtn.isEnabled = !phone.isAlways

                    }
                }, { error ->
                    Utils.err("PhoneSettingsFragment", "error get contracts", error)
                }))

        }
    }

    private fun showSetupDialog(scheduleItem: ScheduleItem? = null) {
        setupDialog = ScheduleSetupDialog(requireContext(), scheduleItem).also { dialog ->
            dialog.setDialogInterface(this)
            dialog.show()
        }
    }

    override fun onScheduleItemCreated(newItem: ScheduleItem) {
        // Called by the dialog for a new item; the button visibility is rechecked against the
        // limit afterwards.
        scheduleAdapter.addItem(newItem)
        binding.addBtn.visibility = if (scheduleAdapter.itemCount == maxSchedulesCount) View.GONE else View.VISIBLE
        setStateEditing()
    }

    override fun onScheduleItemSaved(newItem: ScheduleItem) {
        // The dialog edited an existing item in place, so a redraw is enough.
        scheduleAdapter.notifyDataSetChanged()
        setStateEditing()
    }

    override fun onScheduleSwitched(item: ScheduleItem, position: Int, enabled: Boolean) {
        setStateEditing()
    }

    override fun onScheduleClicked(item: ScheduleItem, position: Int) {
        showSetupDialog(item)
    }

    override fun onScheduleLongClicked(item: ScheduleItem, position: Int) {
        DialogManager.Instance.showOkCancelAlert(context, R.string.delete, R.string.delete_question, { _, _ ->
            scheduleAdapter.removeItem(position)
            binding.addBtn.visibility = if (scheduleAdapter.itemCount == maxSchedulesCount) View.GONE else View.VISIBLE
            setStateEditing()
        }, { dialog: DialogInterface? ->
            dialog?.dismiss()
        })
    }

    private fun sendConfiguration() {
        val compositeID = contractId!! + phoneId!!
        val configuration = Configuration(
            always, useGSM, scheduleAdapter.listData.toList())
        val sipConfiguration = SipConfiguration(contractId!!, phoneId!!, configuration)
        // The application context is captured so the Realm write in the callback does not depend
        // on the fragment still being attached.
        val appContext = requireContext().applicationContext
        DialogManager.Instance.showProgressDialog(requireContext())
        saveDisposable.add(RestClient.getInstance().saveSipConfiguration(sipConfiguration).subscribe({
            // The server's reply, not the local values, is stored under the composite key.
            RealmHelper.savePhoneConfiguration(appContext, compositeID, it)
            DialogManager.Instance.hide()
            // If the view is already destroyed, only the flag is reset, because cancelEditing
            // touches binding.
            if (_binding != null) cancelEditing() else stateEditing = false
            Utils.showToast(context, R.string.config_saved)
        }, {
            DialogManager.Instance.hide()
            Utils.handleErrorDefault(context, it)
        }))
    }

    private fun wrapAddBtn() {
        val baseColor = Utils.getColor(context, R.color.colorPrimary)
        val hsv = FloatArray(3)
        Color.colorToHSV(baseColor, hsv)
        // Scales HSV value, e.g. 0.8 becomes 0.72, for the pressed shade.
        hsv[2] *= 0.9f // 10% darker
        val darkerColor = Color.HSVToColor(hsv)
        // The first matching state wins, so pressed is checked before enabled, and disabled falls
        // to grey.
        val colorStateList = ColorStateList(
            arrayOf(
                intArrayOf(android.R.attr.state_pressed),
                intArrayOf(android.R.attr.state_enabled),
                intArrayOf(-android.R.attr.state_enabled)),
            intArrayOf(
                darkerColor,
                baseColor,
                Utils.getColor(context, R.color.grey)))
        ViewCompat.setBackgroundTintList(binding.addBtn, colorStateList)
    }

    override fun onBackPressed(): Boolean {
        // While editing, back leaves edit mode, reloads stored data and returns false; otherwise
        // it returns true.
        if(stateEditing) {
            cancelEditing()
            showReserveData()
            return false
        }
        return true
    }

    /**
     * Runs the same Realm reads as onViewCreated, overwriting unsaved switch and schedule changes.
     */
    private fun showReserveData() {
        contractId?.let {
            initContract(it)
            readPhone(phoneId!!, it)
        }
    }

    private fun setStateEditing() {
        // Only the first change of a session updates the warning, menu and cross; later calls do
        // nothing.
        if(!stateEditing) {
            stateEditing = true
            triggerSaveWarn()
            // Rebuilds the menu so onCreateOptionsMenu now shows the submit item.
            mainActivity.invalidateOptionsMenu()
            mainActivity.showCross(true)
        }
    }

    private fun triggerSaveWarn() {
        binding.saveWarnContainer.visibility = if(stateEditing) View.VISIBLE else View.GONE
    }

    private fun cancelEditing() {
        stateEditing = false
        triggerSaveWarn()
        mainActivity.showCross(false)
        mainActivity.invalidateOptionsMenu()
        // Restores the title and masked subtitle.
        setUpToolbar()
    }

    companion object {
        fun newInstance(phoneId: String, phone: String, contractId: String): PhoneSettingsFragment {
            val args = Bundle()
            // The keys must match those read in onCreate.
            args.putString("phone_id", phoneId)
            args.putString("phone_number", phone)
            args.putString("contract_id", contractId)
            val fragment = PhoneSettingsFragment()
            fragment.arguments = args
            return fragment
        }
    }
}

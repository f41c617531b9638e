/*
 * Shows the phone numbers linked to a contract, grouped per contract in a nested RecyclerView, and
 * lets the user delete selected numbers, switch SIP calling per phone and for the whole contract,
 * and add a number from the device contacts or by hand. Arguments read in onCreate fix the
 * contract number and SIP flags; readContracts then collects the ids of matching contracts from
 * Realm, and each onStart asks the view model to load phones. Results come back through vmState,
 * whose observer turns them into list updates, mode exits and alerts. Two modes, deleting and
 * editing, are tracked by stateDeleting and stateEditing, which drive the toolbar cross, the menu
 * items, the refresh gesture and back handling; entering editing first ends deleting.
 */
package ru.dordedor.domofon.prodomofon.ui.fragments.phones

import android.app.Activity
import android.content.Intent
import android.database.Cursor
import android.net.Uri
import android.os.Bundle
import android.provider.ContactsContract
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.CompoundButton

import androidx.fragment.app.viewModels
import androidx.recyclerview.widget.LinearLayoutManager

import com.klinker.android.link_builder.Link
import com.klinker.android.link_builder.LinkBuilder

import dev.zero.application.Config
import dev.zero.application.RealmHelper
import dev.zero.application.Utils
import dev.zero.application.network.models.Contract
import dev.zero.application.network.models.ContractsPhones
import dev.zero.application.network.models.Phone
import dev.zero.application.network.models.User
import dev.zero.io.DialogManager
import dev.zero.io.interfaces.OnBackListener
import dev.zero.io.interfaces.PermissionsCallback

import io.reactivex.Flowable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.realm.RealmResults

import ru.dordedor.domofon.prodomofon.R
import ru.dordedor.domofon.prodomofon.databinding.ContractPhoneItemBinding
import ru.dordedor.domofon.prodomofon.databinding.FragmentPhonesBinding
import ru.dordedor.domofon.prodomofon.databinding.PhoneItemBinding
import ru.dordedor.domofon.prodomofon.ui.fragments.additional.AbstractFragment
import ru.dordedor.domofon.prodomofon.ui.fragments.additional.SelectContractFragment
import ru.dordedor.domofon.prodomofon.ui.universalRVAdapter.CommonRVBindingAdapter
import ru.dordedor.domofon.prodomofon.ui.viewmodel.ErrorState
import ru.dordedor.domofon.prodomofon.ui.viewmodel.ProgressState
import ru.dordedor.domofon.prodomofon.ui.viewmodel.ViewModelState
import ru.tinkoff.decoro.MaskImpl
import ru.tinkoff.decoro.slots.PredefinedSlots

/**
 * Registered with the activity as its back listener between onStart and onStop, so back presses
 * can first leave an active mode.
 */
class PhonesFragmentKT : AbstractFragment(), OnBackListener {
    /**
     * Request code passed to startActivityForResult for the contact picker and matched again in
     * onActivityResult.
     */
    private val PICK_CONTACT = 123
    private lateinit var binding: FragmentPhonesBinding

    /**
     * Scoped to this fragment and also added as a lifecycle observer in onCreate.
     */
    private val fragmentViewModel by viewModels<PhonesFragmentVM>()

    /**
     * Contract number from the arguments; stays 0 when there are none, and 0 suppresses the
     * subtitle and the contract selection path of the add button.
     */
    private var initialNumber: Long = 0
    /**
     * Current value of the global SIP switch; it enables or disables every per-phone switch when
     * rows are bound.
     */
    private var sipAllowed: Boolean = false
    /**
     * Baseline that cancelEditing restores sipAllowed to; it only moves forward when the view
     * model reports SuccessEdit.
     */
    private var initialSipAllowed: Boolean = false
    /**
     * When false the whole SIP card is hidden by updateEditCallsCardView.
     */
    private var sipDevice: Boolean = false

    /**
     * Composite ids of the phones checked in deleting mode; sent to removePhone and cleared by
     * cancelDeleting.
     */
    private var selectedIds: ArrayList<String> = arrayListOf()
    /**
     * Ids of the stored contracts whose number equals initialNumber, rebuilt on each Realm
     * emission.
     */
    private var contractIds: ArrayList<String> = arrayListOf()

    private var stateEditing: Boolean = false
    private var stateDeleting: Boolean = false
    private var wasChanges = false
    /**
     * True when at least one contract matched; it unlocks the global switch, makes every phone
     * editable and selects which saveSipSettings overload is called.
     */
    private var enableToAdd = false

    /**
     * Realm contract subscription, disposed in onStop.
     */
    private var contractDisposable: Disposable? = null


    companion object {
        private val TAG = PhonesFragmentKT::class.java.simpleName
        @JvmStatic
        fun newInstance(
            contractNumber: Long,
            sipAllowed: Boolean,
            sipDevice: Boolean,
            isShowBackArrow: Boolean
        ): PhonesFragmentKT {
            // Each key written here is read back in onCreate under the same string.
            val fragment = PhonesFragmentKT()
            val bundle = Bundle()
            bundle.putLong("KEY_NUMBER", contractNumber)
            bundle.putBoolean("KEY_SIP_ALLOWED", sipAllowed)
            bundle.putBoolean("KEY_SIP_DEVICE", sipDevice)
            bundle.putBoolean("IS_SHOW_BACK_ARROW", isShowBackArrow)
            fragment.arguments = bundle
            return fragment
        }
    }

    /**
     * Outer adapter with one row per ContractsPhones group; each row builds its own inner adapter
     * for that group's phones.
     */
    private var listAdapter: CommonRVBindingAdapter<ContractsPhones> = CommonRVBindingAdapter(ArrayList())

    /**
     * Read once when the fragment is created; a phone matching it stays editable even when
     * enableToAdd is false.
     */
    private var userPhone: String? = Config.getUserPhone()


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        lifecycle.addObserver(fragmentViewModel)
        // Without arguments every field keeps its default, so initialNumber is 0 and both SIP
        // flags are false.
        if (arguments != null) {
            initialNumber = requireArguments().getLong("KEY_NUMBER")
            sipAllowed = requireArguments().getBoolean("KEY_SIP_ALLOWED")
            initialSipAllowed = requireArguments().getBoolean("KEY_SIP_ALLOWED")
            sipDevice = requireArguments().getBoolean("KEY_SIP_DEVICE")
            // isShowBackArrow is inherited and later decides whether setUpToolbar shows the back
            // arrow.
            isShowBackArrow = requireArguments().getBoolean("IS_SHOW_BACK_ARROW")
        }
        setHasOptionsMenu(true)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        binding = FragmentPhonesBinding.inflate(inflater)
        binding.refreshLayout.setColorSchemeColors(Utils.getColor(context, 2131099712))
        binding.refreshLayout.setOnRefreshListener { this.updateData() }

        binding.list.layoutManager = LinearLayoutManager(context)

        readContracts()
        updateEditCallsCardView()
        triggerSaveWarn()
        // The switch state is set before its listener is attached, so restoring the saved value
        // here does not trigger setStateEditing.
        binding.editCalls.isChecked = sipAllowed
        binding.editCalls.setOnCheckedChangeListener(editCallsCheckedListener)

        // Single observer for every view model result; the view model is registered as a lifecycle
        // observer, so results may arrive any time while the view is alive.
        fragmentViewModel.vmState.observe(viewLifecycleOwner, { state: ViewModelState? ->
            if (state is PhonesFragmentVM.SuccessLoad) {
                binding.refreshLayout.isRefreshing = false
                listAdapter.updateData(state.result)
                triggerUI(listAdapter.listData.size == 0)
            } else if (state is PhonesFragmentVM.SuccessDelete) {
                finishDeleting()
                // A null result is logged as the user removing their own number, and the activity
                // then switches screens instead of showing a list.
                if (state.result == null) {
                    Utils.p("PHONES_TAG", "isRemoveYourself: true")
                    mainActivity.replaceFragment(1)
                } else {
                    Utils.p("PHONES_TAG", "isRemoveYourself: false")
                    listAdapter.updateData(state.result)
                    triggerUI(listAdapter.listData.size == 0)
                }
            } else if (state is PhonesFragmentVM.SimpleUpdate) {
                listAdapter.updateData(state.result)
                triggerUI(listAdapter.listData.size == 0)
            } else if (state is PhonesFragmentVM.SuccessEdit) {
                // The saved value becomes the new baseline first, because finishEditing calls
                // cancelEditing, which copies initialSipAllowed back into sipAllowed and the
                // switch; without this line the switch would snap back to the old value.
                initialSipAllowed = sipAllowed
                finishEditing()
                listAdapter.updateData(state.result)
            } else if (state is ProgressState) {
                binding.refreshLayout.isRefreshing = state.inProgress
            } else if (state is ErrorState) {
                binding.refreshLayout.isRefreshing = false
                // The progress dialog is only shown by the delete and save menu actions, so it is
                // hidden only when one of them could be pending.
                if (selectedIds.size > 0 || stateEditing) {
                    DialogManager.Instance.hide()
                }

                // A server message, when present, is preferred over the fallback string resource.
                if (state.error.hasMessage()){
                    DialogManager.Instance.showAlert(context, 2132017372, state.error.errorMessage)
                } else {
                    DialogManager.Instance.showAlert(context, 2132017372, state.error.errorRes)
                }
            }
        })

        // Each contract row binds a nested list of its phones with a custom binding that wires
        // switches, selection and name display.
        listAdapter
                .bindRecyclerView(binding.list, 2131558473)
                .bindWithVariable(9)
                .withCustomBinding { contractBinding: ContractPhoneItemBinding, position1: Int, contractsPhones: ContractsPhones ->
                    if (!stateEditing) {
                        contractBinding.deleteStateBtn.setOnClickListener { view: View? -> setStateDeleting() }
                    } else {
                        contractBinding.deleteStateBtn.setOnClickListener(null)
                    }
                    // A new inner adapter is created each time a contract row is bound, so
                    // notifyDataSetChanged on the outer adapter rebinds every phone row.
                    CommonRVBindingAdapter.createInstance(contractsPhones.phonesList)
                            .bindRecyclerView(contractBinding.phonesList, 2131558627)
                            .bindWithVariable(24)
                            .withCustomBinding { phoneBinding: PhoneItemBinding, position: Int, phone: Phone ->
                                phoneBinding.setEnableToEdit(enableToAdd || userPhone == phone.number)
                                val phoneSwitch = phoneBinding.phoneSwitch
                                // With SIP off the switch is disabled and its listener cleared, so
                                // a recycled row cannot keep a callback from an earlier bind.
                                phoneSwitch.isEnabled = sipAllowed
                                if (sipAllowed) {
                                    phoneBinding.phoneSwitch.setOnCheckedChangeListener { buttonView: CompoundButton?, isChecked: Boolean ->
                                        setStateEditing()
                                        // The Phone object is changed in place and the view model
                                        // is told the position and new state; the change only
                                        // reaches the server through saveSipSettings.
                                        phone.isSipEnabled = isChecked
                                        fragmentViewModel.onPhoneChecked(position, phone, isChecked)
                                        // The switch stays on even for a phone without SIP
                                        // support; the user only gets an alert.
                                        if (!phone.isSipSupported && isChecked) {
                                            DialogManager.Instance.showAlert(phoneSwitch.context, 2132017237, 2132017626)
                                        }
                                        phoneBinding.icGear.visibility = if (isChecked) View.VISIBLE else View.GONE
                                    }
                                } else {
                                    phoneBinding.phoneSwitch.setOnCheckedChangeListener(null)
                                }
                                phoneBinding.icGear.setOnClickListener { view: View? ->
                                    mainActivity.replaceFragmentAndAnimHamburger(
                                            PhoneSettingsFragment.newInstance(
                                                    phone.id,
                                                    phone.number,
                                                    phone.contractId
                                            )
                                    )
                                }
                                // Selection handlers are bound only outside editing. The long
                                // click returns setStateDeleting's false, so it is never reported
                                // as consumed.
                                if (!stateEditing) {
                                    phoneBinding.phoneContent.setOnLongClickListener { !stateEditing && setStateDeleting() }
                                    phoneBinding.phoneContent.setOnClickListener {
                                        // In deleting mode a tap anywhere on the row toggles the
                                        // checkbox, whose listener updates the selection.
                                        if (stateDeleting) {
                                            phoneBinding.phoneCheckbox.performClick()
                                        }
                                    }
                                    // Checking adds the composite id and unchecking removes it,
                                    // and the subtitle then shows the new count.
                                    phoneBinding.phoneCheckbox.setOnCheckedChangeListener { buttonView, isChecked ->
                                        if (isChecked) {
                                            selectedIds.add(phone.compositeID)
                                        } else {
                                            selectedIds.remove(phone.compositeID)
                                        }
                                        setCountInTitle(selectedIds.size)
                                    }
                                }
                                // Without a contact name the number is formatted with a Russian
                                // phone mask; otherwise the name is shown.
                                if (phone.contactName == null) {
                                    val phoneNumberMask: MaskImpl = MaskImpl.createTerminated(PredefinedSlots.RUS_PHONE_NUMBER)
                                    phoneNumberMask.insertFront(phone.number)
                                    phoneBinding.phoneNumberTv.text = phoneNumberMask.toString()
                                } else {
                                    phoneBinding.phoneNumberTv.text = phone.contactName
                                }
                                // Tapping toggles between the contact name and the masked number
                                // by comparing the current text with a freshly built mask; a phone
                                // without a name only shows a toast.
                                phoneBinding.phoneNumberTv.setOnClickListener { v ->
                                    if (phone.contactName == null) {
                                        Utils.showToast(v.context, 2132017603)
                                        return@setOnClickListener
                                    }
                                    val phoneNumberMask: MaskImpl = MaskImpl.createTerminated(PredefinedSlots.RUS_PHONE_NUMBER)
                                    phoneNumberMask.insertFront(phone.number)
                                    if (phoneBinding.phoneNumberTv.text == phoneNumberMask.toString()) {
                                        phoneBinding.phoneNumberTv.text = phone.contactName
                                    } else {
                                        phoneBinding.phoneNumberTv.text = phoneNumberMask.toString()
                                    }
                                }
                            }
                }
        // This overlay is visible only when enableToAdd is false and covers the disabled switch,
        // so taps on it explain why editing is blocked.
        binding.viewEditCalls.setOnClickListener { view: View? -> Utils.showToast(context, 2132017606) }
        // Turns the matching word in the description text into a styled link that opens an
        // external page.
        val link: Link = Link("ПОДРОБНЕЕ")
                .setTextColor(Utils.getColor(context, 2131099712))
                .setTextColorOfHighlightedLink(Utils.getColor(context, 2131099712))
                .setHighlightAlpha(0.3f)
                .setUnderlined(true)
                .setBold(true)
                .setOnClickListener {
                    Utils.openUri(context, "https://provider.example/intercom-to-phone.html")
                }
        LinkBuilder.on(binding.descriptionText)
                .addLink(link)
                .build()
        return binding.root
    }

    /**
     * Wires the two entries of the floating button menu; each one collapses the menu first.
     */
    private fun setupFloatingActionButton() {
        binding.addPhoneBtn.setOnClickListener { view ->
            binding.keyButtonMenu.collapse()
            // With several matching contracts and a known number the user picks a contract first;
            // with exactly one the contact picker opens. Any other case, such as zero matches or
            // several with number 0, ends in an alert.
            if (contractIds.size > 1 && initialNumber != 0L) {
                mainActivity.replaceFragmentAndAnimHamburger(SelectContractFragment.getInstance(SelectContractFragment.PHONES))
            } else if (contractIds.size == 1) {
                val pickContactIntent: Intent
                pickContactIntent = Intent(Intent.ACTION_PICK, ContactsContract.Contacts.CONTENT_URI)
                // The phone content type makes the picker return a phone data Uri, which
                // onActivityResult can query for Phone.NUMBER.
                pickContactIntent.setDataAndType(ContactsContract.Contacts.CONTENT_URI, ContactsContract.CommonDataKinds.Phone.CONTENT_TYPE)
                // With no app able to handle the pick, the manual entry form opens instead.
                if (pickContactIntent.resolveActivity(requireContext().packageManager) != null) {
                    this.startActivityForResult(pickContactIntent, PICK_CONTACT)
                } else
                    mainActivity.replaceFragmentAndAnimHamburger(NewPhoneFragment.newInstance(contractIds))
            } else {
                DialogManager.Instance.showAlert(context, 2132017372, 2132017599)
            }
        }
        binding.deletePhonesBtn.setOnClickListener { view -> binding.keyButtonMenu.collapse(); setStateDeleting() }
    }

    /**
     * Waits for the user results to load, uses only the first loaded emission, and expands it into
     * users. Each valid user is switched to that user's contract query, which keeps emitting on
     * changes. Example: with initialNumber 5012 and stored contracts numbered 5012, 5012 and 7000,
     * contractIds holds two ids, enableToAdd becomes true and the add button opens contract
     * selection.
     */
    private fun readContracts() {
        contractDisposable = RealmHelper.getUserDataFlowable(context)
                .filter { obj: RealmResults<User?> -> obj.isLoaded }
                .take(1)
                .flatMap { userData: RealmResults<User?>? -> Flowable.fromIterable(userData) }
                .filter { obj: User? -> obj!!.isValid }
                .flatMap { userData: User? -> RealmHelper.getContractsByUserIdAsFlowable(context, userData!!.id) }
                .filter { obj: RealmResults<Contract?> -> obj.isLoaded }
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe { contracts: RealmResults<Contract?> ->
                    contractIds.clear()
                    for (contract in contracts) {
                        if (contract!!.number == initialNumber) {
                            contractIds.add(contract.id)
                        }
                    }
                    enableToAdd = !contractIds.isEmpty()
                    // Menu and SIP card depend on enableToAdd, so both are refreshed after every
                    // emission.
                    mainActivity.invalidateOptionsMenu()
                    updateEditCallsCardView()
                }
    }

    /** Shows the unsaved-changes warning while editing */
    private fun triggerSaveWarn() {
        binding.saveWarnContainer.visibility = if (stateEditing) View.VISIBLE else View.GONE
    }

    /**
     * The card hides when the device lacks SIP or while deleting; the blocking overlay and the
     * disabled switch both follow enableToAdd.
     */
    private fun updateEditCallsCardView() {
        binding.editCallsCardView.visibility = if (!sipDevice || stateDeleting) View.GONE else View.VISIBLE
        binding.viewEditCalls.visibility = if (enableToAdd) View.GONE else View.VISIBLE
        binding.editCalls.isEnabled = enableToAdd
    }

    /**
     * The floating button menu is wired once the activity exists, because setUpFloatingButton
     * calls into mainActivity.
     */
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        setUpFloatingButton()
    }

    /**
     * Reloading is skipped while a mode is active, so a fresh list cannot wipe a selection or
     * unsaved switch changes.
     */
    override fun onStart() {
        super.onStart()
        setUpToolbar()
        mainActivity.setBackListener(this)
        if (!stateDeleting && !stateEditing)
            updateData()
    }

    /**
     * Shows the placeholder right away if nothing is loaded yet, then loads phones once the
     * contacts permission request ends. All three outcomes load; the permission only affects what
     * the view model can show.
     */
    private fun updateData() {
        triggerUI(listAdapter.listData.size == 0)
        mainActivity.requestContactsPermission(object : PermissionsCallback {
            override fun onGranted() {
                fragmentViewModel.loadPhones(initialNumber)
            }

            override fun onDenied() {
                fragmentViewModel.loadPhones(initialNumber)
            }

            override fun onPermanentlyDenied() {
                fragmentViewModel.loadPhones(initialNumber)
            }
        })
    }

    /**
     * An empty list shows the placeholder and hides the list. A non-empty one shows the main
     * instruction when a contract matched, else the second one, and leaves the other instruction's
     * visibility as it was.
     */
    private fun triggerUI(isEmptyList: Boolean) {
        binding.requestsPlaceHolder.visibility = if (isEmptyList) View.VISIBLE else View.GONE
        binding.list.visibility = if (isEmptyList) View.GONE else View.VISIBLE
        if (!isEmptyList) {
            if (!contractIds.isEmpty()) {
                binding.mainInstruction.visibility = View.VISIBLE
            } else {
                binding.secondInstruction.visibility = View.VISIBLE
            }
        }
    }

    /**
     * Clears the back listener so the activity no longer routes back presses here after the
     * fragment stops.
     */
    override fun onStop() {
        super.onStop()
        mainActivity.setBackListener(null)
        if (contractDisposable != null && !contractDisposable!!.isDisposed) {
            contractDisposable!!.dispose()
        }
    }

    /**
     * The subtitle is set only for a non-zero contract number; in either mode the cross replaces
     * the back arrow.
     */
    fun setUpToolbar() {
        mainActivity.setTitle(2132017654)
        if (initialNumber != 0L) mainActivity.setSubTitle("Договор: $initialNumber")
        if (stateEditing || stateDeleting) {
            mainActivity.showCross(true)
        } else {
            mainActivity.showBackArrow(isShowBackArrow)
        }
    }

    fun setUpFloatingButton() {
        // Hides the activity's own floating button so only this fragment's button menu shows.
        mainActivity.hideFab()
        setupFloatingActionButton()
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        inflater.inflate(2131689480, menu)
        super.onCreateOptionsMenu(menu, inflater)
    }

    /**
     * The select item deletes the checked phones and shows a progress dialog that the observer
     * hides; with nothing checked only a toast appears. The done item saves, sending sipAllowed
     * only when the global switch was unlocked.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            R.id.menu_action_select_phones -> {
                Utils.p(TAG, "onOptionsItemSelected()")
                if (selectedIds.size > 0) {
                    fragmentViewModel.removePhone(selectedIds, initialNumber)
                    DialogManager.Instance.showProgressDialog(context)
                } else {
                    Utils.showToast(context, 2132017370)
                }
            }
            R.id.menu_action_edit_done -> {
                DialogManager.Instance.showProgressDialog(context)
                if (enableToAdd)
                    fragmentViewModel.saveSipSettings(sipAllowed)
                else
                    fragmentViewModel.saveSipSettings()
            }
        }
        return super.onOptionsItemSelected(item)
    }

    /**
     * Each action item is visible only in its own mode; the invalidateOptionsMenu calls made on
     * mode changes re-run this.
     */
    override fun onPrepareOptionsMenu(menu: Menu) {
        if (menu.size() > 0) {
            for (i in 0 until menu.size()) {
                if (menu.getItem(i).itemId == R.id.menu_action_select_phones) {
                    menu.getItem(i).isVisible = stateDeleting
                }
                if (menu.getItem(i).itemId == R.id.menu_action_edit_done) {
                    menu.getItem(i).isVisible = stateEditing
                }
            }
        }
        super.onPrepareOptionsMenu(menu)
    }

    /**
     * Returns true only when no mode was active; otherwise the mode is left and false is returned.
     */
    override fun onBackPressed(): Boolean {
        return if (stateDeleting) {
            cancelDeleting()
            false
        } else if (stateEditing) {
            cancelEditing()
            // cancelEditing only restores the global switch; the per-phone switch changes were
            // written into Phone objects, so the list is handed back to the view model's
            // showReserveData.
            fragmentViewModel.showReserveData()
            false
        } else {
            true
        }
    }

    /**
     * The toast picks a singular or plural text from the selection size, so it must run before
     * cancelDeleting clears selectedIds.
     */
    private fun finishDeleting() {
        if (selectedIds.size == 1) {
            Utils.showToast(context, 2132017613)
        } else if (selectedIds.size > 1) {
            Utils.showToast(context, 2132017493)
        }
        DialogManager.Instance.hide()
        cancelDeleting()
    }

    /**@return always false, so long clicks are not consumed*/
    private fun setStateDeleting(): Boolean {
        // Does nothing when deleting is already on, so repeated long clicks keep the current
        // selection. The view model is told to switch rows into selection mode and the menu is
        // refreshed to show the delete action.
        if (!stateDeleting) {
            binding.keyButtonMenu.visibility = View.GONE
            stateDeleting = true
            updateEditCallsCardView()
            binding.refreshLayout.isEnabled = false
            fragmentViewModel.modifyPhonesForSelecting(true)
            setCountInTitle(selectedIds.size)
            mainActivity.showCross(true)
            setHasOptionsMenu(true)
            mainActivity.invalidateOptionsMenu()
        }
        return false
    }

    /**
     * Undoes setStateDeleting and empties the selection; setStateEditing also calls it even when
     * deleting was never on.
     */
    private fun cancelDeleting() {
        binding.keyButtonMenu.visibility = View.VISIBLE
        stateDeleting = false
        updateEditCallsCardView()
        binding.refreshLayout.isEnabled = true
        selectedIds.clear()
        fragmentViewModel.modifyPhonesForSelecting(false)
        mainActivity.showCross(false)
        mainActivity.invalidateOptionsMenu()
        setUpToolbar()
    }

    /**
     * Guarded so only the first change enters editing; later toggles keep the original baseline in
     * initialSipAllowed.
     */
    private fun setStateEditing() {
        if (!stateEditing) {
            cancelDeleting()
            stateEditing = true
            triggerSaveWarn()
            mainActivity.invalidateOptionsMenu()
            mainActivity.showCross(true)
            binding.refreshLayout.isEnabled = false
        }
    }

    /**
     * The listener is detached while the switch is reset, otherwise restoring the old value would
     * fire editCallsCheckedListener and re-enter editing mode.
     */
    private fun cancelEditing() {
        stateEditing = false
        wasChanges = false
        triggerSaveWarn()
        binding.editCalls.setOnCheckedChangeListener(null)
        sipAllowed = initialSipAllowed
        binding.editCalls.isChecked = initialSipAllowed
        binding.editCalls.setOnCheckedChangeListener(editCallsCheckedListener)
        binding.refreshLayout.isEnabled = true
        mainActivity.showCross(false)
        mainActivity.invalidateOptionsMenu()
        setUpToolbar()
    }

    /**
     * Ends editing through cancelEditing, which restores sipAllowed from initialSipAllowed; the
     * observer has already advanced that baseline to the saved value, so the switch keeps it.
     */
    private fun finishEditing() {
        stateEditing = false
        triggerSaveWarn()
        binding.refreshLayout.isEnabled = true
        cancelEditing()
        DialogManager.Instance.hide()
        DialogManager.Instance.showAlert(context, 2132017237, 2132017727)
    }

    private fun setCountInTitle(count: Int) {
        // Shows the number of checked phones through a formatted string resource.
        mainActivity.setSubTitle(Utils.format(context, 2132017705, count))
    }

    /**
     * Changing the global switch enters editing and rebinds every row, so per-phone switches
     * become enabled or disabled with the new sipAllowed.
     */
    private val editCallsCheckedListener = CompoundButton.OnCheckedChangeListener { buttonView, isChecked ->
        sipAllowed = isChecked
        setStateEditing()
        listAdapter.notifyDataSetChanged()
    }

    /**
     * Only a successful contact pick with a non-null Uri is handled; a cancelled pick does
     * nothing.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == PICK_CONTACT) {
            if (resultCode == Activity.RESULT_OK) {
                val result: Uri? = data?.data
                if (result != null) {
                    try {
                        val projection: Array<String> = arrayOf(ContactsContract.CommonDataKinds.Phone.NUMBER)
                        // use closes the cursor after the block even when an exception escapes to
                        // the catch below.
                        context?.contentResolver?.query(result, projection, null, null, null).use { cursor: Cursor? ->
                            if (cursor != null && cursor.moveToFirst()) {
                                // getColumnIndex gives -1 for a missing column, which makes
                                // getString throw and lands in the catch fallback.
                                val columnIndex = cursor.getColumnIndex(projection[0])
                                val phoneNumber = cursor.getString(columnIndex)

                                Utils.p(TAG, "selected phone -> $phoneNumber")
                                // Keeps digits only, then drops the first one when more than ten
                                // remain: "+7 (912) 345-67-89" gives "79123456789" and then
                                // "9123456789". A null value throws here, and the catch below
                                // falls back to the manual entry form.
                                val digits = phoneNumber.replace("\\D".toRegex(), "")
                                val phone: String = if (digits.length > 10) digits.substring(1) else digits
                                mainActivity.replaceFragmentAndAnimHamburger(NewPhoneFragment.newInstance(phone, contractIds))
                            } else {
                                Utils.showToast(context, "Не удалось получить номер телефона.")
                                mainActivity.replaceFragmentAndAnimHamburger(NewPhoneFragment.newInstance(contractIds))
                            }
                        }
                    } catch (e: Exception) {
                        // Any failure while reading the contact shows the error text and falls
                        // back to the manual form, so the user can still add a number.
                        e.printStackTrace()
                        Utils.showToast(context, "Не удалось получить номер телефона. " + e.localizedMessage)
                        mainActivity.replaceFragmentAndAnimHamburger(NewPhoneFragment.newInstance(contractIds))
                    }
                }
            }
        }
    }
}

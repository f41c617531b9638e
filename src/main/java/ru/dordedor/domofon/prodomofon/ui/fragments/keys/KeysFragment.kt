/*
 * Shows the user's intercom keys from Realm as a list of contract cards, each with an inner list
 * of keys, and lets the user delete, unlock, re-comment, add and combine keys. Requests go out as
 * service intents or RestService actions. Results come back as RestServiceEvent on EventBus, which
 * is registered only between onStart and onStop; the handler hides the progress dialog, shows
 * toasts, leaves the active mode and refreshes. Delete mode and unlock mode exclude each other and
 * share one selection, filled by the key checkboxes. A nonzero contract number from newInstance
 * narrows the list, subtitle and requests to that contract.
 */
package ru.dordedor.domofon.prodomofon.ui.fragments.keys

import android.os.Bundle
import android.text.InputType
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup

import androidx.core.content.ContextCompat
import androidx.databinding.DataBindingUtil
import androidx.recyclerview.widget.LinearLayoutManager

import com.afollestad.materialdialogs.MaterialDialog

import dev.zero.application.RealmHelper
import dev.zero.application.Utils
import dev.zero.application.network.eventbus.RestServiceEvent
import dev.zero.application.network.models.Contract
import dev.zero.application.network.models.ContractsKeys
import dev.zero.application.network.models.Key
import dev.zero.application.network.models.User
import dev.zero.io.DialogManager
import dev.zero.io.FabHider
import dev.zero.io.interfaces.OnBackListener

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.realm.RealmResults

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe

import ru.dordedor.domofon.prodomofon.BR
import ru.dordedor.domofon.prodomofon.R
import ru.dordedor.domofon.prodomofon.databinding.ContractsKeysItemBinding
import ru.dordedor.domofon.prodomofon.databinding.KeyItemBinding
import ru.dordedor.domofon.prodomofon.databinding.KeysFragmentBinding
import ru.dordedor.domofon.prodomofon.ui.fragments.additional.AbstractFragment
import ru.dordedor.domofon.prodomofon.ui.fragments.additional.SelectContractFragment
import ru.dordedor.domofon.prodomofon.ui.fragments.phones.NewSomethingFragment
import ru.dordedor.domofon.prodomofon.ui.universalRVAdapter.RealmRVBindingAdapter
import ru.dordedor.domofon.prodomofon.ui.viewmodel.ContractsKeysVM

class KeysFragment : AbstractFragment(), OnBackListener {

    private lateinit var binding: KeysFragmentBinding

    /**
     * compositeID of each ticked key. It is sent as the removal list, and its size drives the
     * subtitle count and the singular or plural toasts. It is null until onCreateView, and every
     * !! below relies on that order.
     */
    private var selectedKeysIds: ArrayList<String>? = null
    /**
     * Key numbers kept in the same order as selectedKeysIds. Only these numbers go into the unlock
     * request.
     */
    private var selectedKeysNumbers: ArrayList<String>? = null
    /**
     * Subscription made by the add-key button. It is kept so onStop can dispose it and no
     * navigation fires after the fragment stops.
     */
    private var contractDisposable: Disposable? = null

    /**
     * 0 means no contract filter. Any other value is used as a contract number for the list query,
     * the toolbar subtitle, the add flow and the unlock data.
     */
    private var initialNumber: Long = 0
    /**
     * At most one of these two mode flags is true at a time, because each begin method first
     * cancels the other mode.
     */
    private var stateDeleting = false
    private var stateUnlocking = false


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Without arguments, initialNumber stays 0 and isShowBackArrow keeps its inherited value.
        if (arguments != null) {
            initialNumber = requireArguments().getLong("KEY_NUMBER")
            isShowBackArrow = requireArguments().getBoolean("IS_SHOW_BACK_ARROW")
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        binding = DataBindingUtil.inflate(inflater, R.layout.keys_fragment, container, false)
        binding.list.layoutManager = LinearLayoutManager(context)
        // The selection lists are created here, with the view, so each new view starts with
        // nothing selected.
        selectedKeysIds = ArrayList()
        selectedKeysNumbers = ArrayList()
        binding.refreshLayout.setColorSchemeColors(Utils.getColor(context, R.color.colorPrimary))
        // A pull-to-refresh asks the service for fresh keys. The spinner is stopped again by
        // whichever RestServiceEvent arrives next.
        binding.refreshLayout.setOnRefreshListener { updateData() }
        updateRCV()
        return binding.root
    }

    private fun updateRCV() {
        // Returns true, so the long press is reported as consumed.
        val longClickListener = View.OnLongClickListener {
            beginDeleting()
            true
        }
        // The outer adapter binds each contract group through ContractsKeysVM. Tapping the card,
        // its content, its number or its inner list opens KeysInfoFragment for that group. The
        // shop button opens the same screen on the shops tab, and the edit button goes to
        // showEditPopup.
        RealmRVBindingAdapter.createInstance(getDataForList(), true)
                .bindRecyclerView(binding.list, R.layout.contracts_keys_item)
                .withCustomBinding<ContractsKeysItemBinding> { binding, pos, item ->
                    binding as ContractsKeysItemBinding
                    val contractsKeys = item as ContractsKeys
                    Utils.p(TAG, "ContractsKeysItemBinding onBindItem in pos = $pos")
                    binding.setContractKeys(ContractsKeysVM(contractsKeys))
                    // All card parts and key rows share one long-press listener, so a long press
                    // anywhere in a row enters delete mode.
                    binding.contractCardView.setOnLongClickListener(longClickListener)
                    binding.contractNumber.setOnLongClickListener(longClickListener)
                    binding.contractCardViewContent.setOnLongClickListener(longClickListener)
                    binding.editKeyBtn.setOnClickListener { showEditPopup(contractsKeys) }
                    binding.shopBtn.setOnClickListener {
                        val fragment = KeysInfoFragment.newInstance(contractsKeys.id, KeysInfoFragment.TAB_SHOPS)
                        mainActivity.replaceFragmentAndAnimHamburger(fragment)
                    }
                    val goKeyInfoFragment = View.OnClickListener {
                        val fragment = KeysInfoFragment.newInstance(contractsKeys.id)
                        mainActivity.replaceFragmentAndAnimHamburger(fragment)
                    }
                    binding.contractCardView.setOnClickListener(goKeyInfoFragment)
                    binding.contractCardViewContent.setOnClickListener(goKeyInfoFragment)
                    binding.contractNumber.setOnClickListener(goKeyInfoFragment)
                    binding.keysList.setOnClickListener(goKeyInfoFragment)

                    // fill recycler with keys
                    RealmRVBindingAdapter.createInstance(contractsKeys.keys, true)
                            .bindRecyclerView(binding.keysList, R.layout.key_item)
                            .bindWithVariable(BR.key)
                            .withCustomBinding<KeyItemBinding> { binding, pos, item ->
                                binding as KeyItemBinding
                                val key = item as Key
                                Utils.p("DEBUG_KEY_DELETING", "ContractsKeysItemBinding onBindItem in pos = $pos")

                                binding.keyContent.setOnLongClickListener(longClickListener)
                                binding.keyNumberTv.setOnLongClickListener(longClickListener)
                                // Ticking a key adds its id and number together, and unticking
                                // removes both, so the two lists stay in step. The subtitle is
                                // then updated: for example, ticking two keys shows 2, and
                                // unticking one shows 1.
                                binding.keyCheckbox.setOnCheckedChangeListener { _, checked ->
                                    if (checked) {
                                        selectedKeysIds!!.add(key.compositeID)
                                        selectedKeysNumbers!!.add(key.number)
                                    } else {
                                        selectedKeysIds!!.remove(key.compositeID)
                                        selectedKeysNumbers!!.remove(key.number)
                                    }
                                    setCountInTitle(selectedKeysIds!!.size)
                                }
                                // The comment is shown as a toast only when it is neither null nor
                                // empty.
                                binding.keyCommentTv.setOnClickListener {
                                    if (!key.comment.isNullOrEmpty()) Utils.showToastShort(it.context, key.comment)
                                }
                                // Removed keys get the locked icon and faint number text. Every
                                // other key gets the unlocked icon and dark text.
                                if (key.isRemoved) {
                                    binding.keyStatusImage.setImageResource(R.drawable.ic_locked_black)
                                    binding.keyNumberTv.setTextColor(ContextCompat.getColor(binding.keyNumberTv.context, R.color.black12))
                                } else {
                                    binding.keyStatusImage.setImageResource(R.drawable.ic_unlocked)
                                    binding.keyNumberTv.setTextColor(ContextCompat.getColor(binding.keyNumberTv.context, R.color.black87))
                                }
                            }
                }
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // Runs here, after onCreateView, because setUpFloatingButton uses the binding.
        setUpFloatingButton()
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        inflater.inflate(R.menu.keys_menu, menu)
        super.onCreateOptionsMenu(menu, inflater)
    }

    /**
     * Both actions need at least one selected key; a null or empty list only shows a toast. Delete
     * sends the selected ids to the service, and unlock goes through sendUnlockKeyRequest. The
     * progress dialog opened here is closed in onEvent. The method always returns the superclass
     * result.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when {
            item.itemId == R.id.action_delete -> {
                Utils.p(TAG, "onOptionsItemSelected()")
                if (selectedKeysIds != null) {
                    if (selectedKeysIds!!.size > 0) {
                        DialogManager.Instance.showProgressDialog(context)
                        with(Utils.newServiceIntent(context, "dev.zero.io_package.Const.Service.ACTION_REMOVE_KEYS")) {
                            putStringArrayListExtra("KEY_LIST_KEYS_ID", selectedKeysIds)
                            requireActivity().startService(this)
                        }
                    } else {
                        Utils.showToast(context, R.string.error_no_select_key)
                    }
                } else {
                    Utils.showToast(context, R.string.error_no_select_key)
                }
            }
            item.itemId == R.id.action_unlock -> {
                if (selectedKeysIds != null) {
                    if (selectedKeysIds!!.size > 0) {
                        DialogManager.Instance.showProgressDialog(context)
                        sendUnlockKeyRequest()
                    } else {
                        Utils.showToast(context, R.string.error_no_select_key)
                    }
                } else {
                    Utils.showToast(context, R.string.error_no_select_key)
                }
            }
        }
        return super.onOptionsItemSelected(item)
    }

    override fun onPrepareOptionsMenu(menu: Menu) {
        // This relies on keys_menu placing delete at index 0 and unlock at index 1. Each item is
        // visible only in its own mode.
        val deleteMenuItem = menu.getItem(0)
        val unlockMenuItem = menu.getItem(1)
        if (deleteMenuItem != null && unlockMenuItem != null) {
            deleteMenuItem.isVisible = stateDeleting
            unlockMenuItem.isVisible = stateUnlocking
        }
        super.onPrepareOptionsMenu(menu)
    }

    override fun onResume() {
        super.onResume()
        // The toolbar is set on every resume, so returning to this screen restores its title and
        // subtitle.
        setUpToolbar()
    }

    override fun onStart() {
        super.onStart()
        Utils.p(TAG, "onStart() stateDeleting: $stateDeleting")
        mainActivity.setBackListener(this)
        // Events are received only while the fragment is started. A result that arrives after
        // onStop is not handled here.
        EventBus.getDefault().register(this)
        // No fetch is started while delete mode is active.
        if (!stateDeleting) updateData()
        resetBadge()
    }

    private fun resetBadge() {
        // Runs as an async Realm transaction. Only a keys badge above zero is reset locally and
        // reported to the service: a badge of 3 becomes 0 and sends the reset with name "keys",
        // while a badge of 0 sends nothing.
        RealmHelper.getInstance(context).executeTransactionAsync { realm ->
            val user = realm.where(User::class.java).findFirst()
            if (user != null) {
                val appBadges = user.badges
                if (appBadges.keys > 0) {
                    appBadges.keys = 0
                    user.badges = appBadges
                    realm.copyToRealmOrUpdate(user)
                    Utils.sendActionToRestService(context, "dev.zero.io_package.Const.Service.ACTION_RESET_BADGE", "KEY_NAME", "keys")
                }
            }
        }

    }

    private fun getDataForList(): RealmResults<ContractsKeys> {
        return when {
            // A nonzero number limits the results to that contract. 0 returns every ContractsKeys
            // row.
            initialNumber != 0L -> RealmHelper.getContractsKeysByNumber(context, initialNumber)
            else -> RealmHelper.getContractsKeys(context)
        }
    }

    private fun updateData() {
        // The placeholder is set at once from the cached row count, while the fetch result arrives
        // later as DATA_LOADED and is counted again there.
        binding.refreshLayout.isRefreshing = true
        Utils.sendActionToRestService(context, "dev.zero.io_package.Const.Service.ACTION_GET_KEYS")
        val isEmpty = 0L == RealmHelper.getCount(context, ContractsKeys::class.java)
        triggerUI(isEmpty)
    }

    private fun triggerUI(flag: Boolean) {
        Utils.p(TAG, "trigger UI with flag: $flag")
        // flag true means no cached ContractsKeys rows, so the placeholder is shown instead of the
        // list.
        binding.placeHolderTv.visibility = if (flag) View.VISIBLE else View.GONE
        binding.list.visibility = if (flag) View.GONE else View.VISIBLE
    }

    override fun onStop() {
        super.onStop()
        // Undoes what onStart set up, in the same pairs: back listener, EventBus registration and
        // the add-key subscription.
        mainActivity.setBackListener(null)
        EventBus.getDefault().unregister(this)
        if (contractDisposable != null) {
            if (!contractDisposable!!.isDisposed) {
                contractDisposable!!.dispose()
            }
        }
    }

    @Subscribe
    fun onEvent(event: RestServiceEvent) {
        Utils.p(TAG, "onEvent() " + event.action)
        // Every event stops the refresh spinner, including events for unrelated actions.
        binding.refreshLayout.isRefreshing = false
        when (event.action) {
            RestServiceEvent.Action.DATA_LOADED -> {
                val isEmpty = 0L == RealmHelper.getCount(context, ContractsKeys::class.java)
                triggerUI(isEmpty)
            }
            RestServiceEvent.Action.KEY_DELETED -> {
                when {
                    // The toast wording is chosen from the selection size before cancelDeleting
                    // clears it, so this order matters. One key shows the singular text and three
                    // keys show the plural text.
                    selectedKeysIds!!.size == 1 -> Utils.showToast(context, R.string.toast_key_deleted)
                    selectedKeysIds!!.size > 1 -> Utils.showToast(context, R.string.toast_keys_deleted)
                }
                cancelDeleting()
                updateData()
                DialogManager.Instance.hide()
            }
            RestServiceEvent.Action.KEY_UNLOCKED -> {

                when {
                    // Same order as for deletion: the count is read first, and cancelUnlocking
                    // empties the selection afterwards.
                    selectedKeysIds!!.size == 1 -> Utils.showToast(context, R.string.toast_key_unlocked)
                    selectedKeysIds!!.size > 1 -> Utils.showToast(context, R.string.toast_keys_unlocked)
                }

                cancelUnlocking()
                updateData()
                DialogManager.Instance.hide()
            }
            RestServiceEvent.Action.ERROR -> {
                DialogManager.Instance.hide()
                // After an error, the placeholder is recomputed from whatever is cached so the
                // screen does not stay in a stale state.
                val isEmpty = 0L == RealmHelper.getCount(context, ContractsKeys::class.java)
                triggerUI(isEmpty)
            }
            RestServiceEvent.Action.ERROR_DELETING_KEY -> {
                DialogManager.Instance.hide()
            }
            RestServiceEvent.Action.COMMENT_EDITED -> {
                DialogManager.Instance.hide()
                updateData()
            }
            RestServiceEvent.Action.ERROR_EDIT_COMMENT -> {
                DialogManager.Instance.hide()
            }

            RestServiceEvent.Action.CONCAT_KEYS_SUCCESS -> {
                DialogManager.Instance.hide()
                Utils.showToast(context, R.string.toast_composition_started_keys)
            }
            RestServiceEvent.Action.ERROR_CONCAT_KEYS -> {
                DialogManager.Instance.hide()
            }
            else -> {}
        }
    }

    fun setUpToolbar() {
        mainActivity.setTitle(R.string.keys)

        // The subtitle and the back arrow are set only for a single-contract view.
        if (initialNumber != 0L) {
            mainActivity.setSubTitle(Utils.format(context, R.string.info_key_sub_title_number, initialNumber))
            mainActivity.showBackArrow(isShowBackArrow)
        }
    }

    fun setUpFloatingButton() {
        // The activity's shared FAB is hidden; this fragment uses its own button menu, and
        // FabHider ties that menu to the list.
        mainActivity.fab.hide()

        FabHider.bindWithRecyclerView(binding.list, binding.keyButtonMenu, FabHider.AnimationType.TRANSITION)

        binding.unlockKeyBtn.setOnClickListener {
            binding.keyButtonMenu.collapse()
            // A press outside unlock mode or with nothing selected only enters unlock mode; a
            // press in unlock mode with keys already ticked sends the request at once.
            if (!stateUnlocking || selectedKeysIds!!.size == 0) {
                beginUnlocking()
            } else {
                DialogManager.Instance.showProgressDialog(context)
                sendUnlockKeyRequest()
            }
        }

        binding.addKeyBtn.setOnClickListener {
            binding.keyButtonMenu.collapse()
            when {
                // This branch depends on whether the contract number belongs to the user. Here it
                // waits for loaded contracts. More than one opens contract selection; exactly one,
                // or a nonzero initialNumber, opens the new-key screen with the first contract id.
                // Otherwise an alert says there are no apartments.
                RealmHelper.checkIfContractBelongToUserByNumber(requireContext(), initialNumber) -> {
                    contractDisposable = RealmHelper.getContractsForUserAsFlowable(context)
                            .filter { it.isLoaded }
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribe({ contracts ->
                                when {
                                    contracts.size > 1 -> {
                                        val selectContractFragment = SelectContractFragment.getInstance(SelectContractFragment.KEYS)
                                        mainActivity.replaceFragmentAndAnimHamburger(selectContractFragment)
                                    }
                                    contracts.size == 1 || initialNumber != 0L -> {
                                        val strings = ArrayList<String>()
                                        if (contracts[0] != null) strings.add((contracts[0]!! as Contract).id)
                                        val fragment = NewSomethingFragment.newInstance(SelectContractFragment.KEYS, strings)
                                        mainActivity.replaceFragmentAndAnimHamburger(fragment)
                                    }
                                    else -> DialogManager.Instance.showAlert(context, R.string.error, R.string.error_no_apartments)
                                }
                            }, { it.printStackTrace() })
                }
                else -> {
                    // Otherwise the contract is looked up by initialNumber. If found, the new-key
                    // screen opens with that contract's id; if not, the alert is shown.
                    contractDisposable = RealmHelper
                            .getContractByNumberAsFlowable(context, initialNumber)
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribe({ contract ->
                                when {
                                    contract != null -> {
                                        val strings = ArrayList<String>()
                                        strings.add(contract.id)
                                        val frg = NewSomethingFragment.newInstance(SelectContractFragment.KEYS, strings)
                                        mainActivity.replaceFragmentAndAnimHamburger(frg)
                                    }
                                    else -> DialogManager.Instance.showAlert(context, R.string.error, R.string.error_no_apartments)
                                }
                            }, { it.printStackTrace() })
                }
            }
        }


        binding.deleteKeyBtn.setOnClickListener {
            binding.keyButtonMenu.collapse()
            beginDeleting()
        }

        binding.combineKeys.setOnClickListener {
            binding.keyButtonMenu.collapse()
            // The compose request is sent only after the user confirms. CONCAT_KEYS_SUCCESS then
            // shows a toast, and ERROR_CONCAT_KEYS only closes the progress dialog.
            DialogManager.Instance.showOkCancelAlert(context, R.string.title_keys, R.string.hint_composition_started_keys, { _, _ ->
                DialogManager.Instance.showProgressDialog(context)
                Utils.sendActionToRestService(context, "dev.zero.io_package.Const.Service.ACTION_COMPOSE_KEYS")
            }, null)
        }
    }

    override fun onBackPressed(): Boolean {
        // Back leaves delete mode first, otherwise unlock mode, and returns false. It returns true
        // only when neither mode is active.
        return when {
            stateDeleting -> {
                cancelDeleting()
                false
            }
            stateUnlocking -> {
                cancelUnlocking()
                false
            }
            else -> true
        }
    }

    private fun beginDeleting() {
        Utils.p(TAG, "begin deleting with state: $stateDeleting")
        // Unlock mode is always cancelled first, which also clears the selection, before delete
        // mode is entered.
        cancelUnlocking()
        if (!stateDeleting) {
            stateDeleting = true
            // Pull-to-refresh is disabled while the user is selecting keys.
            binding.refreshLayout.isEnabled = false
            RealmHelper.modifyKeys(context, stateDeleting)
            setCountInTitle(selectedKeysIds!!.size)
            mainActivity.showCross(stateDeleting)
            // Enabling the options menu makes onPrepareOptionsMenu run, and it shows the delete
            // item because stateDeleting is now true.
            setHasOptionsMenu(true)
        }
    }

    private fun cancelDeleting() {
        Utils.p(TAG, "cancel deleting")
        // Runs unconditionally, so calling it when delete mode is not active still clears the
        // selection, removes the subtitle and hides the menu.
        stateDeleting = false
        binding.refreshLayout.isEnabled = true
        selectedKeysIds!!.clear()
        selectedKeysNumbers!!.clear()

        RealmHelper.modifyKeys(context, false)

        mainActivity.showCross(false)
        mainActivity.setSubTitle(null)
        setHasOptionsMenu(false)
    }

    private fun beginUnlocking() {
        // The mirror of beginDeleting: delete mode is cancelled and the selection emptied before
        // unlock mode starts. The menu then shows only the unlock item.
        cancelDeleting()
        if (!stateUnlocking) {
            stateUnlocking = true
            binding.refreshLayout.isEnabled = false
            RealmHelper.modifyKeys(context, stateUnlocking)
            setCountInTitle(selectedKeysIds!!.size)
            mainActivity.showCross(stateUnlocking)
            setHasOptionsMenu(true)
        }
    }

    private fun cancelUnlocking() {
        // Same reset as cancelDeleting, applied to the unlock flag.
        stateUnlocking = false
        binding.refreshLayout.isEnabled = true
        selectedKeysIds!!.clear()
        selectedKeysNumbers!!.clear()
        RealmHelper.modifyKeys(context, false)
        mainActivity.showCross(false)
        mainActivity.setSubTitle(null)
        setHasOptionsMenu(false)
    }

    private fun sendUnlockKeyRequest() {
        // request data: the contract number and the selected key numbers separated by spaces
        val joinedKeysNumbers = java.lang.String.join(" ", selectedKeysNumbers)
        // Example: with initialNumber 12345 and selected numbers "A1" and "B2", the data sent is
        // ["12345", "A1 B2"]. When the screen shows all contracts, the first element is "0".
        val joinedParam = arrayOf(initialNumber.toString(), joinedKeysNumbers)
        Utils.p(TAG, "keys: $selectedKeysIds")
        Utils.p(TAG, "numb: $selectedKeysNumbers")
        Utils.p(TAG, "join: $joinedKeysNumbers")
        Utils.sendActionToRestService(context, "dev.zero.io_package.Const.Service.ACTION_UNLOCK_KEY", "KEY_DATA", joinedParam)
    }

    private fun setCountInTitle(count: Int) {
        // Shows the selection count as the toolbar subtitle; cancelDeleting and cancelUnlocking
        // clear it again.
        mainActivity.setSubTitle(Utils.format(context, R.string.title_keys_composition, count))
    }

    private fun showEditPopup(keys: ContractsKeys) {
        // Returns at once if the Realm object is no longer valid. More than one key asks which key
        // to edit, one key opens the editor directly, and zero keys does nothing.
        if (!keys.isValid) return
        when {
            keys.keys!!.size > 1 -> showSelectDialog(keys)
            keys.keys!!.size == 1 -> showEditPopup(keys.keys!!.first()!!)
        }
    }

    private fun showEditPopup(key: Key) {
        // The input is prefilled with the current comment, and the false flag means an empty entry
        // cannot be sent. Sending passes the key id and text to the service and opens a progress
        // dialog, which COMMENT_EDITED or ERROR_EDIT_COMMENT closes.
        MaterialDialog.Builder(requireContext())
                .title(R.string.new_comment)
                .content(Utils.format(context, R.string.info_key_header_number_format, key.number))
                .inputType(InputType.TYPE_CLASS_TEXT or
                        InputType.TYPE_TEXT_VARIATION_PERSON_NAME)
                .positiveText(R.string.send)
                .negativeText(R.string.cancel)
                .input(getString(R.string.key_comment), key.comment, false) { dialog, input ->
                    val serviceIntent = Utils.newServiceIntent(context, "dev.zero.io_package.Const.Service.ACTION_EDIT_COMMENT")
                    serviceIntent.putExtra("KEY_ID", key.id)
                    serviceIntent.putExtra("KEY_TEXT", input.toString())
                    mainActivity.startService(serviceIntent)
                    DialogManager.Instance.showProgressDialog(context)
                }
                .show()
    }

    private fun showSelectDialog(keys: ContractsKeys) {
        val keysList = ArrayList<String>()
        // The keys are copied into a list in the same order as the labels, so the chosen index
        // maps to the matching Key.
        val keysListR = ArrayList(keys.keys)
        for (key in keysListR) {
            keysList.add(key.number)
        }
        MaterialDialog.Builder(requireContext())
                .title(R.string.select_key_for_edit)
                .items(keysList)
                .itemsCallbackSingleChoice(-1) { _, _, which, _ ->
                    showEditPopup(keysListR[which])
                    true
                }
                .positiveText(R.string.choose)
                .negativeText(R.string.cancel)
                .show()
    }

    companion object {

        private val TAG = KeysFragment::class.java.simpleName

        @JvmStatic
        fun newInstance(number: Long, isShowBackArrow: Boolean): KeysFragment {
            val fragment = KeysFragment()
            val args = Bundle()
            args.putLong("KEY_NUMBER", number)
            args.putBoolean("IS_SHOW_BACK_ARROW", isShowBackArrow)
            fragment.arguments = args
            return fragment
        }
    }
}

/*
 * Shows the user's contracts from local Realm storage in a pull-to-refresh list and routes the
 * results of the contract view model into dialogs, refresh-indicator changes and activity calls.
 * onCreate makes the view model a lifecycle observer and subscribes to its vmState stream.
 * onViewCreated builds the adapter once and asks for user data, both on first display and on every
 * pull-to-refresh. Adapter callbacks for navigation and apartment-alias changes open confirmation
 * dialogs that call view-model methods. Their outcomes come back as states through the same
 * observer. The adapter listeners are attached only between onResume and onStop.
 */
package ru.dordedor.domofon.prodomofon.ui.fragments.contracts

import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.fragment.app.Fragment
import androidx.fragment.app.viewModels
import androidx.recyclerview.widget.LinearLayoutManager

import com.afollestad.materialdialogs.MaterialDialog

import dev.zero.application.RealmHelper
import dev.zero.application.Utils
import dev.zero.application.logcollector.LogCollector
import dev.zero.application.network.models.AptRanges
import dev.zero.application.network.models.Contract
import dev.zero.application.network.models.User
import dev.zero.io.DialogManager
import dev.zero.io.FabHider
import dev.zero.sippanel.NotificationHelper

import ru.dordedor.domofon.prodomofon.R
import ru.dordedor.domofon.prodomofon.databinding.ContractsListFragmetBinding
import ru.dordedor.domofon.prodomofon.ui.fragments.additional.AbstractFragment
import ru.dordedor.domofon.prodomofon.ui.viewmodel.ErrorState
import ru.dordedor.domofon.prodomofon.ui.viewmodel.ListProgressState
import ru.dordedor.domofon.prodomofon.ui.viewmodel.LoginError
import ru.dordedor.domofon.prodomofon.ui.viewmodel.SuccessState
import ru.dordedor.domofon.prodomofon.ui.viewmodel.DialogProgressState
import ru.dordedor.domofon.prodomofon.ui.viewmodel.ViewModelState

class ContractsListFragment : AbstractFragment(), ContractsAdapter.OnReplaceListener, ContractsAdapter.OnChangeAliasListener {
    /**
     * Kept across view re-creation, so the adapter and its Realm-backed contract list are built
     * only once per fragment instance.
     */
    private var listAdapter: ContractsAdapter<Contract>? = null

    private var _binding: ContractsListFragmetBinding? = null
    /**
     * Valid only between onCreateView and onDestroyView; any access outside that window throws on
     * the !! operator.
     */
    private val binding get() = _binding!!
    /**
     * Scoped to this fragment, so the same view model survives view re-creation while the fragment
     * lives.
     */
    private val contractListVM by viewModels<ContractListVM>()

    // ---------------------------------------------
    // Lifecycle methods
    // ---------------------------------------------
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        fragmentId = R.id.nav_contracts
        // Registering the view model as a lifecycle observer lets it react to this fragment's
        // lifecycle events without being called from each callback.
        lifecycle.addObserver(contractListVM)

        // Observed against the fragment's lifecycle, and each state subtype is handled in exactly
        // one branch below.
        contractListVM.vmState.observe(this, { state: ViewModelState ->
            when (state) {
                is ContractListVM.UpdateDrawerRequest -> {
                    Utils.p("ContractsListFragment", "UpdateDrawerRequest")
                    mainActivity.updateDrawerItemsVisibility()
                    mainActivity.expandFirst()
                    mainActivity.invalidateOptionsMenu()
                }
                is SuccessState<*> -> {
                    // The cast assumes that every SuccessState reaching this fragment carries a
                    // User; any other payload throws ClassCastException.
                    val payload = state.result as User
                    Utils.p("ContractsListFragment", "user.isVideo\u0421allEnabled: " + payload.isVideoСallEnabled)
                    // Если включены входящие звонки в профиле, то проверим настройку в системе
                    val areNotificationEnabled = NotificationHelper.areNotificationEnabled(requireContext())
                    Utils.p("ContractsListFragment", "areNotificationEnabled: $areNotificationEnabled")
                    // The explanation dialog appears only when both conditions hold. For example,
                    // video calls enabled with notifications off shows it, while video calls
                    // disabled shows nothing, whatever the notification setting is.
                    if (payload.isVideoСallEnabled) {
                        if (!areNotificationEnabled) {
                            showVideoCallNotificationExplanationDialog()
                        }
                    }
                }
                is DialogProgressState -> {
                    if (state.inProgress) {
                        DialogManager.Instance.showProgressDialog(context)
                    } else {
                        DialogManager.Instance.hide()
                    }
                }
                is ListProgressState -> {
                    LogCollector.write("~~~ CONTRACTS_PROGRESS", "ListProgressState # " + state.inProgress)
                    if (state.inProgress) {
                        // The list-level indicator is the swipe-refresh spinner, kept separate
                        // from the modal progress dialog driven by DialogProgressState.
                        binding.contractRefreshLayout.isRefreshing = true
                    } else {
                        binding.contractRefreshLayout.isRefreshing = false
                        // When loading ends, the activity gets a chance to fill its drawer if it
                        // is still empty.
                        mainActivity.updateDrawerDataIfEmpty()
                    }
                }
                is ErrorState -> {
                    Log.e("CATCH_ERROR", "ErrorState")
                    // An error may arrive while either kind of progress is showing, so both the
                    // spinner and the progress dialog are cleared before it is handled.
                    binding.contractRefreshLayout.isRefreshing = false
                    DialogManager.Instance.hide()
                    val error = state.error
                    if (error is LoginError) { // проверка на экземплер критичной ошибки логина
                        Log.e("CATCH_ERROR", "LoginError try send AUTH event")
                        // A login error logs the user out instead of showing a dialog.
                        mainActivity.logoutUser()
                    } else {
                        // The text message is preferred when present; otherwise the resource-id
                        // form of the error is shown.
                        if (error.hasMessage())
                            DialogManager.Instance.showErrorDialog(context,
                                    2132017372,
                                    error.errorMessage
                            ) { dialog, which -> }
                        else
                            DialogManager.Instance.showErrorDialog(context,
                                    2132017372,
                                    error.errorRes
                            ) { dialog, which -> }
                    }
                }
                is ContractListVM.SuccessLoadAliases -> {
                    // This closes the progress dialog left open while ranges were loading, then
                    // offers the alias choices built from those ranges.
                    DialogManager.Instance.hide()
                    showChangeAliasDialog(state.aptRanges)
                }
                is ContractListVM.SuccessResetAlias -> {
                    DialogManager.Instance.hide()
                    DialogManager.Instance.showAlert(
                            context,
                            2132017742,
                            2132017743
                    )
                }
                is ContractListVM.SuccessChangeAlias -> {
                    DialogManager.Instance.hide()
                    DialogManager.Instance.showAlert(
                            context,
                            2132017742,
                            2132017741
                    )
                }
                is ContractListVM.PermissionsRequest -> {
                    Utils.p("ContractListVM", "onCreate() # PermissionsRequest")
                    binding.contractRefreshLayout.isRefreshing = false
                    DialogManager.Instance.hide()
                    // The permission request is posted to the activity's UI thread.
                    mainActivity.runOnUiThread {
                        mainActivity.requestMicrophonePermissions()
                    }
                }
            }
        })
    }

    override fun onCreateView(
            inflater: LayoutInflater, container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View? {
        _binding = ContractsListFragmetBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        Utils.p("ContractsListFragment", "onViewCreated()")

        // Setup refresh listener which triggers new data loading
        binding.contractRefreshLayout.apply {
            setColorSchemeColors(Utils.getColor(context, 2131099712))
            setOnRefreshListener {
                Utils.p("ContractsListFragment", "setOnRefreshListener call")
                // Pull-to-refresh uses the same load path as the initial request in onViewCreated.
                updateData()
            }
        }

        // The adapter is created only when none exists, so a re-created view reuses the existing
        // adapter instead of querying Realm again.
        if (listAdapter == null) {
            val contractList = RealmHelper.getContracts(context)
            listAdapter = ContractsAdapter(this, contractList, true)
        }

        // Setup recycleView with its adapter
        binding.recyclerView.apply {
            layoutManager = LinearLayoutManager(context)
            adapter = listAdapter
        }

        // Start loading data
        updateData()
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // The FAB setup needs the activity's FAB and this fragment's RecyclerView, so it runs once
        // both exist.
        setUpFloatingButton()
    }

    override fun onStart() {
        super.onStart()
        setUpToolbar()
    }

    override fun onResume() {
        super.onResume()
        Utils.p("ContractsListFragment", "OnResume()")
        // Listeners are re-attached on every resume because onStop clears them, so adapter
        // callbacks reach this fragment only while it is started and resumed.
        listAdapter?.setOnReplaceListener(this)
        listAdapter?.setOnChangeAliasListener(this)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Dropping the binding releases the view hierarchy while the fragment itself may live on.
        _binding = null

    }

    override fun onReplace(targetFragment: Fragment) {
        // The FAB is hidden before navigating because this fragment owns its current setup.
        mainActivity.hideFab()
        mainActivity.replaceFragmentAndAnimHamburger(targetFragment)
    }

    override fun onReplace(targetFragment: Fragment, contractId: String) {
        mainActivity.hideFab()
        mainActivity.replaceFragmentAndAnimHamburger(targetFragment, contractId)
    }

    /**
     * The result arrives asynchronously as vmState updates, not as a return value.
     */
    private fun updateData() {
        contractListVM.getUserData()
    }

    override fun onStop() {
        super.onStop()
        listAdapter?.setOnReplaceListener(null)
        listAdapter?.setOnChangeAliasListener(null)
    }

    fun setUpToolbar() {
        mainActivity.setTitle(2132017236)
        mainActivity.setSubTitle(null)
    }

    fun setUpFloatingButton() {
        // This requires that the activity has already created its FAB; the !! throws otherwise.
        mainActivity.fab!!.show()
        // Ties FAB visibility to scrolling of this list.
        FabHider.bindWithRecyclerView(binding.recyclerView, mainActivity.fab, FabHider.AnimationType.TRANSITION)
        mainActivity.setupFabParams()
        FabHider.showWithTransition(mainActivity.fab)
        mainActivity.setListenerToFab {
            Utils.openUri(context, "https://intercom.example/add-contract.html")
        }
    }

    override fun onResetAlias(contractId: String, alias: Int) { // From adapter
        // The reset goes through a confirmation dialog first, and the view model is called only on
        // the positive button.
        showResetNumberInfoDialog(contractId, alias)
    }

    override fun onChangeAlias(contractId: String) {
        showChangeNumberInfoDialog(contractId)
    }

    /**
     * The first step of an alias change: on confirmation the view model loads ranges, which come
     * back as SuccessLoadAliases and open showChangeAliasDialog.
     */
    private fun showChangeNumberInfoDialog(contractId: String) {
        DialogManager.Instance.showAlert(context,
                2132017395,
                2132017274
        ) { dialog, which ->
            dialog.dismiss()
            contractListVM.getRangesForContract(contractId)
        }
    }

    /**
     * With null ranges, nothing is shown.
     */
    private fun showChangeAliasDialog(ranges: AptRanges?) {
        if (ranges != null) {
            // Inclusive ranges are flattened into one list whose index matches the dialog
            // position. For example, ranges 1..3 and 10..11 give items 1, 2, 3, 10, 11, so which =
            // 3 selects alias 10. A range with start greater than end adds nothing.
            val items: MutableList<Int> = ArrayList()
            for (range in ranges.ranges) {
                Utils.p("ContractsListFragment", "Range Start=" + range.start + " End=" + range.end)
                for (i in range.start..range.end) {
                    items.add(i)
                }
            }
            // The preselection of -1 starts the list with nothing checked.
            MaterialDialog.Builder(mainActivity)
                    .title(2132017272)
                    .items(items)
                    .itemsCallbackSingleChoice(-1) { dialog, itemView, which, text ->
                        Utils.p("ContractsListFragment", "onSelection which=$which text=$text")
                       // A which of -1 means no item was selected, so a toast is shown instead of
                       // calling the view model.
                       if (which >= 0) {
                           // The contract id is taken from the ranges object, not from the adapter
                           // callback.
                           val contractId = ranges.id
                           contractListVM.newAliasForContract(contractId, items[which])
                       } else Utils.showToast(context, 2132017609)
                        false
                    }
                    .positiveText(2132017700)
                    .negativeText(2132017269)
                    .build()
                    .show()
        }
    }

    /**
     * The contract id and alias are captured by the positive-button lambda and passed to the view
     * model unchanged.
     */
    private fun showResetNumberInfoDialog(contractId: String, alias: Int) {
        MaterialDialog.Builder(mainActivity)
                .title(2132017237)
                .content(2132017680)
                .positiveText(2132017312)
                .negativeText(2132017269)
                .onPositive { dialog, which ->
                     contractListVM.resetAliasForContract(contractId, alias)
                }
                .build()
                .show()
    }

    private fun showVideoCallNotificationExplanationDialog() {
        // The positive button leads to the system notification settings, where the user can enable
        // incoming calls.
        MaterialDialog.Builder(mainActivity)
                .title("Входящие звонки")
                .content("Для получения звонков с панели необходимо разрешить приложению получать уведомления." +
                        " Для этого включите в настройках \"Входящие звонки\".")
                .positiveText("Включить")
                .negativeText(2132017269)
                .onPositive { dialog, which ->
                    openNotificationSettings()
                }
                .build()
                .show()
    }

    private fun openNotificationSettings() {
        // From Android 8 on, notifications are controlled per channel, so the intent opens this
        // app's settings for the channel id supplied by NotificationHelper.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) { // for Android 8 and above
            val intent = Intent()
            intent.action = "android.settings.APP_NOTIFICATION_SETTINGS"
            intent.putExtra("android.provider.extra.APP_PACKAGE", requireActivity().packageName)
            intent.putExtra("android.provider.extra.CHANNEL_ID", NotificationHelper.getChannelID())
            startActivity(intent)
        } else { // for older Android versions
            val intent = Intent()
            // Older versions lack the per-app notification screen, so the app's details page is
            // opened instead, addressed by a package: URI.
            intent.action = "android.settings.APPLICATION_DETAILS_SETTINGS"
            intent.data = Uri.parse("package:" + requireActivity().packageName)
            startActivity(intent)
        }
    }

    companion object
}

/*
 * Connects MainActivity to ContractListVM and to the contract screens. observeData sends each
 * view-model state to drawer updates, progress and error dialogs, alias result alerts or a
 * microphone permission request. showMenu builds a per-contract popup whose items open fragments
 * or start the alias dialogs. The change-alias flow makes a round trip through the view model:
 * confirming asks getRangesForContract, the SuccessLoadAliases state that follows opens the number
 * picker, and picking a number calls newAliasForContract. open chooses between the video archive
 * screen for a single camera panel and the panel list fragment otherwise.
 */
package ru.dordedor.domofon.prodomofon.util

import android.content.Intent
import android.net.Uri
import android.os.Build
import android.provider.Settings
import android.util.Log
import android.view.Gravity
import android.view.MenuItem
import android.view.View

import androidx.appcompat.widget.PopupMenu
import androidx.lifecycle.Observer

import com.afollestad.materialdialogs.DialogAction
import com.afollestad.materialdialogs.MaterialDialog

import dev.zero.application.RealmHelper
import dev.zero.application.Utils
import dev.zero.application.Utils.p
import dev.zero.application.Utils.showToast
import dev.zero.application.logcollector.LogCollector
import dev.zero.application.network.models.AptRanges
import dev.zero.application.network.models.Contract
import dev.zero.application.network.models.ContractVideoPanelData
import dev.zero.application.network.models.User
import dev.zero.io.DialogManager
import dev.zero.sippanel.NotificationHelper

import ru.dordedor.domofon.prodomofon.R
import ru.dordedor.domofon.prodomofon.ui.activity.MainActivity
import ru.dordedor.domofon.prodomofon.ui.fragments.contracts.ContractListVM
import ru.dordedor.domofon.prodomofon.ui.fragments.headset.HeadsetRootFragment
import ru.dordedor.domofon.prodomofon.ui.fragments.keys.KeysInfoFragment
import ru.dordedor.domofon.prodomofon.ui.fragments.phones.PhonesFragmentKT
import ru.dordedor.domofon.prodomofon.ui.fragments.requests.RequestsFragment
import ru.dordedor.domofon.prodomofon.ui.fragments.videoarchive.VideoArchiveActivity
import ru.dordedor.domofon.prodomofon.ui.fragments.videopanellist.VideoPanelItemFragment
import ru.dordedor.domofon.prodomofon.ui.viewmodel.DialogProgressState
import ru.dordedor.domofon.prodomofon.ui.viewmodel.ErrorState
import ru.dordedor.domofon.prodomofon.ui.viewmodel.ListProgressState
import ru.dordedor.domofon.prodomofon.ui.viewmodel.LoginError
import ru.dordedor.domofon.prodomofon.ui.viewmodel.SuccessState

/**
 * Each call registers a new observer tied to mainActivity's lifecycle, so calling it twice for one
 * activity would handle every state twice; states that match no branch are ignored.
 */
fun observeData(mainActivity: MainActivity) {
    mainActivity.contractListVM.vmState.observe(mainActivity, Observer { state ->
        when (state) {
            is ContractListVM.UpdateDrawerRequest -> {
                p(TAG, "UpdateDrawerRequest")
                // Drawer item visibility and the options menu are refreshed together;
                // invalidateOptionsMenu makes the activity rebuild its menu.
                mainActivity.updateDrawerItemsVisibility()
                mainActivity.invalidateOptionsMenu()
            }
            is SuccessState<*> -> {
                // The cast requires every SuccessState on this stream to carry a User; any other
                // result type throws ClassCastException here.
                val user = state.result as User
                p(TAG, "user.isVideoСallEnabled: ${user.isVideoСallEnabled}")
                val areNotificationEnabled = NotificationHelper.areNotificationEnabled(mainActivity)
                p(TAG, "areNotificationEnabled: $areNotificationEnabled")
                // The explanation dialog appears only when video calls are enabled and
                // notifications are off, so a user without video calls is never prompted.
                if (user.isVideoСallEnabled
                    && !NotificationHelper.areNotificationEnabled(mainActivity)
                ) {
                    showVideoCallNotificationExplanationDialog(mainActivity)
                }
            }
            is DialogProgressState -> {
                // The progress dialog is shared through DialogManager.Instance, which is why the
                // error, alias and permission branches below call hide() before showing anything
                // else.
                if (state.inProgress) DialogManager.Instance.showProgressDialog(mainActivity)
                else DialogManager.Instance.hide()
            }
            is ListProgressState -> {
                LogCollector.write("~~~ CONTRACTS_PROGRESS", "ListProgressState # " + state.inProgress)
                // The drawer data is refreshed only once list loading has finished, that is when
                // inProgress is false.
                if (!state.inProgress) {
                    mainActivity.updateDrawerDataIfEmpty()
                }
            }
            is ErrorState -> {
                Log.e("CATCH_ERROR", "ErrorState")
                DialogManager.Instance.hide()
                // A LoginError ends the session through logoutUser instead of showing a dialog.
                // Every other error shows its text message when it has one, and otherwise the
                // string resource errorRes.
                if (state.error is LoginError) {
                    Log.e("CATCH_ERROR", "LoginError try send AUTH event")
                    mainActivity.logoutUser()
                } else {
                    val error = state.error
                    if (error.hasMessage()) {
                        // The empty callback means closing the error dialog triggers nothing
                        // further.
                        DialogManager.Instance.showErrorDialog(
                            mainActivity,
                            R.string.error,
                            error.errorMessage
                        ) { _, _ -> }
                    } else {
                        DialogManager.Instance.showErrorDialog(
                            mainActivity,
                            R.string.error,
                            error.errorRes
                        ) { _, _ -> }
                    }
                }
            }

            is ContractListVM.SuccessLoadAliases -> {
                DialogManager.Instance.hide()
                // The progress dialog is hidden first, so it does not stay over the number picker.
                showChangeAliasDialog(state.aptRanges, mainActivity)
            }

            is ContractListVM.SuccessResetAlias -> {
                DialogManager.Instance.hide()
                DialogManager.Instance.showAlert(
                    mainActivity,
                    R.string.success,
                    R.string.success_reset_alias
                )
            }

            is ContractListVM.SuccessChangeAlias -> {
                DialogManager.Instance.hide()
                DialogManager.Instance.showAlert(
                    mainActivity,
                    R.string.success,
                    R.string.success_change_alias
                )
            }

            is ContractListVM.PermissionsRequest -> {
                p("ContractListVM", "onCreate() # PermissionsRequest")
                DialogManager.Instance.hide()
                mainActivity.runOnUiThread {
                    mainActivity.requestMicrophonePermissions()
                }
            }
        }
    })
}

/**
 * Does nothing when contract is null or isValid is false. The fields are copied into locals first,
 * so the click listener uses these copies and never reads contract again.
 */
fun showMenu(contract: Contract?, mainActivity: MainActivity, view: View) {
    if (contract != null && contract.isValid) {
        val id = contract.id
        val number = contract.number
        val sipAllowed = contract.isSipAllowed
        val sipDevice = contract.isSipDevice
        val flat = contract.flat
        val menu = PopupMenu(mainActivity, view, Gravity.END)
        menu.inflate(R.menu.pop_up_contract)

        // Force the popup to show item icons
        try {
            // PopupMenu does not show item icons by default. Reflection finds its private mPopup
            // helper and calls setForceShowIcon(true) on it. Any failure is only printed, and the
            // menu still shows, without icons.
            for (field in PopupMenu::class.java.declaredFields) {
                if ("mPopup" == field.name) {
                    field.isAccessible = true
                    val menuPopupHelper = field.get(menu)
                    val classPopupHelper =
                        Class.forName(menuPopupHelper.javaClass.name)
                    val setForceIcons = classPopupHelper.getMethod(
                        "setForceShowIcon",
                        Boolean::class.javaPrimitiveType
                    )
                    setForceIcons.invoke(menuPopupHelper, true)
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }

        // The reset item is made visible only for a non-zero alias that differs from the flat;
        // alias 0 counts as no alias set.
        if (contract.alias != 0 && !contract.aliasMatchesFlat()) {
            menu.menu.findItem(R.id.action_reset_number).isVisible = true
        }

        // Every click, including ids matched by no branch, closes the navigation drawer and
        // returns true, marking the click as handled.
        menu.setOnMenuItemClickListener label@{ item: MenuItem ->
            when (item.itemId) {
                R.id.more_info -> {
                    val newInstance =
                        KeysInfoFragment.newInstance(id)
                    mainActivity.hideFab()
                    mainActivity.replaceFragmentAndAnimHamburger(newInstance)
                }
                R.id.phones_numbers -> {
                    val newInstancePhones = PhonesFragmentKT.newInstance(number, sipAllowed, sipDevice, true)
                    mainActivity.hideFab()
                    mainActivity.replaceFragmentAndAnimHamburger(newInstancePhones)
                }
                R.id.requests -> {
                    val requestsFragment = RequestsFragment()
                    mainActivity.hideFab()
                    mainActivity.replaceFragmentAndAnimHamburger(requestsFragment)
                }
                R.id.usage -> {
                    val headsetRootFragment =
                        HeadsetRootFragment.newInstance(id)
                    mainActivity.hideFab()
                    mainActivity.replaceFragmentAndAnimHamburger(headsetRootFragment)
                }
                R.id.action_change_number -> {
                    showChangeNumberInfoDialog(id, mainActivity)
                }
                R.id.action_reset_number -> {
                    // The flat number is the value the alias is reset to; a flat such as "12a" has none.
                    flat.toIntOrNull()?.let { showResetNumberInfoDialog(id, it, mainActivity) }
                        ?: Utils.showToast(mainActivity, R.string.errors_something)
                }
            }
            mainActivity.closeNavigationDrawer()
            return@label true
        }
        menu.show()
    }
}

/**
 * The alert is dismissed before the ranges are requested, so it is closed before any dialog that
 * the request's states bring up.
 */
private fun showChangeNumberInfoDialog(contractId: String, activity: MainActivity) {
    DialogManager.Instance.showAlert(
        activity, R.string.change_to_empty_number, R.string
            .change_to_free_number_message_for_proff
    ) { dialog: MaterialDialog, _: DialogAction ->
        dialog.dismiss()
        activity.contractListVM.getRangesForContract(contractId)
    }
}

/**
 * A null ranges shows nothing. Ranges are inclusive and are flattened in order into one list:
 * ranges 10..12 and 20..21 give items 10, 11, 12, 20, 21, and choosing index 3 sends 20. A range
 * whose start is above its end adds nothing, and overlapping ranges list a number twice.
 */
private fun showChangeAliasDialog(ranges: AptRanges?, activity: MainActivity) {
    if (ranges != null) {
        val items: MutableList<Int> = mutableListOf()
        for (range in ranges.ranges) {
            p("SOME_TAG", "Range Start=" + range.start + " End=" + range.end)
            for (i in range.start..range.end) {
                items.add(i)
            }
        }
        MaterialDialog.Builder(activity)
            .title(R.string.alias_dialog_choose_title)
            .items(items)
            .itemsCallbackSingleChoice(-1) { _, _, which, text ->
                p("SOME_TAG", "onSelection which=$which text=$text")
                // which is an index into items, so items must keep the order shown in the dialog;
                // a negative index means nothing was chosen and only a toast is shown.
                if (which >= 0) {
                    activity.contractListVM.newAliasForContract(ranges.id, items[which])
                } else {
                    showToast(activity, R.string.alias_dialog_empty_error)
                }

                false
            }
            .positiveText(R.string.alias_dialog_apply)
            .negativeText(R.string.alias_dialog_cancel)
            .build().show()
    }
}


/**
 * i is the flat number parsed in showMenu. Confirming sends it with the contract id to
 * resetAliasForContract, whose SuccessResetAlias state then shows the success alert.
 */
private fun showResetNumberInfoDialog(
    contractId: String,
    i: Int,
    activity: MainActivity
) {
    MaterialDialog.Builder(activity)
        .title(R.string.home_alias_title)
        .content(R.string.home_alias_desc)
        .positiveText(R.string.alias_dialog_deactivate)
        .negativeText(R.string.alias_dialog_cancel)
        .onPositive { _, _ -> activity.contractListVM.resetAliasForContract(contractId, i) }
        .build().show()
}

/**
 * Cancel only closes the dialog, and nothing here records the refusal.
 */
private fun showVideoCallNotificationExplanationDialog(activity: MainActivity) {
    MaterialDialog.Builder(activity)
        .title("Входящие звонки")
        .content("Для получения звонков с панели необходимо разрешить приложению получать уведомления. Для этого включите в настройках \"Входящие звонки\".")
        .positiveText("Включить")
        .negativeText(R.string.alias_dialog_cancel)
        .onPositive { _, _ ->
            openNotificationSettings(activity)
        }
        .build().show()
}

private fun openNotificationSettings(activity: MainActivity) {
    // From API 26 notifications are set per channel, so the intent opens this app's channel from
    // NotificationHelper. Older versions fall back to the app details page, reached through a
    // package: URI.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
        val intent = Intent(Settings.ACTION_APP_NOTIFICATION_SETTINGS)
        intent.putExtra(Settings.EXTRA_APP_PACKAGE, activity.packageName)
        intent.putExtra(Settings.EXTRA_CHANNEL_ID, NotificationHelper.getChannelID())
        activity.startActivity(intent)
    } else {
        val intent = Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS)
        intent.data = Uri.parse("package:${activity.packageName}")
        activity.startActivity(intent)
    }
}

/**
 * A contract with exactly one camera panel goes straight to the archive activity. Zero or several
 * panels, or a null result from getVideoData, lead to the panel list fragment, which also requires
 * contract.isValid.
 */
fun open(mainActivity: MainActivity, contractId: String) {
    val contract = RealmHelper.getContractById(mainActivity, contractId)

    val data = getVideoData(contract)

    if (data?.size == 1) {
        val data = ContractVideoPanelData(
            data[0].deviceId,
            data[0].sip,
            data[0].panelField,
            data[0].panelName,
            data[0].contractId,
            contract.readableAddress,
            contract.number)
        mainActivity.startActivity(VideoArchiveActivity.newIntent(mainActivity, data))
    } else if (contract.isValid) {
        val videoItemFragment = VideoPanelItemFragment.newInstance(contract.id)
        mainActivity.hideFab()
        mainActivity.replaceFragmentAndAnimHamburger(videoItemFragment)
    }
}

// Collects camera panels of the contract; null when the Realm data is no longer valid
private fun getVideoData(contract: Contract): ArrayList<ContractVideoPanelData>? {
    // Only panels whose camera flag is true are collected, one entry per panel; null device or
    // panel lists add nothing. An IllegalStateException partway through is logged, and the entries
    // gathered so far are returned.
    val data: ArrayList<ContractVideoPanelData> = arrayListOf()

    try {
        val isValid = contract.devices.isValid
        if (!isValid) return null
        val devices = contract.devices

        devices?.forEach { device ->
            val isValid = device.panels?.isValid
            // Because forEach is inline, this return leaves getVideoData entirely and discards the
            // entries already found for earlier devices.
            if (!isValid!!) return null
            device.panels?.forEach { panel ->
                if (panel.camera!!) {
                    data.add(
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
        Utils.e(TAG, "Smt wrong with Contract object. $e")
    }
    return data
}

/**
 * Log tag shared by the functions in this file.
 */
private val TAG = "NavigationUtilTAG"

/*
 * Receives images shared from other apps and sends them to panels the user picks, through
 * ShareImageViewModel. onCreate builds and shows a dialog with a panel list, a progress bar and a
 * progress button. It then asks for image-read permission so the shared URIs can be copied into
 * the view model, and calls getPhones. The view model answers through two LiveData streams: one
 * carries the panel list and one carries the load state. Tapping the button checks permission
 * again, re-reads the intent and calls loadImage. The view model's selectedPanels, uri, uriList
 * and loadedCount are the state both sides share, and closing either dialog finishes the activity.
 */
package ru.dordedor.domofon.prodomofon.ui.activity

import android.annotation.SuppressLint
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.PowerManager
import android.view.LayoutInflater
import android.view.View
import android.widget.AbsListView
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.CheckedTextView
import android.widget.ListView
import android.widget.ProgressBar

import androidx.activity.viewModels
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity

import br.com.simplepass.loadingbutton.customViews.CircularProgressButton

import dev.zero.application.Utils.p
import dev.zero.application.Utils.showToast
import dev.zero.application.network.models.YandexDiskInfo

import kotlin.system.exitProcess

import ru.dordedor.domofon.prodomofon.R
import ru.dordedor.domofon.prodomofon.permission.Permission
import ru.dordedor.domofon.prodomofon.permission.PermissionManager
import ru.dordedor.domofon.prodomofon.ui.viewmodel.ShareImageViewModel

class ShareImageActivity : AppCompatActivity() {

    /**
     * The dialog views exist only after prepareMessageBox inflates the layout, so every use goes
     * through ?. and does nothing before that.
     */
    private var progressBar: ProgressBar? = null
    private var progressButton: CircularProgressButton? = null
    private var listView: ListView? = null
    private var boxBuilder: AlertDialog.Builder? = null
    /**
     * This holds the dialog that is actually shown; prepareMessageBox checks it so one activity
     * instance shows only one, and onDestroy dismisses it.
     */
    private var boxInstance: AlertDialog? = null
    private val viewModel: ShareImageViewModel by viewModels()
    private val permissionManager = PermissionManager.from(this)

    @SuppressLint("SetTextI18n")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // The dialog must exist before the observers fire, because both observers write into its
        // views.
        prepareMessageBox()
        requestStoragePermissionAndDisplayImage()

        // An empty panel list opens the no-panel dialog, and closing that dialog ends the
        // activity; otherwise the list fills the multiple-choice view and the progress bar is
        // hidden.
        viewModel.listOfYandexDiskInfo.observe(this, {
            p(TAG, "get listOfYandexDiskInfo in UI")
            it.let { list ->
                if (list.isEmpty()) {
                    showNoPanelDialog()
                } else {
                    setupListView(list)
                }
            }
        })

        // Success closes the activity, progress writes the count onto the button, and an error
        // takes the button out of its loading animation and shows the message; other states are
        // ignored.
        viewModel.viewModelState.observe(this, { state ->
            when (state) {
                is ShareImageViewModel.ImageLoadSuccess -> {
                    p(TAG, "ImageLoadSuccess() Photos were loaded!")
                    finish()
                }
                is ShareImageViewModel.UpdateLoadingProgress -> {
                    progressButton?.text = state.count.toString()
                }
                is ShareImageViewModel.ImageLoadError -> {
                    progressButton?.revertAnimation()
                    showToast(this, state.message)
                }
                else -> {
                }
            }
        })

        // This is called only after both observers are registered; its result arrives through
        // listOfYandexDiskInfo.
        viewModel.getPhones()
    }

    override fun onStop() {
        super.onStop()

        // Screen turned off: close the activity and end the process
        val powerMgr = this.getSystemService(Context.POWER_SERVICE) as PowerManager
        if (!powerMgr.isInteractive) {
            finish()
            // exitProcess halts the process at once, so the clearDisposable call in onDestroy may
            // never run on this path.
            exitProcess(0)
        }
    }

    override fun onDestroy() {
        // The dialog is dismissed before the activity's window goes away so that it does not
        // outlive it. Dismissing it also fires the dismiss listener that calls finish(), unless the
        // activity is only recreated for a configuration change.
        if (isChangingConfigurations) boxInstance?.setOnDismissListener(null)
        boxInstance?.dismiss()
        super.onDestroy()

        // A configuration change keeps the same view model, so its subscriptions are cleared only
        // when the activity is finishing for good.
        if (!isChangingConfigurations) {
            viewModel.clearDisposable()
        }
    }

    private fun displayImage() {
        p(TAG, "clip data: ${intent.clipData}")
        p(TAG, "action: ${intent.action}")
        p(TAG, "type: ${intent.type}")

        val intent = intent
        val action = intent.action
        val type = intent.type

        // Only MIME types containing image/ are handled; for a null or other type, and for actions
        // other than the two sends, the view model's URI fields stay as they were.
        type?.let {
            if (it.contains("image/")) {
                if (Intent.ACTION_SEND == action) {
                    // API 33 and later use the typed getParcelableExtra; older versions use the
                    // untyped one with a safe cast, so an extra that is not a Uri gives null.
                    val selectedImageUri: Uri? = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                        intent.getParcelableExtra(Intent.EXTRA_STREAM, Uri::class.java)
                    } else {
                        @Suppress("DEPRECATION")
                        intent.getParcelableExtra<android.os.Parcelable>(Intent.EXTRA_STREAM) as? Uri
                    }
                    viewModel.uri = selectedImageUri
                    p(TAG, "single URI: ${viewModel.uri}")

                } else if (Intent.ACTION_SEND_MULTIPLE == action) {

                    viewModel.uriList = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                        intent.getParcelableArrayListExtra(Intent.EXTRA_STREAM, Uri::class.java)
                    } else {
                        @Suppress("DEPRECATION")
                        intent.getParcelableArrayListExtra(Intent.EXTRA_STREAM)
                    }
                    p(TAG, "list of URIs ${viewModel.uriList}")

                    // For example, three shared images give 3, and a missing list gives 1; a
                    // single ACTION_SEND does not set loadedCount here.
                    viewModel.loadedCount = viewModel.uriList?.size ?: 1
                }
            }
        }
    }

    private fun prepareMessageBox() {
        // With a null root, the inflated layout becomes the dialog's whole content view.
        val adbLayout: View = LayoutInflater.from(this).inflate(R.layout.view_activity_share_image, null)
        boxBuilder = AlertDialog.Builder(this, R.style.AlertDialogTheme)
            .setView(adbLayout)

        listView = adbLayout.findViewById(R.id.listView_activity_share_image)
        progressBar = adbLayout.findViewById(R.id.progress_bar_activity_share_image)
        progressButton = adbLayout.findViewById(R.id.progress_button_activity_share_image)

        progressButton?.apply {
            setOnClickListener { view ->
                requestStoragePermission()
                (view as CircularProgressButton).startAnimation()
            }
        }

        // Any dismissal of this dialog, whether by back, an outside touch or onDestroy, ends the
        // activity.
        boxBuilder?.setOnDismissListener {
            finish()
        }

        if (boxInstance == null) {
            boxInstance = boxBuilder?.show()
        }
    }

    private fun setupListView(listYaDiskInfo: List<YandexDiskInfo>) {
        progressBar?.visibility = View.GONE

        // Each row reads panelName followed by yaFolder in parentheses; row positions match
        // indices in listYaDiskInfo, which the click handler relies on.
        val myAdapter = ArrayAdapter(
            this,
            android.R.layout.simple_list_item_multiple_choice,
            listYaDiskInfo.map { "${it.panelName}(${it.yaFolder})" }
        )

        listView?.apply {
            adapter = myAdapter
            choiceMode = AbsListView.CHOICE_MODE_MULTIPLE

            onItemClickListener = AdapterView.OnItemClickListener { _, view, position, _ ->
                p(TAG, "position: $position")

                // In multiple-choice mode the list toggles the row before calling this listener,
                // so isChecked is already the new state; checking adds the panel and unchecking
                // removes the matching one.
                if ((view as CheckedTextView).isChecked) {
                    viewModel.selectedPanels.add(listYaDiskInfo[position])
                } else {
                    viewModel.selectedPanels.remove(listYaDiskInfo[position])
                }
                p(TAG, "selected panels after: ${viewModel.selectedPanels}")
            }
        }
    }

    private fun requestStoragePermissionAndDisplayImage() {
        p(TAG, "request storage permission")

        // The permission depends on the API level: READ_MEDIA_IMAGES from API 33, and
        // READ_EXTERNAL_STORAGE before that. A grant here only reads the intent, and a denial only
        // shows a toast while the dialog stays open.
        permissionManager.request(
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) Permission.ReadMediaImages
            else Permission.ReadExternalStorage
        ).rationale(getString(R.string.allowFilesReading))
        .checkPermission {allGranted ->
            if (allGranted) {
                displayImage()
            } else {
                showToast(this@ShareImageActivity, getString(R.string.permission_not_granted))
            }
        }
    }

    @SuppressLint("SetTextI18n")
    private fun requestStoragePermission() {
        p(TAG, "request storage permission")

        permissionManager.request(
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) Permission.ReadMediaImages
            else Permission.ReadExternalStorage
        ).rationale(getString(R.string.allowFilesReading))
        .checkPermission {allGranted ->
            if (allGranted) {
                // displayImage runs again, so the URIs are read even if the first request at
                // startup was denied and this one is granted.
                displayImage()
                viewModel.loadImage()
                // The button shows how many images will be sent: the list size, or 1 for a single
                // image; for example, four shared images show 4 until UpdateLoadingProgress
                // overwrites it.
                progressButton?.text = if (viewModel.uriList.isNullOrEmpty()) "1" else viewModel.uriList!!.size.toString()
            } else {
                showToast(this@ShareImageActivity, getString(R.string.permission_not_granted))
            }
        }
    }

    private fun showNoPanelDialog() {
        // This is a separate dialog shown above the main one; closing it by OK, back or an outside
        // touch ends the activity.
        AlertDialog.Builder(this).create().let {
            it.setTitle(getString(R.string.info_message_title))
            it.setMessage(getString(R.string.share_image_no_panel_exists_msg))
            it.setCancelable(true)
            it.setButton(DialogInterface.BUTTON_POSITIVE, getString(R.string.ok)) { dialog: DialogInterface, _: Int ->
                dialog.dismiss()
            }
            it.setOnDismissListener {
                finish()
            }
            it.show()
        }
    }

    companion object {
        private const val TAG = "ShareImageActivityTag"
    }
}

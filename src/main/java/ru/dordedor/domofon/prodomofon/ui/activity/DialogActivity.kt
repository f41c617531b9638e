/*
 * Presents an alert dialog of panels from the view model, lets the user tap one to request an
 * open, and shows the view model's outcome in the dialog's message and payment text views.
 * onCreate builds the dialog before anything else, sends a logged-out user to LoginActivity, then
 * observes openDoorState and asks for contracts and panels. A PanelListState shows the dialog and
 * fills its grid, while an EmptyListState hands straight off to MainActivity. The dialog lives in
 * boxInstance, is shown at most once, and finishes the activity whenever it is dismissed.
 */
package ru.dordedor.domofon.prodomofon.ui.activity

import android.annotation.SuppressLint
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.os.PowerManager
import android.view.LayoutInflater
import android.view.View
import android.view.animation.AccelerateDecelerateInterpolator
import android.view.animation.AlphaAnimation
import android.view.animation.Animation
import android.widget.CheckBox
import android.widget.TextView

import androidx.activity.viewModels
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.AppCompatButton
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import dev.zero.application.Config
import dev.zero.application.Utils
import dev.zero.application.logcollector.LogCollector
import dev.zero.application.opendoor.opendoordialog.OpenDoorSpaceItemDecoration

import kotlin.system.exitProcess

import ru.dordedor.domofon.prodomofon.R
import ru.dordedor.domofon.prodomofon.ui.adapter.opendoordialog.OpenDoorAdapter
import ru.dordedor.domofon.prodomofon.ui.viewmodel.OpenDoorDialogViewModel
import ru.dordedor.domofon.prodomofon.ui.viewmodel.OpenDoorDialogViewModel.EmptyListState
import ru.dordedor.domofon.prodomofon.ui.viewmodel.OpenDoorDialogViewModel.ErrorState
import ru.dordedor.domofon.prodomofon.ui.viewmodel.OpenDoorDialogViewModel.OpenState
import ru.dordedor.domofon.prodomofon.ui.viewmodel.OpenDoorDialogViewModel.Panel
import ru.dordedor.domofon.prodomofon.ui.viewmodel.OpenDoorDialogViewModel.PanelListState
import ru.dordedor.domofon.prodomofon.ui.viewmodel.OpenDoorDialogViewModel.PaymentErrorState

class DialogActivity : AppCompatActivity() {
    private val viewModel: OpenDoorDialogViewModel by viewModels()

    /**
     * The builder is kept so that a later state can show the dialog. boxInstance stays null until
     * the first show and acts as the guard against showing a second copy.
     */
    private var boxBuilder: AlertDialog.Builder? = null
    private var boxInstance: AlertDialog? = null

    /**
     * These views belong to the inflated dialog layout and are assigned in prepareMessageBox,
     * which is why every use goes through ?.
     */
    private var messageTextView: TextView? = null
    private var paymentTextView: TextView? = null

    private var openDoorAdapter: OpenDoorAdapter? = null

    private var recyclerView: RecyclerView? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        LogCollector.write("~~~ ON_LAUNCH_APP", "DialogActivity onCreate()")

        // This must run before the observer is attached, because every state branch writes to the
        // dialog views and builder created here.
        prepareMessageBox()

        LogCollector.write("~~~ ON_LAUNCH_APP", "isLoggedIn: ${Config.isLoggedIn()}")
        if (!Config.isLoggedIn()) {
            startActivity(Intent(this, LoginActivity::class.java))
            finish()
        }

        viewModel.openDoorState.observe(this) { state ->
            when (state) {
                is OpenState -> {
                    LogCollector.write("~~~ ON_LAUNCH_APP", "state: OpenState")
                    // With the never-ask-again option on, a successful open closes the screen
                    // after 1600 ms. Otherwise the dialog stays open showing the green message.
                    if (Config.isCloseOpenDoorForm()) {
                        val handler = Handler(Looper.getMainLooper())
                        handler.postDelayed({ finish() }, 1600)
                    }

                    messageTextView?.apply {
                        visibility = View.VISIBLE
                        setTextColor(ContextCompat.getColor(applicationContext, R.color.green_600))
                        text = state.message
                    }
                    paymentTextView?.visibility = View.GONE
                }

                is ErrorState -> {
                    LogCollector.write("~~~ ON_LAUNCH_APP", "state: ErrorState")
                    // An error can arrive before any panel list, so the dialog is shown here if it
                    // is not already up. Without that, the error text would sit in a view nobody
                    // sees.
                    if (boxInstance == null) boxInstance = boxBuilder?.show()
                    messageTextView?.apply {
                        visibility = View.VISIBLE
                        setTextColor(ContextCompat.getColor(applicationContext, R.color.pink_300))
                        text = state.message
                    }
                    paymentTextView?.visibility = View.GONE

                }

                is PaymentErrorState -> {
                    LogCollector.write("~~~ ON_LAUNCH_APP", "state: PaymentErrorState")
                    messageTextView?.apply {
                        visibility = View.VISIBLE
                        setTextColor(ContextCompat.getColor(applicationContext, R.color.pink_300))
                        text = state.message
                    }

                    // The listener is replaced on each payment error, so a tap always opens the
                    // URL from the latest state.
                    paymentTextView?.apply {
                        visibility = View.VISIBLE
                        setOnClickListener {
                            Utils.openUri(context, state.paymentUrl)
                        }
                    }
                }

                is EmptyListState -> {
                    LogCollector.write("~~~ ON_LAUNCH_APP", "state: EmptyListState")

                    // With nothing to choose from, the dialog is skipped and MainActivity opens
                    // instead.
                    startMainActivity()
                }

                is PanelListState -> {
                    LogCollector.write("~~~ ON_LAUNCH_APP", "state: PanelListState")
                    Utils.p("DialogActivity_TAG", "panel list size: ${state.list.size}")
                    showMessageBox(state.list)
                }
            }
        }

        // Both calls only start loading, and their results come back through the observer above.
        viewModel.getContracts()
        viewModel.getPanels()
    }

    override fun onStop() {
        super.onStop()
        LogCollector.write("~~~ ON_LAUNCH_APP", "DialogActivity onStop()")
        // If the screen is off when the activity stops, it finishes and then exitProcess(0) ends
        // the whole app process, not only this screen.
        val pm = getSystemService(POWER_SERVICE) as PowerManager
        if (!pm.isInteractive) {
            finish()
            exitProcess(0)
        }
    }

    override fun onDestroy() {
        LogCollector.write("~~~ ON_LAUNCH_APP", "DialogActivity onDestroy()")
        // Dismissing before super.onDestroy keeps the dialog from outliving the activity's window.
        // The dismiss listener's finish() is then a no-op on an already finishing activity.
        boxInstance?.dismiss()
        super.onDestroy()
        viewModel.onDestroy()
    }

    /**
     * The layout is inflated with a null root because an AlertDialog supplies its own parent. That
     * is the lint warning being suppressed.
     */
    @SuppressLint("InflateParams")
    private fun prepareMessageBox() {
        val dialogView =
                LayoutInflater.from(this).inflate(R.layout.open_door_user_requested_dialog, null)
        boxBuilder = AlertDialog
                .Builder(this, R.style.AlertDialog)
                .setView(dialogView)

        val yesButton: AppCompatButton = dialogView.findViewById(R.id.button_yes)
        val noButton: AppCompatButton = dialogView.findViewById(R.id.button_no)
        val neverAskAgainCheckBox = dialogView.findViewById<CheckBox>(R.id.never_ask_again)

        messageTextView = dialogView.findViewById(R.id.open_door_message)
        paymentTextView = dialogView.findViewById(R.id.open_door_payment)
        recyclerView = dialogView.findViewById(R.id.open_door_rv)

        // The checkbox starts from the saved preference, and every toggle is written back at once.
        // This is the same flag the OpenState branch reads.
        neverAskAgainCheckBox.isChecked = Config.isCloseOpenDoorForm()
        neverAskAgainCheckBox.setOnCheckedChangeListener { _, isChecked ->
            Config.isCloseOpenDoorForm((isChecked))
        }

        // Every dismissal ends the activity, including dismissals caused by the yes and no
        // buttons.
        boxBuilder?.setOnDismissListener {
            finish()
        }

        // Dismissing already triggers finish() through the listener. startMainActivity is still
        // called afterwards, because it launches MainActivity before finishing.
        yesButton.setOnClickListener {
            boxInstance?.dismiss()
            LogCollector.write("~~~ ON_LAUNCH_APP", "YES Button # try to open MainActivity")
            startMainActivity()
        }

        noButton.setOnClickListener {
            boxInstance?.dismiss()
            finish()
        }
    }

    private fun showMessageBox(list: List<Panel>) {
        // Later PanelListState emissions are ignored once the dialog has been shown, so the grid
        // keeps the first list it received.
        if (boxInstance == null) {
            boxInstance = boxBuilder?.show()
            setUpRecyclerView2(list)
        }
    }


    private fun setUpRecyclerView2(panels: List<Panel>) {
        // The adapter receives the full list. The filtered list below only counts panels with a
        // null or empty address in order to choose the grid layout.
        openDoorAdapter = OpenDoorAdapter(panels)
        // Panels without an address
        val filteredPanelList: MutableList<Panel> = mutableListOf()
        panels.forEach {
            if (it.address.isNullOrEmpty()) {
                filteredPanelList.add(it)
            }
        }
        Utils.p("DialogActivity_TAG", "original panels: ${panels.size}")
        Utils.p("DialogActivity_TAG", "filtered panels: ${filteredPanelList.size}")
        // Three or fewer address-less panels give a single column, and more give two. For example,
        // five panels with four lacking an address give two columns.
        val gridLayoutManager =
                GridLayoutManager(this, if (filteredPanelList.size <= 3) 1 else 2)
        gridLayoutManager.spanSizeLookup = object : GridLayoutManager.SpanSizeLookup() {
            override fun getSpanSize(position: Int): Int {

                // In two-column mode, a panel with an address fills the whole row and the rest
                // share rows. In single-column mode the condition is false, so every span is 1.
                // Example: four address-less panels plus one with an address give one full-width
                // row for that panel.
                return if (panels[position].address.isNullOrEmpty()
                                .not() && filteredPanelList.size > 3
                )
                    2 else 1

            }
        }
        // contractId, device and panelId must all be non-null, or the !! throws before openDoor is
        // called. The alpha animation fades from 0.1 to 1 over 450 ms after a 200 ms delay,
        // reversing on each of its 3 repeats, so the "opening" text pulses until a result state
        // replaces it.
        openDoorAdapter?.onPanelClick = { panel: Panel ->
            viewModel.openDoor(
                    panel.contractId!!,
                    panel.device!!,
                    panel.panelId!!
            )
            val animation = AlphaAnimation(0.1f, 1.0f)
            animation.duration = 450
            animation.startOffset = 200
            animation.repeatMode = Animation.REVERSE
            animation.interpolator = AccelerateDecelerateInterpolator()
            animation.repeatCount = 3
            messageTextView?.apply {
                visibility = View.VISIBLE
                setTextColor(ContextCompat.getColor(applicationContext, R.color.green_600))
                startAnimation(animation)
                text = "Открываем дверь..."
            }
        }
        recyclerView?.apply {
            setHasFixedSize(true)
            // Items are spaced by 16 dp converted to pixels.
            addItemDecoration(OpenDoorSpaceItemDecoration(Utils.dpToPx(16)))
            layoutManager = gridLayoutManager
            adapter = openDoorAdapter
        }
    }

    private fun startMainActivity() {
        LogCollector.write("~~~ ON_LAUNCH_APP", "startMainActivity # try to open MainActivity")
        val notificationIntent = Intent(this, MainActivity::class.java)
        // CLEAR_TOP brings an existing MainActivity forward and removes the activities above it,
        // and NEW_TASK lets it start in its own task.
        notificationIntent.flags =
                Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP
        startActivity(notificationIntent)
        finish()
    }

    companion object
}

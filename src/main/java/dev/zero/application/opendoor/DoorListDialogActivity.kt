/*
 * Shows a transparent dialog listing the door panels of one contract, and opens the tapped door
 * through OpenDoorViewModel. onCreate raises the dialog first, then asks the view model for panels
 * using the contract number from the intent. One observer handles every result: a panel list fills
 * the RecyclerView, while an error, payment error or open result shows a toast and closes the
 * activity two seconds later. Closing the dialog closes the activity, and onDestroy releases both
 * the dialog and the view model.
 */
package dev.zero.application.opendoor

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.os.PowerManager
import android.view.LayoutInflater
import android.view.animation.AccelerateDecelerateInterpolator
import android.view.animation.AlphaAnimation
import android.view.animation.Animation
import androidx.activity.viewModels
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import dev.zero.application.R
import dev.zero.application.Utils
import dev.zero.application.opendoor.opendoordialog.OpenDoorListAdapter
import dev.zero.application.opendoor.opendoordialog.OpenDoorSpaceItemDecoration
import kotlin.system.exitProcess

class DoorListDialogActivity : AppCompatActivity() {

    /**
     * The dialog is this activity's only visible UI, and recyclerView lives inside its inflated
     * layout.
     */
    private var boxInstance: AlertDialog? = null
    private var boxBuilder: AlertDialog.Builder? = null
    private var recyclerView: RecyclerView? = null
    private val viewModel: OpenDoorViewModel by viewModels()
    private var openDoorAdapter: OpenDoorListAdapter? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        prepareMessageBox()

        // A missing extra yields contract 0, which is still passed to the view model.
        val contract = intent.getLongExtra(CONTRACT_NUMBER_KEY, 0)
        viewModel.getPanels(contract)

        viewModel.openDoorState.observe(this) {
            when (it) {
                is OpenDoorViewModel.ErrorState -> {
                    Utils.showToast(this, it.message)
                    delayFinish()
                }
                is OpenDoorViewModel.OpenState -> {
                    Utils.showToast(this, it.message)
                    delayFinish()
                }
                is OpenDoorViewModel.PaymentErrorState -> {
                    Utils.showToast(this, it.message)
                    delayFinish()
                }
                is OpenDoorViewModel.PanelListState -> {
                    Utils.p("DoorListDialogActivity", "panel list size: ${it.list.size}")
                    setUpRecyclerView2(it.list)
                }
            }
        }
    }

    override fun onStop() {
        super.onStop()
        val powerManager = getSystemService(Context.POWER_SERVICE) as PowerManager
        val isScreenOn: Boolean = powerManager.isInteractive // check if screen is on
        // Stopping while the screen is off ends the whole process, not only this activity.
        if (!isScreenOn) {
            finish()
            exitProcess(0)
        }
    }

    override fun onDestroy() {
        // The dialog is dismissed before super.onDestroy so that its window does not outlive the
        // activity.
        boxInstance?.dismiss()
        super.onDestroy()
        viewModel.onDestroy()
    }

    private fun prepareMessageBox() {
        val inflater = LayoutInflater.from(this)
        val view = inflater.inflate(R.layout.activity_door_list_dialog, null)

        boxBuilder = AlertDialog.Builder(this, R.style.CustomDialogTransparent).also {
            it.setView(view)
        }
        recyclerView = view.findViewById(R.id.recyclerView)

        // Any dismissal, such as back or a tap outside, finishes the activity.
        boxBuilder?.setOnDismissListener {
            finish()
        }

        // Keeps a second dialog from being shown if this runs while one already exists.
        if (boxInstance == null) {
            boxInstance = boxBuilder?.show()
        }
    }

    private fun setUpRecyclerView2(panels: List<OpenDoorViewModel.Panel>) {
        // Each panel list emission builds a fresh adapter, which replaces the previous one.
        openDoorAdapter = OpenDoorListAdapter(panels).also {
            it.isShowInColumn = true
        }

        val cleanList = mutableListOf<OpenDoorViewModel.Panel>()
        for (il in panels) {
            if (il.address.isNullOrEmpty()) {
                cleanList.add(il)
            }
        }

        Utils.p("DoorListDialogActivity", "original panels: ${panels.size}")
        Utils.p("DoorListDialogActivity", "filtered panels: ${cleanList.size}")

        val layoutManager = LinearLayoutManager(this)

        // The tap only sends the request. Success or failure comes back through openDoorState,
        // which shows a toast and closes the activity. contractId, device and panelId must be
        // non-null here.
        openDoorAdapter?.onPanelClick = {
            viewModel.openDoor(it.contractId!!, it.device!!, it.panelId!!)
            val anim = AlphaAnimation(0.1f, 1.0f).also {
                it.duration = 450
                it.startOffset = 200
                it.repeatMode = Animation.REVERSE
                it.interpolator = AccelerateDecelerateInterpolator()
                it.repeatCount = 3
            }
            Utils.showToast(this, "Открываем дверь...")
        }

        recyclerView?.also { rv ->
            rv.setHasFixedSize(true)
            // This method runs on every panel list emission, so the spacing decoration is added
            // only once to keep the gaps from stacking.
            if (rv.itemDecorationCount == 0) {
                rv.addItemDecoration(OpenDoorSpaceItemDecoration(Utils.dpToPx(16)))
            }
            rv.layoutManager = layoutManager
            rv.adapter = openDoorAdapter
        }
    }

    private fun delayFinish(){
        // Runs on the main thread 2000 ms later, so the result toast appears before the activity
        // closes.
        Handler(Looper.getMainLooper()).postDelayed({
            finish()
        }, 2000)
    }

    companion object {
        private const val CONTRACT_NUMBER_KEY = "CONTRACT_NUMBER_KEY"

        /**
         * Builds the intent that onCreate reads: the contract number stored under
         * CONTRACT_NUMBER_KEY.
         */
        @JvmStatic
        fun createIntent(context: Context, contractNumber: Long): Intent {
            val intent = Intent(context, DoorListDialogActivity::class.java)
            intent.putExtra(CONTRACT_NUMBER_KEY, contractNumber)
            // Lets the intent be started from a context that is not an activity.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            return intent
        }
    }
}

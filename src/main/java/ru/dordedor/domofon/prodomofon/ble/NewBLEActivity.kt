/*
 * Runs the Bluetooth door-opening settings screen. A switch saves the Bluetooth state to Config
 * and starts or stops scanning through the base activity. Minus and plus buttons move a
 * signal-strength limit between 55 and 95 in steps of 5 and save it to Config. The user's
 * generated password is loaded from Realm and shown on screen. Calls run in this order: onCreate
 * reads the intent and builds the views, each onResume syncs the switch and reads the user again,
 * and onStart and onStop register and unregister EventBus and drop the Realm subscription. Reading
 * the user sets isAdmin and then rebuilds the menu, which is how the admin item becomes visible.
 */
package ru.dordedor.domofon.prodomofon.ble

import android.annotation.SuppressLint
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.CompoundButton
import android.widget.TextView

import androidx.appcompat.widget.AppCompatImageButton
import androidx.appcompat.widget.AppCompatTextView
import androidx.appcompat.widget.SwitchCompat
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.klinker.android.link_builder.Link
import com.klinker.android.link_builder.LinkBuilder

import dev.zero.application.Config
import dev.zero.application.RealmHelper
import dev.zero.application.Utils
import dev.zero.application.network.models.User
import dev.zero.application.setOrientation
import dev.zero.io.DialogManager

import io.reactivex.Flowable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.realm.RealmResults

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe

import ru.dordedor.domofon.prodomofon.R
import ru.dordedor.domofon.prodomofon.ble.core.Device
import ru.dordedor.domofon.prodomofon.ui.universalRVAdapter.SimpleRVBindingAdapter

class NewBLEActivity : BLEBaseActivity() {

    /**
     * Stays 0 unless the launching intent carries a CLIENT_ID extra other than -1.
     */
    private var clientId = 0
    private val deviceAdapters  = emptyArray<SimpleRVBindingAdapter<Device>>()
    private val devicesList  = emptyArray<Device>()
    /**
     * Holds the Realm user subscription. It is cleared in onStop so onResume can add a new one,
     * and disposed for good in onDestroy.
     */
    private val disposable = CompositeDisposable()
    private var bleSwitch: SwitchCompat? = null
    private var recyclerView: RecyclerView? = null
    private var rssiTextView: TextView? = null
    private var currentUser: User? = null
    /**
     * Set from the loaded user and read by onCreateOptionsMenu to decide whether the admin item is
     * shown.
     */
    private var isAdmin = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The intent is read before the layout is set, so clientId is known before any view setup
        // runs.
        handleIntent(intent)
        setContentView(R.layout.activity_ble_service)
        setOrientation(Config.getLauncherRotationAngle())
        setupToolbar()
        setupButtons()
        setupRssiView()
        setupList()
        setupVideoInstructions()
    }

    override fun onResume() {
        super.onResume()
        Utils.p(TAG, "NewBLEActivity onResume()")

        // The tutorial flag is only set when the dialog's button is pressed, so the help dialog
        // comes back on every resume until then.
        if (hasBluetoothLE(this) && !Config.isBleTutorialViewed()) {
            showHelpDialog()
        } else if (bleSwitch!!.isChecked && bleSwitch!!.isEnabled) {

        }
        if (bleSwitch != null) {
            // The switch is checked only when the GPS provider is on and the adapter is not
            // reported as disabled; a null adapter counts as not disabled here. If this changes
            // the state, the listener from setupButtons fires, saving the value and starting or
            // stopping scanning.
            bleSwitch!!.isChecked = isLocationEnabled(this) && !(bluetoothAdapter?.isEnabled == false)
        }

        // Runs on every resume. Because onStop clears the disposable, only one user subscription
        // is live at a time.
        readUser()
    }

    override fun onStart() {
        super.onStart()
        // Paired with the unregister in onStop, so BleEvent posts reach this screen only between
        // onStart and onStop.
        EventBus.getDefault().register(this)
    }

    override fun onStop() {
        super.onStop()
        Utils.p(TAG, "NewBLEActivity onStop()")
        EventBus.getDefault().unregister(this)
        // clear() disposes the current subscriptions but keeps the container usable for the next
        // onResume, unlike dispose() in onDestroy.
        disposable.clear()
    }

    override fun onDestroy() {
        super.onDestroy()
        disposable.dispose()
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.menu_ble, menu)
        val item = menu.findItem(R.id.action_ble_admin)
        // The item is only switched to visible here; when isAdmin is false it keeps whatever
        // visibility the menu resource gives it.
        item?.apply { if (isAdmin) item.isVisible = true }
        return true
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            android.R.id.home -> onBackPressed()
            R.id.action_r23_instruction -> Utils.openUri(this, "https://door-app.example/android-instruction2.html#bluetooth")
            R.id.action_open_settings -> Utils.openSettings(this)
            R.id.action_ble_admin -> startActivity(
                    Intent(this, AdminBleActivity::class.java))
        }
        // Handled ids are still passed to super, so super's result decides whether the selection
        // counts as consumed.
        return super.onOptionsItemSelected(item)
    }



    /**
     * For UPDATE_DEVICE, each adapter's list is searched for the device whose mac matches the
     * event, and its rssi, average and beaconsPerSecond are copied in. The break stops after the
     * first match in each adapter, and only that adapter is refreshed. Every other action is
     * ignored.
     */
    @Subscribe
    fun onEvent(event: BleEvent) {
        when (event.action) {
            BleEvent.Action.UPDATE_DEVICE -> {
                for (devicesAdapter in deviceAdapters) {
                    val devices: List<Device> = devicesAdapter.getListData()
                    for (device in devices) {
                        if (device.mac == event.mac) {
                            device.rssi = event.rssi
                            device.average = event.average
                            device.beaconsPerSecond = event.beaconsPerSecond
                            devicesAdapter.notifyDataSetChanged()
                            break
                        }
                    }
                }
            }

            else -> {
            }
        }
    }

    private fun handleIntent(intent:Intent){
        // -1 marks a missing extra, so an intent without CLIENT_ID leaves clientId unchanged.
        val intentClientId = intent.getIntExtra("CLIENT_ID", -1);
        if (intentClientId != -1) {
            clientId = intentClientId
        }

        if (intent.action != null) {
            // The action string is compared with the enum constant's name. On CANT_OPEN_DOOR, an
            // error dialog is shown whose button restarts scanning through the base class.
            if ((intent.action == BleEvent.Action.CANT_OPEN_DOOR.name)) {
                DialogManager.Instance.showErrorDialog(this,
                        R.string.error_occurred,
                        R.string.ble_out_of_range) { _, _ ->
                    // restart scanning
                    super@NewBLEActivity.initiateScanning()
                }
            }
        }
    }

    private fun setupToolbar() {
        val toolbar = findViewById<Toolbar?>(R.id.toolbarBle)
        setSupportActionBar(toolbar)

        if (supportActionBar != null) {
            supportActionBar!!.setDisplayHomeAsUpEnabled(true)
            supportActionBar!!.setDisplayShowHomeEnabled(true)
        }
    }

    @SuppressLint("SetTextI18n")
    private fun setupButtons() {
        bleSwitch = findViewById<SwitchCompat?>(R.id.bleSwitch)
        bleSwitch?.let {
            val switchListener = CompoundButton.OnCheckedChangeListener { _, isChecked ->
                Config.setBleOn(isChecked)
                if (isChecked) {
                    super.initiateScanning()
                } else {
                    super.stopScanning()
                }
            }
            it.setOnCheckedChangeListener(switchListener)
            // The listener is attached before the saved state is applied, so restoring a checked
            // state also starts scanning.
            it.isChecked = Config.isBleOn()
        }

        val codeButton = findViewById<View>(R.id.gen_api_code_button)
        codeButton.setOnClickListener {
            startActivity(Intent(this, CodeSetupDialogActivity::class.java))
        }

        findViewById<View>(R.id.buttonPermissions).setOnClickListener {
            Utils.openAppPermissionsSettings(this)
        };
    }

    private fun setupRssiView() {
        val btnMinus = findViewById<AppCompatImageButton>(R.id.btn_minus)
        val btnPlus = findViewById<AppCompatImageButton>(R.id.btn_plus)
        val btnRssiInfo = findViewById<AppCompatImageButton>(R.id.btn_rssi_info)
        rssiTextView = findViewById<TextView?>(R.id.rssi)
        // The saved limit is shown as text, and both buttons parse this text back with toInt(), so
        // it must hold an integer string.
        rssiTextView!!.setText(Config.getRSSILimit())

        btnMinus.setOnClickListener {
            // Example: "60" becomes 55, which is shown and saved. At 55 the button does nothing,
            // so it never takes the limit below 55.
            var rssi = rssiTextView?.getText().toString().toInt()
            if (rssi > 55) {
                rssi -= 5
                rssiTextView?.setText(rssi.toString())
                Config.setRSSILimit(rssi.toString())
            }
        }

        btnPlus.setOnClickListener {
            var rssi = rssiTextView?.getText().toString().toInt()
            // Example: "90" becomes 95. At 95 nothing changes, so the button never takes the limit
            // above 95.
            if (rssi < 95) {
                rssi += 5
                rssiTextView?.setText(rssi.toString())
                Config.setRSSILimit(rssi.toString())
            }
        }

        btnRssiInfo.setOnClickListener {
            DialogManager.Instance
                    .showAlert(this, "", this.getString(R.string.ble_settings_info)) { dialog, action -> dialog.dismiss() }
        }
    }

    private fun setupList() {
        recyclerView = findViewById<RecyclerView?>(R.id.devices_recycler_view)
        recyclerView!!.setLayoutManager(LinearLayoutManager(this))
    }

    private fun setupVideoInstructions() {
        val videoInstructions = findViewById<TextView>(R.id.tv_video_instructions)

        // The video link is shown only on API 30 and above, and hidden on older versions.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.R) {

            videoInstructions.visibility = View.GONE

        } else {

            videoInstructions.visibility = View.VISIBLE

            val link = Link(getString(R.string.ble_video_instructions))
                    .setTextColor(Utils.getColor(videoInstructions.getContext(), R.color.colorPrimaryLight))
                    .setTextColorOfHighlightedLink(Utils.getColor(videoInstructions.getContext(), R.color.colorPrimaryLight))
                    .setHighlightAlpha(.3f)
                    .setOnClickListener({ uri ->
                        Utils.openUri(this, getString(R.string.ble_video_instructions_uri))
                        Unit
                    })

            // LinkBuilder looks for the link's text inside the TextView's current text and makes
            // that span clickable, so the string must appear in the view's text.
            LinkBuilder.on(videoInstructions).addLink(link).build()
        }
    }

    @SuppressLint("SetTextI18n")
    private fun setupCodeView(phone: String, passLength: Int) {
        @SuppressLint("CutPasteId") val headerPlain = findViewById<AppCompatTextView>(R.id.generated_password_view)
        // Keeps the last passLength characters. Example: "+79991234567" with 4 gives "4567".
        // passLength must lie between 0 and the phone's length, or substring throws.
        val passMasked = phone.substring(phone.length - passLength)
        val phoneStart = phone.substring(0, phone.length - passLength)

        headerPlain.text = Utils.fromHtml(Utils.format(this, R.string.generated_password,
                passMasked
        ))

    }

    private fun showHelpDialog() {
        DialogManager.Instance.showAlertWithHtml(this, R.string.how_to_open_the_door,
                Utils.fromHtml(this, R.string.ble_help_cant_open_the_door)) { _, _ ->
            Config.setBleTutorialViewed(true)
        }
    }


    private fun readUser() {
        // Waits until the Realm results are loaded and takes only that first emission, so later
        // changes to the user are not observed. It then flattens the results into single users and
        // keeps the valid ones before switching to the main thread to update the screen.
        disposable.add(RealmHelper.getUserDataFlowable(this.applicationContext)
                .filter { results: RealmResults<User> -> results.isLoaded }
                .take(1)
                .flatMap { results: RealmResults<User> ->  // Flowable<RealmResults<User>> to Flowable<User>
                    Flowable.fromIterable(results)
                }
                .filter { it!!.isValid }
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe { user: User ->
                    if (user.isValid) {
                        currentUser = user
                        isAdmin = user.isAdmin
                        setupCodeView(
                                "+7" + user.phone,
                                user.blePassLength
                        )
                        // Makes onCreateOptionsMenu run again so the admin item reflects the
                        // isAdmin value just set.
                        invalidateOptionsMenu()
                    }
                }
        )
    }

     companion object {
        const val TAG = "BLUETOOTH_TAG"
    }
}

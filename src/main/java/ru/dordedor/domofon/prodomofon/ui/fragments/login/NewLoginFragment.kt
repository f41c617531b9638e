/*
 * Runs a multi-step login screen: the user enters a phone number and then a call code or an SMS
 * code, or switches to a QR code built from the device's ANDROID_ID. Button clicks validate the
 * input and call the view model. The view model answers through vmState, and those states pick
 * which of three form layers is visible via updateUIState. A single timer field holds the Timer
 * started last; it drives the 4-second auto-call, the 30-second SMS fallback and the per-second
 * SMS countdown, and cancelTimer stops it on success and in onDestroy. Config's second-token mode
 * selects direct phone login and hides the QR option.
 */
package ru.dordedor.domofon.prodomofon.ui.fragments.login

import android.annotation.SuppressLint
import android.content.ComponentName
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Typeface
import android.provider.Settings
import android.text.Spannable
import android.text.SpannableString
import android.text.style.ForegroundColorSpan
import android.text.style.StyleSpan
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import android.os.Bundle

import androidx.annotation.StringRes
import androidx.appcompat.widget.AppCompatEditText
import androidx.core.content.ContextCompat
import androidx.databinding.DataBindingUtil
import androidx.fragment.app.viewModels
import androidx.lifecycle.Observer

import com.afollestad.materialdialogs.DialogAction
import com.afollestad.materialdialogs.MaterialDialog
import com.google.android.material.button.MaterialButton
import com.google.android.material.textfield.TextInputLayout
import com.klinker.android.link_builder.Link
import com.klinker.android.link_builder.LinkBuilder
import com.zero.domofonlauncher.ui.LauncherActivity

import dev.zero.application.Config
import dev.zero.application.Utils
import dev.zero.application.network.common.RestService
import dev.zero.io.DialogManager
import dev.zero.io.interfaces.OnBackListener
import dev.zero.qr.QrCodeGenerator

import java.util.Timer
import java.util.TimerTask

import ru.dordedor.domofon.prodomofon.R
import ru.dordedor.domofon.prodomofon.databinding.FragmentFirstLoginBinding
import ru.dordedor.domofon.prodomofon.ui.fragments.additional.AbstractFragment
import ru.dordedor.domofon.prodomofon.ui.viewmodel.ErrorState
import ru.dordedor.domofon.prodomofon.ui.viewmodel.ProgressState
import ru.dordedor.domofon.prodomofon.ui.viewmodel.RequestError
import ru.tinkoff.decoro.MaskImpl
import ru.tinkoff.decoro.slots.PredefinedSlots
import ru.tinkoff.decoro.watchers.FormatWatcher
import ru.tinkoff.decoro.watchers.MaskFormatWatcher

class NewLoginFragment : AbstractFragment(), OnBackListener {

    /**
     * Assigned in onCreateView; findViews reads every view from it, so it must be set before
     * onViewCreated's setup runs.
     */
    private lateinit var binding: FragmentFirstLoginBinding
    /**
     * Scoped to this fragment by viewModels(). onCreate also registers it as a lifecycle observer.
     */
    private val viewModel: LoginFragmentVM by viewModels()

    private lateinit var phoneEditText: AppCompatEditText
    private lateinit var phoneButton: MaterialButton

    private lateinit var codeEditText: AppCompatEditText
    private lateinit var codeButton: MaterialButton
    private lateinit var requestSmsButton: TextView

    private lateinit var smsEditText: AppCompatEditText
    private lateinit var smsButton: MaterialButton
    /**
     * Shows the SMS resend countdown. When the countdown ends, it shows a clickable resend link
     * instead.
     */
    internal lateinit var requestSmsAgainTextView: TextView

    private lateinit var loginByQrCodeButton: MaterialButton
    private lateinit var loginByPhoneButton: MaterialButton
    private lateinit var qrCodeView: ImageView
    private lateinit var qrInstructionText: TextView
    private lateinit var phoneInputLayout: TextInputLayout
    private lateinit var qrCodeProgress: ProgressBar

    /**
     * Only the most recently started Timer is kept. Starting another overwrites the reference
     * without cancelling the old one, so cancelTimer reaches only the latest.
     */
    private var timer: Timer? = null
    private val generator = QrCodeGenerator()
    /**
     * Mirrors the visible form and is changed only by updateUIState. handleError and
     * handleAuthSuccess read it to decide whether to reveal the SMS request button.
     */
    private var state = State.INPUT_PHONE

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Lets the view model receive this fragment's lifecycle callbacks.
        lifecycle.addObserver(viewModel)
        // The fragment itself is the owner, not the view lifecycle. States are tested in order and
        // any other type is ignored. AndroidVersionNotSupport shows the code form like a call
        // request success, but it hides no dialog and starts no timer.
        viewModel.vmState.observe(this, Observer { viewModelState ->
            if (viewModelState is ProgressState) {
                handleProgress(viewModelState.inProgress)
            } else if (viewModelState is ErrorState) {
                handleError(viewModelState.error)
            } else if (viewModelState is LoginFragmentVM.SuccessCallRequest) {
                handleSuccessCallRequest()
            } else if (viewModelState is LoginFragmentVM.SuccessSMSRequest) {
                handleSuccessSMSRequest()
            } else if (viewModelState is LoginFragmentVM.SuccessAuth) {
                handleAuthSuccess()
            } else if (viewModelState is LoginFragmentVM.AndroidVersionNotSupport) {
                updateUIState(State.INPUT_CODE)
            }
        })
        // QR success comes on its own LiveData. The emitted value is ignored, and every emission
        // runs the launcher handoff.
        viewModel.successQRAuth.observe(this, Observer {
            Utils.p("NewLoginFragment","successQRAuth handleQRAuthSuccess()")
            handleQRAuthSuccess()
        })
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        // attachToRoot is false because the fragment manager adds the returned root to the
        // container.
        binding = DataBindingUtil.inflate(inflater, R.layout.fragment_first_login, container, false)
        return binding.getRoot()
    }

    @SuppressLint("HardwareIds")
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        findViews()

        // Read once per view creation. The phone button listener captures this value, so a later
        // change of the Config flag does not affect a form already shown.
        val isOldForm = Config.getSecondTokenMode()

        if (isOldForm){
            showPhoneForm()
            loginByQrCodeButton.visibility = View.GONE
        }

        phoneButton.setOnClickListener {
            if (isPhoneValid()) {
                if (isOldForm){
                    // substring(2) drops the first two characters of the masked text and trim
                    // removes the following space, leaving the form compared in preparePhoneCall,
                    // such as (222) 222-22-22. isPhoneValid has already required 11 digits, so the
                    // text is long enough.
                    val phone = phoneEditText.text.toString().substring(2).trim()
                    viewModel.loginByPhone(phone)
                }else{
                    preparePhoneCall()
                }
            }
        }

        // This button lives in the code form and offers SMS as a fallback after a call request.
        requestSmsButton.setOnClickListener {
            viewModel.requestSms()
        }

        codeButton.setOnClickListener {
            if (isCodeValid()) {
                confirmCode()
            }
        }

        smsButton.setOnClickListener {
            if (isSmsValid()) {
                confirmSms()
            }
        }
        // Switches to QR mode and sends a hash of ANDROID_ID to the view model. setQRCode encodes
        // the same ANDROID_ID into the displayed image.
        loginByQrCodeButton.setOnClickListener {
            showLoginPhoneCodeButton()
            val android_id = Settings.Secure.getString(context?.contentResolver, Settings.Secure.ANDROID_ID)
            val hash = generator.getHash(android_id)
            Utils.p("QRCODEHASH","android id: $android_id  hash: $hash")
            viewModel.getContractRequest2(hash)
        }

        loginByPhoneButton.setOnClickListener {
            showLoginQrCodeButton()
        }

        // These helpers need the lateinit views, so they run after findViews.
        setMaskForPhoneEditText()
        setSpannableSmsRequestButton()
        setQRCode()
    }

    /**
     * Checked on every start, so a fragment shown again after login leaves straight for the main
     * activity.
     */
    override fun onStart() {
        super.onStart()
        if (Config.isLoggedIn()) {
            loginActivity.startMainActivity()
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Stops a pending task so it cannot touch this fragment's views after destruction.
        cancelTimer()

        // In second-token mode, leaving the screen turns the mode off and marks the user logged
        // in, whichever way the screen was left.
        if (Config.getSecondTokenMode()){
            Config.setSecondTokenMode(false)
            Config.setLoggedIn(true)
        }
    }

    override fun onBackPressed(): Boolean {
        TODO("Not yet implemented")
    }

    private fun handleProgress(inProgress: Boolean) {
        // No progress dialog is shown or hidden while the activity is finishing.
        if (requireActivity().isFinishing) {
            return
        }

        if (inProgress) {
            DialogManager.Instance.showProgressDialog(requireContext())
        } else {
            DialogManager.Instance.hide()
        }
    }

    /**
     * On the phone step the phone form is shown again. On later steps the form stays and the SMS
     * request button appears as a fallback. The server's message text is preferred over the
     * error's string resource.
     */
    private fun handleError(e: RequestError) {
        if (state == State.INPUT_PHONE) {
            updateUIState(State.INPUT_PHONE)
        } else {
            showSmsRequestButton()
        }

        DialogManager.Instance.hide()

        val msg = if (e.hasMessage()) e.errorMessage else getString(e.errorRes)
        DialogManager.Instance.showErrorDialog(context, R.string.error, msg, null)
    }

    /**
     * Shows the code form. After 30000 ms the Timer thread posts to the UI thread, which
     * unregisters the view model's listener and offers the SMS request. handleAuthSuccess cancels
     * this timer, so the fallback does not fire after login.
     */
    private fun handleSuccessCallRequest() {
        updateUIState(State.INPUT_CODE)

        DialogManager.Instance.hide()
        startTimer(30000) {
            loginActivity.runOnUiThread {
                viewModel.unregisterListener()
                showSmsRequestButton()
            }
        }
    }

    private fun handleSuccessSMSRequest() {
        DialogManager.Instance.hide()
        updateUIState(State.INPUT_SMS)
        Utils.showToast(context, R.string.sms_has_been_sent_toast)

        // The resend deadline is five minutes from now, 300000 ms.
        val limit = System.currentTimeMillis() + (1000 * 60 * 5)
        // First tick after 500 ms, then one every 1000 ms on the Timer thread. UI changes go
        // through runOnUiThread.
        startTimer(500, 1000) {
            val diff = System.currentTimeMillis()
            try {
                // Counts while at least a second remains. Example: 125400 ms left gives sec 125,
                // which is 2 minutes and 5 seconds. Under a minute only the seconds format is
                // used. The minutes text starts with a newline.
                if (limit >= diff + 1000) {
                    val sec = (limit - diff).toInt() / 1000
                    val seconds = sec % 60
                    val minutes = sec / 60
                    loginActivity.runOnUiThread {
                        with(requestSmsAgainTextView) {
                            val time = if (minutes > 0) {
                                "\n${Utils.format(context, R.string.min_sec_format, minutes, seconds)}"
                            } else {
                                Utils.format(context, R.string.sec_format, seconds)
                            }
                            requestSmsAgainTextView.text = Utils.format(context, R.string.refresh_sms_timer_format, time)
                        }
                    }
                } else {
                    // With less than a second left, the text becomes a resend link and the
                    // repeating timer stops itself.
                    loginActivity.runOnUiThread {
                        requestSmsAgainTextView.setText(R.string.refresh_sms)
                        makeLink(requestSmsAgainTextView, R.string.refresh_sms, Link.OnClickListener { _ ->
                            viewModel.requestSms()
                        })
                    }
                    cancelTimer()
                }
            } catch (e: Exception) {
                // Exceptions are caught so one failing tick does not end the Timer thread and its
                // later ticks.
                e.printStackTrace()
            }
        }
    }

    /**
     * Enables the LauncherActivity component in the package manager; DONT_KILL_APP keeps this
     * process alive. It then starts that activity in a new task.
     */
    private fun startLauncher() {
        Log.d("NewLoginFragment", "startLauncher()")
        val intent = Intent(Intent.ACTION_MAIN)
                .addCategory(Intent.CATEGORY_HOME)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        val pm: PackageManager = requireActivity().packageManager
        pm.resolveActivity(intent, PackageManager.MATCH_DEFAULT_ONLY)
        pm.setComponentEnabledSetting(
                ComponentName(requireActivity(), LauncherActivity::class.java),
                PackageManager.COMPONENT_ENABLED_STATE_ENABLED,
                PackageManager.DONT_KILL_APP
        )
        val intent1 = Intent(requireContext(), LauncherActivity::class.java)
        intent1.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        startActivity(intent1)
    }

    /**
     * Stops RestService if it runs in the foreground. Cancels the timer so the 30-second SMS
     * fallback or the countdown no longer fires, then opens the main activity.
     */
    private fun handleAuthSuccess() {
        if (RestService.isServiceRunningInForeground(requireContext())) {
            loginActivity.stopService(Intent(context, RestService::class.java))
        }

        // On the code step the SMS request button is revealed before leaving.
        if (state == State.INPUT_CODE) { showSmsRequestButton() }
        cancelTimer()
        DialogManager.Instance.hide()
        Utils.showToast(context, R.string.auth_success_toast)
        loginActivity.startMainActivity()
    }

    /**
     * Does the same cleanup as handleAuthSuccess but hides the dialog first, and it ends in the
     * launcher instead of the main activity.
     */
    private fun handleQRAuthSuccess() {
        Utils.p("NewLoginFragment","handleQRAuthSuccess()")
        DialogManager.Instance.hide()
        if (RestService.isServiceRunningInForeground(requireContext())) {
            loginActivity.stopService(Intent(context, RestService::class.java))
        }
        cancelTimer()
        Utils.p("NewLoginFragment",R.string.auth_success_toast)
        Utils.showToast(context, R.string.auth_success_toast)
        startLauncher()
        Utils.p("NewLoginFragment","startLauncher()")
    }


    /**
     * Except for the listed number, shows an incoming-call notice and requests the call after the
     * default 4000 ms. Pressing OK first cancels that timer, so the call is requested only once.
     */
    private fun preparePhoneCall() {
        val phone = phoneEditText.text.toString().substring(2).trim()
        Utils.p("NewLoginFragment","phone: $phone")
        // This number skips the incoming call and requests an SMS instead
        if ("(222) 222-22-22" == phone) {
            // This overload passes the phone along, unlike the code form's requestSms().
            viewModel.requestSms(phone)
        } else {
            val dialog = DialogManager.Instance.buildErrorDialog(
                    loginActivity,
                    R.string.attention,
                    R.string.incoming_call_message,
                    R.drawable.ic_call, R.string.ok
            ) { _: MaterialDialog, _: DialogAction ->
                timer?.cancel()
                requestIncomingCall()
            }
            dialog.show()
            // Runs on the Timer thread. requestIncomingCall switches to the UI thread itself.
            startTimer {
                dialog.dismiss()
                requestIncomingCall()
            }
        }
    }

    /**
     * Posts to the UI thread because preparePhoneCall's timer also calls it. The phone text is not
     * trimmed here, so the space after the first two characters is kept.
     */
    internal fun requestIncomingCall() {
        requireActivity().runOnUiThread {
            val phone = phoneEditText.text.toString().substring(2)
            viewModel.requestCall(phone)
        }
    }

    private fun confirmCode() {
        var code = codeEditText.text.toString()
        // Only digits reach the view model, the same 4 that isCodeValid counted.
        code = code.replace("\\D".toRegex(), "")
        viewModel.confirmAuth(code = code, isQr = false)
    }

    private fun confirmSms() {
        var sms = smsEditText.text.toString()
        // Only digits reach the view model, the same 6 that isSmsValid counted. Both code paths
        // send isQr false.
        sms = sms.replace("\\D".toRegex(), "")
        viewModel.confirmAuth(code = sms, isQr = false)
    }

    /**
     * Runs execute once after delay on the Timer's own thread, then cancels that Timer so its
     * thread ends. The default of 4000 ms is used by preparePhoneCall.
     */
    private fun startTimer(delay: Long = 4000, execute: () -> Unit) {
        val oneShot = Timer()
        timer = oneShot
        oneShot.schedule(object : TimerTask() {
            override fun run() {
                execute()
                oneShot.cancel()
            }
        }, delay)
    }

    /**
     * Repeating form: the first run comes after delay, then one every period ms. The task never
     * cancels itself; execute or cancelTimer must stop it.
     */
    private fun startTimer(delay: Long, period: Long, execute: () -> Unit) {
        timer = Timer()
        timer?.schedule(object : TimerTask() {
            override fun run() {
                execute()
            }
        }, delay, period)
    }

    /**
     * Does nothing when no timer was started. Cancelling a one-shot timer that has already run has
     * no further effect.
     */
    internal fun cancelTimer() = timer?.cancel()

    /**
     * Counts only digits, so mask characters do not matter. For example, +7 (222) 222-22-22 has 11
     * digits and passes. On failure it sets an error on the field and focuses it.
     */
    private fun isPhoneValid(): Boolean {
        phoneEditText.error = null

        val phone = phoneEditText.text.toString()
        val mask = "\\D".toRegex()
        val result = phone.replace(mask, "")

        if (result.length != 11) {
            phoneEditText.error = getString(R.string.invalid_phone_length_error_text)
            phoneEditText.requestFocus()
            return false
        }

        return true
    }

    /**
     * Same digit-count check as isPhoneValid, but it needs exactly 4 digits.
     */
    private fun isCodeValid(): Boolean {
        codeEditText.error = null

        val code = codeEditText.text.toString()
        val mask = "\\D".toRegex()
        val result = code.replace(mask, "")
        if (result.length != 4) {
            codeEditText.error = getString(R.string.invalid_code_length_error_text)
            codeEditText.requestFocus()
            return false
        }

        return true
    }

    /**
     * Same check again, with exactly 6 digits.
     */
    private fun isSmsValid(): Boolean {
        smsEditText.error = null

        val sms = smsEditText.text.toString()
        val mask = "\\D".toRegex()
        val result = sms.replace(mask, "")
        if (result.length != 6) {
            smsEditText.error = getString(R.string.invalid_sms_length_error_text)
            smsEditText.requestFocus()
            return false
        }
        return true
    }

    private fun updateUIState(state: State) {
        // The step is stored before the layers switch, so later handlers see the new step.
        this.state = state
        when (state) {
            State.INPUT_PHONE -> showPhoneForm()
            State.INPUT_CODE -> showCodeForm()
            State.INPUT_SMS -> showSmsForm()
            State.END -> TODO("Not yet implemented")
        }
    }

    /**
     * After each show call, exactly one of the three form layers is visible.
     */
    private fun showPhoneForm() {
        with(binding) {
            phoneForm.phoneFormLayer.visibility = View.VISIBLE
            codeForm.codeFormLayer.visibility = View.GONE
            smsForm.smsFormLayer.visibility = View.GONE
        }
    }

    private fun showCodeForm() {
        with(binding) {
            phoneForm.phoneFormLayer.visibility = View.GONE
            codeForm.codeFormLayer.visibility = View.VISIBLE
            smsForm.smsFormLayer.visibility = View.GONE
        }
    }

    private fun showSmsForm() {
        with(binding) {
            phoneForm.phoneFormLayer.visibility = View.GONE
            codeForm.codeFormLayer.visibility = View.GONE
            smsForm.smsFormLayer.visibility = View.VISIBLE
        }
    }

    /**
     * Nothing in this class hides the button again once it is shown.
     */
    private fun showSmsRequestButton() {
        requestSmsButton.visibility = View.VISIBLE
    }

    /**
     * Restores phone entry inside the phone form and hides the QR image, text and progress.
     */
    private fun showLoginQrCodeButton(){
        loginByQrCodeButton.visibility = View.VISIBLE
        loginByPhoneButton.visibility = View.GONE
        phoneButton.visibility = View.VISIBLE
        phoneInputLayout.visibility = View.VISIBLE
        qrCodeView.visibility = View.GONE
        qrInstructionText.visibility = View.GONE
        qrCodeProgress.visibility = View.GONE

    }
    /**
     * Reverse of showLoginQrCodeButton: shows the QR elements and hides phone entry.
     */
    private fun showLoginPhoneCodeButton(){
        loginByQrCodeButton.visibility = View.GONE
        loginByPhoneButton.visibility = View.VISIBLE
        phoneButton.visibility = View.GONE
        phoneInputLayout.visibility = View.GONE
        qrCodeView.visibility = View.VISIBLE
        qrInstructionText.visibility = View.VISIBLE
        qrCodeProgress.visibility = View.VISIBLE
    }

    /**
     * The terminated mask stops input at the Russian phone pattern's length.
     */
    private fun setMaskForPhoneEditText() {
        val phoneMask = MaskImpl.createTerminated(PredefinedSlots.RUS_PHONE_NUMBER)
        val phoneFormatWatcher: FormatWatcher = MaskFormatWatcher(phoneMask)
        phoneFormatWatcher.installOn(phoneEditText)

        // When the empty field gains focus, one character is set so the watcher can format the
        // field. Text already present is left alone.
        phoneEditText.onFocusChangeListener = View.OnFocusChangeListener { _, hasFocus ->
            if (hasFocus && phoneEditText.text.isNullOrEmpty()) {
                phoneEditText.setText("l")
            }
        }
    }

    /**
     * Colours and bolds characters 18 up to 31 (end excluded) of the resource string. The string
     * must be at least 31 characters long, or setSpan throws.
     */
    private fun setSpannableSmsRequestButton() {
        val textToSpan = getString(R.string.did_not_receive_sms)
        val spannableStringOne = SpannableString(textToSpan)
        spannableStringOne.setSpan(ForegroundColorSpan(ContextCompat.getColor(requireContext(), R.color.colorPrimary)),
                18, 31, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        spannableStringOne.setSpan(StyleSpan(Typeface.BOLD), 18, 31, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        requestSmsButton.text = spannableStringOne
    }

    /**
     * The image encodes the raw ANDROID_ID, while the QR login request sends its hash.
     */
    @SuppressLint("HardwareIds")
    private fun setQRCode(){
        val android_id = Settings.Secure.getString(context?.contentResolver, Settings.Secure.ANDROID_ID)
        val bitmap = generator.getQrCodeBitmap(android_id)
        qrCodeView.setImageBitmap(bitmap)
    }

    /**
     * Must run after onCreateView sets binding and before any listener or helper uses these
     * lateinit fields. Both sign-in buttons are named signInButton but come from different
     * sub-bindings.
     */
    private fun findViews() {
        phoneEditText = binding.phoneForm.phoneEditText
        phoneButton = binding.phoneForm.signInButton

        requestSmsButton = binding.codeForm.sendSmsButton
        codeEditText = binding.codeForm.codeEditText
        codeButton = binding.codeForm.codeSendButton

        smsEditText = binding.smsForm.smsEditText
        smsButton = binding.smsForm.signInButton
        loginByQrCodeButton = binding.phoneForm.loginVideoPanelBtn
        loginByPhoneButton = binding.phoneForm.loginSmartphoneBtn
        requestSmsAgainTextView = binding.smsForm.sendAgainTv
        qrCodeView = binding.phoneForm.qrCodeView
        qrInstructionText = binding.phoneForm.qrInstructionText
        phoneInputLayout = binding.phoneForm.phoneInputLayout
        qrCodeProgress = binding.phoneForm.qrCodeProgress
    }

    /**
     * Turns the whole stringRes text inside view into a clickable accent-coloured link with 0.3
     * highlight alpha. The view must already contain that text; the countdown sets it just before
     * the call.
     */
    internal fun makeLink(view: TextView, @StringRes stringRes: Int,
                          listener: Link.OnClickListener
    ) {
        val link1: Link = Link(view.getContext().getString(stringRes))
                .setTextColor(Utils.getColor(view.getContext(), R.color.colorAccent))
                .setTextColorOfHighlightedLink(Utils.getColor(view.getContext(), R.color.colorAccent))
                .setHighlightAlpha(.3f).setOnClickListener(listener)
        val builder = LinkBuilder.on(view).addLink(link1)
        builder.build()
    }

    /**
     * updateUIState maps each of the first three steps to one visible form layer.
     */
    private enum class State {
        INPUT_PHONE,
        INPUT_CODE,
        INPUT_SMS,
        END
    }

    companion object
}

/*
 * Lets the user choose how many trailing digits of their phone number make up their code and saves
 * that length. readUser loads the user from Realm, and setupCodeView shows the number split into a
 * prefix and a code. The plus and minus buttons change the length between 2 and 6. Save sends the
 * length through RestClient, writes the returned user to Realm, shows the new code and closes. All
 * subscriptions share bleDisposable, which is cleared in onStop and disposed in onDestroy.
 */
package ru.dordedor.domofon.prodomofon.ble

import android.content.Context
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import dev.zero.application.Config
import dev.zero.application.RealmHelper
import dev.zero.application.Utils
import dev.zero.application.network.common.RestClient
import dev.zero.application.setOrientation
import dev.zero.io.DialogManager
import io.reactivex.Flowable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import ru.dordedor.domofon.prodomofon.R
import ru.dordedor.domofon.prodomofon.databinding.ActivityCodeSetupDialogBinding

class CodeSetupDialogActivity : AppCompatActivity() {
    private lateinit var binding: ActivityCodeSetupDialogBinding

    private val bleDisposable = CompositeDisposable()

    private lateinit var userId: String
    private lateinit var userPhone: String
    /**
     * Stays 0 until readUser copies in the stored blePassLength.
     */
    private var currentLength: Int = 0
    private val maxLength = 6
    private val minLength = 2

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityCodeSetupDialogBinding.inflate(layoutInflater)
        setContentView(binding.root)
        setOrientation(Config.getLauncherRotationAngle())
        setupButtons()
        readUser()
    }

    override fun onStop() {
        super.onStop()
        // clear cancels pending subscriptions but leaves the container usable for later adds,
        // while dispose in onDestroy makes it drop anything added afterwards.
        bleDisposable.clear()
    }

    override fun onDestroy() {
        super.onDestroy()
        bleDisposable.dispose()
    }

    private fun setupButtons() {
        binding.cancelBtn.setOnClickListener {
            onBackPressed()
        }
        // Taps before readUser has assigned userId do nothing, so the request never runs with an
        // unset id.
        binding.saveCodeBtn.setOnClickListener { if (::userId.isInitialized) trySaveCode(this) }
        binding.plusCodeBtn.setOnClickListener {
            if (!::userPhone.isInitialized) return@setOnClickListener
            // At length 6 a tap shows the too-many-symbols error instead of growing the code.
            if (currentLength < maxLength) {
                currentLength++
                setupCodeView(userPhone, currentLength)
            } else {
                DialogManager.Instance.showErrorDialog(it.context, R.string.station_settings, R.string.err_to_many_symbols) { _, _ -> }
            }
        }
        binding.minusCodeBtn.setOnClickListener {
            if (currentLength > minLength) {
                currentLength--
                setupCodeView(userPhone, currentLength)
            } else {
                DialogManager.Instance.showErrorDialog(it.context, R.string.station_settings, R.string.err_to_short_symbols) { _, _ -> }
            }
        }
    }

    // The code is the last currentLength digits of the phone number
    private fun setupCodeView(userPhone: String, currentLength: Int) {
        // Example: "+71234567890" has 12 characters, and with currentLength 4, middle is 8,
        // passText is "7890" and numb is "+7123456".
        val middle = userPhone.length - currentLength
        val passText = userPhone.substring(middle)
        val numb = userPhone.substring(0, middle)
        binding.codeTVTitle.text = Utils.fromHtml(dev.zero.application.Utils.format(this, R.string.code_title, numb, passText))
    }

    private fun readUser() {
        // filter and take(1) wait for the first loaded snapshot and ignore later changes; flatMap
        // emits each user in it, and each valid one overwrites the fields, so the last valid user
        // wins.
        bleDisposable.add(
            RealmHelper.getUserDataFlowable(applicationContext)
                .filter { it.isLoaded }
                .take(1)
                .flatMap { Flowable.fromIterable(it) }
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe { user ->
                    if (user.isValid) {
                        userId = user.id
                        // The code view splits this prefixed string, so the prefix counts toward
                        // the prefix part but never toward the code digits.
                        userPhone = "+7" + user.phone
                        currentLength = user.blePassLength
                        setupCodeView(userPhone, currentLength)
                    }
                }
        )
    }

    private fun trySaveCode(context: Context) {
        if (Utils.checkConnection(context)) {
            DialogManager.Instance.showProgressDialog(context)
            bleDisposable.add(
                RestClient(Utils.isSipEnabled(context))
                    .setPassLength(userId, currentLength)
                    .subscribe({ user ->
                        DialogManager.Instance.hide()

                        RealmHelper.updateUser(context, user) {
                            // The shown code is rebuilt from the server's phone and blePassLength,
                            // not from the local userPhone and currentLength.
                            val middle = user.phone.length - user.blePassLength
                            val code = user.phone.substring(middle)
                            // Called from updateUser's callback, so the alert comes only after the
                            // Realm update hands control back.
                            finishSave(code)
                            dev.zero.application.Utils.p("", "user updated $user")
                        }
                    }, {
                        DialogManager.Instance.hide()
                        Utils.handleErrorDefault(context, it)
                    })
            )
        }
    }

    private fun finishSave(code: String) {
        DialogManager.Instance.showAlert(this, getString(R.string.station_settings), String.format(getString(R.string.your_new_code), code)
        ) { dialog, _ ->
            dialog.dismiss()
            // Leaves the screen the same way the cancel button does, once the user confirms the
            // alert.
            onBackPressed()
        }
    }
}

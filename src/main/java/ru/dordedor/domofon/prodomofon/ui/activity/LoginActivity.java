/*
 * Hosts the login flow. It sets up the toolbar and title, shows NewLoginFragment as the first
 * fragment with no back stack entry, and routes later fragment swaps into a fixed container with a
 * fade. Back presses go to a registered listener first, which decides whether default handling
 * runs. startMainActivity opens the main screen in a fresh task.
 */
package ru.dordedor.domofon.prodomofon.ui.activity;

import android.content.Intent;
import android.os.Bundle;

import androidx.databinding.DataBindingUtil;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import dev.zero.application.AnyExtKt;
import dev.zero.application.Config;
import dev.zero.io.DialogManager;
import dev.zero.io.interfaces.OnBackListener;

import ru.dordedor.domofon.prodomofon.R;
import ru.dordedor.domofon.prodomofon.databinding.ActivityLoginBinding;
import ru.dordedor.domofon.prodomofon.ui.fragments.login.NewLoginFragment;

public class LoginActivity extends CommonFragmentActivity {
    /**
     * While this is null, back always gets the default handling.
     */
    private OnBackListener backListener;
    private ActivityLoginBinding binding;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        binding = DataBindingUtil.setContentView(this, R.layout.activity_login);
        AnyExtKt.setOrientation(this, Config.getLauncherRotationAngle());

        setSupportActionBar(binding.toolbar);
        setTitle(2132017236);

        // true marks this as the first fragment, so it gets no back stack entry and back from it
        // finishes the activity.
        replaceFragment(new NewLoginFragment(), true);
    }

    @Override
    public void onBackPressed() {
        if(backListener != null) {
            // A true return allows the default back behaviour, and false consumes the press.
            if(backListener.onBackPressed()) {
                super.onBackPressed();
            }
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Hides any open dialog when the activity stops, and again when it is destroyed.
        DialogManager.Instance.hide();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        DialogManager.Instance.hide();
    }

    /**
     * backStack is forwarded as isFirstAdded: true skips the back stack entry and false adds one.
     */
    public void replaceFragment(Fragment fragment, boolean backStack) {
        super.replaceFragment(fragment, 2131362027,
                FragmentTransaction.TRANSIT_FRAGMENT_FADE, backStack);
    }

    public void startMainActivity() {
        Intent intent = new Intent(this, MainActivity.class);
        // Combined with CLEAR_TASK, this clears existing activities, including this one, so back
        // from the main screen does not return to login.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
    }
}

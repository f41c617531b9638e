/*
 * Startup screen that shows a layout and, after 100 ms, opens DialogActivity if the user is logged
 * in or LoginActivity otherwise. The next screen starts in a cleared task, and the splash finishes
 * itself.
 */
package ru.dordedor.domofon.prodomofon.ui.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;

import androidx.appcompat.app.AppCompatActivity;

import dev.zero.application.AnyExtKt;
import dev.zero.application.Config;

@SuppressLint("CustomSplashScreen")
public  class SplashActivity extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(2131558448);
        AnyExtKt.setOrientation(this, Config.getLauncherRotationAngle());
        // The no-argument Handler binds to the current thread's looper, which is the main thread
        // in onCreate, so the delayed lambda runs on the UI thread.
        new Handler().postDelayed(() -> {
            Intent i;
            if (Config.isLoggedIn()) {
                i = new Intent(SplashActivity.this, DialogActivity.class);
            } else {
                i = new Intent(SplashActivity.this, LoginActivity.class);
            }
            // CLEAR_TASK with NEW_TASK drops the splash and anything below it from the task, so
            // back from the next screen does not return here.
            i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP |
                    Intent.FLAG_ACTIVITY_NEW_TASK |
                    Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(i);
            SplashActivity.this.finish();
        }, 100);
    }
}

/*
 * Application class that sets up process-wide state once at startup. It publishes itself as a
 * static singleton, initialises Utils, Config and the log collector, creates one Glide request
 * manager, activates AppMetrica and installs a global RxJava error handler. Config's lazy
 * preference lookup and its URL accessors reach the app through getInstance, so the instance has
 * to be assigned before them, as onCreate does.
 */
package dev.zero.application;

import androidx.multidex.MultiDexApplication;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import dev.zero.application.logcollector.LogCollector;
import dev.zero.application.network.common.RestService;

import io.appmetrica.analytics.AppMetrica;
import io.appmetrica.analytics.AppMetricaConfig;
import io.reactivex.exceptions.UndeliverableException;
import io.reactivex.plugins.RxJavaPlugins;

import java.io.IOException;

public class MyApp extends MultiDexApplication {
    private static MyApp Instance;
    private RequestManager glide;

    @Override
    public void onCreate() {
        super.onCreate();

        // Makes Java networking prefer IPv4 addresses; it is set first so that later connections
        // in the process see it.
        System.setProperty("java.net.preferIPv4Stack" , "true");
        Utils.p("DomofonApplication", "onCreate()");
        // Assigned before Config.init and the other setup steps, since code they reach may call
        // getInstance.
        Instance = this;
        Utils.init(RestService.class);
        Config.init(MyApp.this);

        //Log Collector
        LogCollector.enableLogging(true);
        LogCollector.write("~~~ DEFAULT", "Приложение запущено!");
        // One application-scoped RequestManager, handed out by glide(), so image loads are not
        // bound to any activity's lifecycle.
        glide = Glide.with(this);

        // Create a new configuration and activate the AppMetrica SDK.
        AppMetricaConfig appMetricaConfig = AppMetricaConfig.newConfigBuilder(getString(R.string.appmetrica_api_key)).build();
        // Initializing the AppMetrica SDK.
        AppMetrica.activate(this, appMetricaConfig);

        // RxJava sends here the errors that no subscriber is left to receive; without a handler
        // they would go to the thread's uncaught handler and usually crash the app.
        RxJavaPlugins.setErrorHandler(e -> {
            if (e instanceof UndeliverableException && e.getCause() != null) {
                // Unwraps the wrapper so the checks below see the real cause.
                e = e.getCause();
            }
            // I/O and interrupt errors that arrive after a stream was disposed are dropped
            // silently.
            if (e instanceof IOException) {
                return;
            }
            if (e instanceof InterruptedException) {
                return;
            }
            if ((e instanceof NullPointerException) || (e instanceof IllegalArgumentException)) {
                // With no default handler the error is dropped; otherwise it is forwarded, which
                // normally ends the process, so the Crashlytics line after it runs only if that
                // call returns.
                if (Thread.getDefaultUncaughtExceptionHandler() == null) {
                    return;
                }
                Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                FirebaseCrashlytics.getInstance()
                        .log("RxJavaPlugins uncaughtExceptionHandler is null but error is NullPointerException || error is IllegalArgumentException :" + e.getMessage());
                return;
            }
            if (e instanceof IllegalStateException) {
                if (Thread.getDefaultUncaughtExceptionHandler() == null) {
                    return;
                }
                Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                FirebaseCrashlytics.getInstance()
                        .log("RxJavaPlugins uncaughtExceptionHandler is null but error is IllegalStateException :" + e.getMessage());
                return;
            }
            // Any other error is only written to the Crashlytics log and is not rethrown.
            FirebaseCrashlytics.getInstance()
                    .log("Undeliverable exception received, not sure what to do " + e.getMessage());
        });
    }

    public static MyApp getInstance() {
        return Instance;
    }

    public RequestManager glide(){
        return glide;
    }
}

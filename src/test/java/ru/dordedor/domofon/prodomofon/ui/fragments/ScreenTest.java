package ru.dordedor.domofon.prodomofon.ui.fragments;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import host.Host;
import ru.dordedor.domofon.prodomofon.ui.LoggedIn;
import ru.dordedor.domofon.prodomofon.ui.activity.MainActivity;

/**
 * A logged-in user (the stand-in's u1 with contracts 10245 and 20777) on the main screen; the
 * screens under test are opened in it as the app opens them.
 */
public abstract class ScreenTest {
    protected LoggedIn env;
    protected MainActivity activity;
    private ActivityController<MainActivity> controller;

    @Before
    public void logIn() throws Exception {
        env = new LoggedIn();
        Host.prepare(env.app);
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
    }

    @After
    public void stopServer() {
        controller.pause().stop().destroy();   // the main screen lets go of what outlives a test (event bus, subscriptions)
        env.stop();
    }

    protected void open(Fragment fragment) throws InterruptedException {
        activity.replaceFragment(fragment, false);
        await(() -> true);
    }

    protected void await(BooleanSupplier condition) throws InterruptedException {
        env.waitFor(condition);
    }

    /** The texts of the visible text views on screen. */
    protected List<String> texts() {
        List<String> out = new ArrayList<>();
        collect(activity.getWindow().getDecorView(), out);
        return out;
    }

    private static void collect(View v, List<String> out) {
        if (v.getVisibility() != View.VISIBLE) return;
        if (v instanceof TextView) out.add(((TextView) v).getText().toString());
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) collect(((ViewGroup) v).getChildAt(i), out);
    }

    /** The visible views of a type on screen, in layout order. */
    protected <T extends View> List<T> views(Class<T> type) {
        return views(activity.getWindow().getDecorView(), type);
    }

    protected static <T extends View> List<T> views(View root, Class<T> type) {
        List<T> out = new ArrayList<>();
        collect(root, type, out);
        return out;
    }

    private static <T extends View> void collect(View v, Class<T> type, List<T> out) {
        if (type.isInstance(v) && v.getVisibility() == View.VISIBLE) out.add(type.cast(v));
        if (v instanceof ViewGroup g) for (int i = 0; i < g.getChildCount(); i++) collect(g.getChildAt(i), type, out);
    }
}

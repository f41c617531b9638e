/*
 * Tests the main screen's jobs against the stub API through LoggedIn. LoggedIn logs a user in,
 * loads contract c1, and runs the RestService intents the app starts while it waits. contracts()
 * opens and lays out the contract list, and card() finds a card by its text. positive() presses
 * the positive button of the latest MaterialDialog, and openFirstDoor() goes from a card through
 * the door list to its first panel. The tests cover door opening with a debt, alias changes, an
 * admin's second-token login, the admin web form, log upload, forced upgrade, the help entries,
 * and the door list closing on pause.
 */
package ru.dordedor.domofon.prodomofon.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.provider.Settings;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;

import dev.zero.application.Config;
import dev.zero.application.RealmHelper;
import dev.zero.application.Utils;
import dev.zero.application.opendoor.DoorListDialogActivity;
import host.Host;
import ru.dordedor.domofon.prodomofon.R;
import ru.dordedor.domofon.prodomofon.ui.LoggedIn;
import ru.dordedor.domofon.prodomofon.ui.fragments.contracts.ContractsListFragment;

/** The main screen's jobs, the admin's too, against the API stand-in. */
@RunWith(RobolectricTestRunner.class)
public class MainScreenJobsTest {
    /**
     * Built anew for each test; it owns the API server, which tearDown stops.
     */
    private LoggedIn in;

    @Before
    public void setUp() throws Exception {
        in = new LoggedIn();
        Host.prepare(in.app);
    }

    @After
    public void tearDown() {
        in.stop();
    }

    /**
     * Waits through in.waitFor, which also runs the started RestService intents, until both
     * contracts are listed.
     */
    private MainActivity contracts() throws Exception {
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        activity.replaceFragment(1);
        in.waitFor(() -> {
            RecyclerView list = activity.findViewById(R.id.recyclerView);
            return list != null && list.getAdapter() != null && list.getAdapter().getItemCount() == 2;
        });
        RecyclerView list = activity.findViewById(R.id.recyclerView);
        // A fixed 800x4000 layout makes both cards child views; card() searches only the children.
        list.measure(View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 800, 4000);
        return activity;
    }

    /**
     * Returns the first child whose combined text contains the number, so the number must not
     * appear in an earlier card's text.
     */
    private static View card(MainActivity activity, String number) {
        RecyclerView list = activity.findViewById(R.id.recyclerView);
        for (int i = 0; i < list.getChildCount(); i++) {
            if (textIn(list.getChildAt(i)).contains(number)) return list.getChildAt(i);
        }
        throw new AssertionError("no card " + number);
    }

    /**
     * Walks the views depth first and joins the text of each TextView with spaces. A TextView's
     * own children, if any, are not visited.
     */
    private static String textIn(View v) {
        if (v instanceof TextView) return ((TextView) v).getText().toString();
        StringBuilder s = new StringBuilder();
        if (v instanceof android.view.ViewGroup)
            for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) s.append(textIn(((android.view.ViewGroup) v).getChildAt(i))).append(' ');
        return s.toString();
    }

    /**
     * Waits until a MaterialDialog is showing before clicking, because dialogs appear after
     * asynchronous work.
     */
    private void positive() throws Exception {
        in.waitFor(() -> ShadowDialog.getLatestDialog() instanceof MaterialDialog && ShadowDialog.getLatestDialog().isShowing());
        MaterialDialog d = (MaterialDialog) ShadowDialog.getLatestDialog();
        d.getActionButton(DialogAction.POSITIVE).performClick();
    }

    /** Taps the card's open button: both contracts have several panels, so the door list opens; taps its first panel. */
    private void openFirstDoor(MainActivity activity, String number) throws Exception {
        card(activity, number).findViewById(R.id.openDoorBtn).performClick();
        Intent next = shadowOf(in.app).getNextStartedActivity();
        assertEquals(DoorListDialogActivity.class.getName(), next.getComponent().getClassName());
        // The door list shows its panels in a dialog, which is then read through ShadowDialog.
        Robolectric.buildActivity(DoorListDialogActivity.class, next).setup();
        in.waitFor(() -> {
            RecyclerView rv = ShadowDialog.getLatestDialog().findViewById(R.id.recyclerView);
            // More than one item is needed because the list starts with the address header.
            return rv.getAdapter() != null && rv.getAdapter().getItemCount() > 1;
        });
        RecyclerView rv = ShadowDialog.getLatestDialog().findViewById(R.id.recyclerView);
        rv.measure(View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 800, 2000);
        int i = 0;
        while (rv.getChildAt(i).findViewById(R.id.clickView) == null) i++;  // past the address header
        rv.getChildAt(i).findViewById(R.id.clickView).performClick();
    }

    @Test
    public void contractCardOpensTheDoorThroughTheDoorListAndADebtIsRefused() throws Exception {
        MainActivity activity = contracts();
        openFirstDoor(activity, "20777");
        // Contract 20777 owes money: the server records a debt and does not open the door.
        in.waitFor(() -> httpState().contains("debt"));
        // String.valueOf turns a missing toast text into "null", so contains does not throw before
        // the toast appears.
        in.waitFor(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).contains("owes"));
        openFirstDoor(activity, "10245");
        in.waitFor(() -> httpState().contains("\"doors\":[{"));
    }

    private String httpState() {
        // The checked exception is wrapped so the call fits inside a BooleanSupplier.
        try { return in.http("GET", "stub/state", null).toString(); } catch (Exception e) { throw new RuntimeException(e); }
    }

    @Test
    public void aliasIsChangedAndReset() throws Exception {
        MainActivity activity = contracts();
        ContractsListFragment list = (ContractsListFragment) activity.getSupportFragmentManager().findFragmentById(R.id.main_container);
        list.onChangeAlias("c1");                                     // the card's gear menu: set alias
        positive();                                                   // the explanation
        in.waitFor(() -> ShadowDialog.getLatestDialog() instanceof MaterialDialog && ((MaterialDialog) ShadowDialog.getLatestDialog()).getItems() != null);
        MaterialDialog choice = (MaterialDialog) ShadowDialog.getLatestDialog();
        // Picks the second offered alias; the value is parsed from that same item to know what to
        // expect.
        choice.setSelectedIndex(1);
        choice.getActionButton(DialogAction.POSITIVE).performClick();
        int alias = Integer.parseInt(choice.getItems().get(1).toString());
        in.waitFor(() -> RealmHelper.getContractById(in.app, "c1").getAlias() == alias);
        list.onResetAlias("c1", 12);                                 // the gear menu: reset (the flat number)
        positive();
        in.waitFor(() -> RealmHelper.getContractById(in.app, "c1").getAlias() == 12);
        activity.contractListVM.newAliasForContract("c1", alias);    // the drawer's change: MainActivity's own view model
        in.waitFor(() -> RealmHelper.getContractById(in.app, "c1").getAlias() == alias);
    }

    @Test
    public void adminLogsInWithASecondTokenAndDropsIt() throws Exception {
        // Makes the server give this user the admin role; user data is fetched again so Config
        // picks it up.
        in.http("GET", "stub/set?role=admin", null);
        Utils.sendActionToRestService(in.app, "dev.zero.io_package.Const.Service.ACTION_GET_USER_DATA");
        in.waitFor(Config::isAdmin);
        String first = Config.getToken();
        MainActivity main = Robolectric.setupActivity(MainActivity.class);
        main.findViewById(R.id.logout_btn).performClick();
        Intent login = shadowOf(in.app).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class, login).setup().get();
        ((TextView) activity.findViewById(R.id.phone_editText)).setText("+7 (900) 123-45-67");
        activity.findViewById(R.id.sign_in_button).performClick();
        // An admin who logs in again receives a second token, and it becomes the current one.
        in.waitFor(() -> !Config.getSecondToken().isEmpty());
        assertFalse(first.equals(Config.getToken()));
        // Logging out drops the second token and brings back the first.
        main.logoutUser();
        assertTrue(Config.getSecondToken().isEmpty());
        assertEquals(first, Config.getToken());
    }

    @Test
    public void adminWebFormLoadsTheUrlWithTheToken() throws Exception {
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        // Fragment 20 is the admin web form.
        activity.replaceFragment(20);
        in.waitFor(() -> activity.findViewById(R.id.url) != null);
        ((TextView) activity.findViewById(R.id.url)).setText("127.0.0.1/form");
        activity.findViewById(R.id.submit).performClick();
        String url = shadowOf((android.webkit.WebView) activity.findViewById(R.id.webView)).getLastLoadedUrl();
        assertTrue(url, url.startsWith("https://127.0.0.1/form") && url.contains(Config.getToken()));
    }

    @Test
    public void longPressOnTheToolbarUploadsTheLog() throws Exception {
        // The long press uploads this file; the server's uploads list then stops being empty.
        Files.writeString(new File(in.app.getFilesDir(), "domofon.log").toPath(), "log line");
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        activity.findViewById(R.id.toolbar).performLongClick();
        in.waitFor(() -> !httpState().contains("\"uploads\":[]"));
    }

    @Test
    public void upgradeRequiredSendsToTheStore() throws Exception {
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        // The flag is set after the activity starts; fetching user data again brings up the
        // upgrade dialog, whose positive button opens the store.
        in.http("GET", "stub/set?upgradeRequired=true", null);
        Utils.sendActionToRestService(in.app, "dev.zero.io_package.Const.Service.ACTION_GET_USER_DATA");
        positive();
        Intent store = shadowOf(in.app).getNextStartedActivity();
        while (store != null && !Intent.ACTION_VIEW.equals(store.getAction())) store = shadowOf(in.app).getNextStartedActivity();
        assertTrue(store.getDataString(), store.getDataString().contains(activity.getPackageName()));
    }

    @Test
    public void helpContactsAndPermissionEntriesOpenTheirPages() throws Exception {
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        // Clears earlier starts so each read below sees the activity its own entry opened.
        shadowOf(in.app).clearNextStartedActivities();
        activity.replaceFragment(15);
        assertTrue(shadowOf(in.app).getNextStartedActivity().getDataString().contains("instruction"));
        activity.replaceFragment(16);
        assertTrue(shadowOf(in.app).getNextStartedActivity().getDataString().contains("contacts"));
        activity.replaceFragment(17);
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, shadowOf(in.app).getNextStartedActivity().getAction());
    }

    @Test
    public void doorListScreenFinishesOnPause() {
        ActivityController<DoorListActivity> c = Robolectric.buildActivity(DoorListActivity.class).setup();
        // Pausing alone should finish the screen, with no call to finish from the test.
        c.pause();
        assertTrue(c.get().isFinishing());
    }
}

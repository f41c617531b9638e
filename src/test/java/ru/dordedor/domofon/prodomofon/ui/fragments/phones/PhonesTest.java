/*
 * Checks the phones screens against the test server. The tests list a contract's phones with names
 * taken from the device contacts, add a number (picked from contacts or typed) for two contracts,
 * delete a selected phone, edit a phone's schedule and switches, cap a schedule at ten items, and
 * save the calls-to-app switch. Each test drives the views, reads phones/allowed over env.http to
 * see what was stored, and often reopens the screen to check that it reads the stored state back.
 * Before every test, one contact named Мама with one number is written to the contacts provider.
 */
package ru.dordedor.domofon.prodomofon.ui.fragments.phones;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.net.Uri;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.CompoundButton;
import android.widget.TimePicker;
import android.app.Dialog;

import androidx.appcompat.widget.SwitchCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import android.provider.ContactsContract;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import host.Contacts;
import ru.dordedor.domofon.prodomofon.R;
import ru.dordedor.domofon.prodomofon.ui.fragments.ScreenTest;

@RunWith(RobolectricTestRunner.class)
public class PhonesTest extends ScreenTest {

    @Before
    public void contacts() {
        // host.Contacts answers for ContactsContract.AUTHORITY, and READ_CONTACTS is granted so
        // that the screens' contact queries reach it without asking. The row inserted here is the
        // one the add test's pick result names as data/1.
        Robolectric.setupContentProvider(Contacts.class, ContactsContract.AUTHORITY);
        shadowOf(env.app).grantPermissions(Manifest.permission.READ_CONTACTS);
        ContentValues mum = new ContentValues();
        mum.put(ContactsContract.Data.DISPLAY_NAME, "Мама");
        mum.put(ContactsContract.CommonDataKinds.Phone.NUMBER, "+7 900 765-43-21");
        env.app.getContentResolver().insert(ContactsContract.Data.CONTENT_URI, mum);
    }

    @Test
    public void listsTheContractsPhonesWithContactNames() throws Exception {
        open(PhonesFragmentKT.newInstance(10245, true, true, false));
        // Мама can only appear if a listed number is matched to the contact inserted in
        // contacts(). 20777 must not appear, because only contract 10245's phones are expected on
        // this list.
        await(() -> texts().contains("Мама"));
        await(() -> texts().contains("+7 (900) 123-45-67"));
        assertFalse(texts().toString().contains("20777"));
    }

    @Test
    public void aPhoneTypedOrPickedIsAddedForTheChosenContractsAndSelectedPhonesAreDeleted() throws Exception {
        // The new phone is added for both contracts c1 and c2.
        open(NewPhoneFragment.Companion.newInstance(new ArrayList<>(List.of("c1", "c2"))));
        EditText phone = activity.findViewById(R.id.phoneInputEt);
        // The touch is placed at x = 100000, beyond any field width, so it lands at the field's
        // far end.
        phone.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 100000, 1, 0));  // the contacts icon
        Intent pick = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        // The pick result points at data row 1. The field should then hold that contact's number,
        // which is compared by digits only: +7 900 765-43-21 becomes 79007654321.
        shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://com.android.contacts/data/1")));
        await(() -> phone.getText().toString().replaceAll("\\D", "").equals("79007654321"));
        phone.setText("+7 (900) 555-11-22");                                                   // typed instead
        activity.findViewById(R.id.addNewObject).performClick();
        // The toast naming the added number marks the end of the add request.
        await(() -> ShadowToast.getTextOfLatestToast() != null && ShadowToast.getTextOfLatestToast().contains("555"));
        PhonesFragmentKT list = PhonesFragmentKT.newInstance(20777, true, true, false);
        open(list);
        await(() -> texts().contains("+7 (900) 555-11-22"));
        // Splitting on the digits gives one more piece than there are matches, so length - 1
        // counts the stored entries for the number. That count is 2, one for each chosen contract.
        assertEquals(2, env.http("GET", "phones/allowed", null).toString().split("9005551122").length - 1);

        // Selection mode shows checkboxes. The first box is expected to select +7 (900) 123-45-67,
        // and the select-phones menu item then deletes it, so p3 must be gone from the server.
        activity.findViewById(R.id.deleteStateBtn).performClick();
        await(() -> !views(CheckBox.class).isEmpty());
        views(CheckBox.class).get(0).performClick();
        // The RoboMenuItem carries only the id and goes straight to onOptionsItemSelected, so no
        // toolbar menu has to be inflated.
        list.onOptionsItemSelected(new RoboMenuItem(R.id.menu_action_select_phones));
        await(() -> !textsContain("+7 (900) 123-45-67"));
        assertFalse(env.http("GET", "phones/allowed", null).toString().contains("\"p3\""));
    }

    @Test
    public void aPhonesScheduleIsEditedSentAndShownAgain() throws Exception {
        open(PhonesFragmentKT.newInstance(10245, true, true, false));     // stores the phones
        await(() -> texts().contains("Мама"));
        // Phone p1 of contract c1 is opened with the data the list screen stored. Its single
        // schedule item shows 18:00.
        PhoneSettingsFragment settings = PhoneSettingsFragment.Companion.newInstance("p1", "9001234567", "c1");
        open(settings);
        await(() -> texts().contains("18:00"));
        activity.findViewById(R.id.addBtn).performClick();
        Dialog d = ShadowDialog.getLatestDialog();
        d.findViewById(R.id.add_schedule_btn).performClick();              // no day: refused
        assertEquals(env.app.getString(R.string.dialog_no_day_selected), ShadowToast.getTextOfLatestToast());
        // A new item is made with day 6 and an hour of 7 on the second picker. The list then has
        // two rows, with the stored item first.
        d.findViewById(R.id.day_6).performClick();
        ((TimePicker) d.findViewById(R.id.time_picker_2)).setHour(7);
        d.findViewById(R.id.add_schedule_btn).performClick();
        RecyclerView list = activity.findViewById(R.id.scheduleList);
        await(() -> list.getChildCount() == 2);
        list.getChildAt(0).performClick();                                 // edit the stored one
        Dialog e = ShadowDialog.getLatestDialog();
        ((TimePicker) e.findViewById(R.id.time_picker_2)).setHour(20);
        e.findViewById(R.id.add_schedule_btn).performClick();
        list.getChildAt(1).performLongClick();                             // remove the new one
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE).performClick();
        ((CompoundButton) activity.findViewById(R.id.gsmSwitch)).setChecked(false);
        ((CompoundButton) activity.findViewById(R.id.alwaysSwitch)).setChecked(true);
        // The submit item is dispatched directly, as with the list's menu.
        settings.onOptionsItemSelected(new RoboMenuItem(R.id.menu_item_submit));
        await(() -> env.app.getString(R.string.config_saved).equals(ShadowToast.getTextOfLatestToast()));

        open(PhoneSettingsFragment.Companion.newInstance("p1", "9001234567", "c1"));
        // On reopening, the screen shows only the edited item and the switches as they were left.
        await(() -> texts().contains("20:00"));
        assertEquals(1, ((RecyclerView) activity.findViewById(R.id.scheduleList)).getChildCount());
        assertFalse(((CompoundButton) activity.findViewById(R.id.gsmSwitch)).isChecked());
        assertTrue(((CompoundButton) activity.findViewById(R.id.alwaysSwitch)).isChecked());
        String stored = env.http("GET", "phones/allowed", null).toString();
        // 72000 is 20 × 3600, the 20:00 set on the second picker stored as seconds from midnight.
        // useGSM follows the turned-off gsmSwitch.
        assertTrue(stored, stored.contains("\"end\":72000") && stored.contains("\"useGSM\":false"));
    }

    @Test
    public void aScheduleTakesAtMostTenItems() throws Exception {
        open(PhonesFragmentKT.newInstance(10245, true, true, false));
        await(() -> texts().contains("Мама"));
        open(PhoneSettingsFragment.Companion.newInstance("p1", "9001234567", "c1"));
        await(() -> texts().contains("18:00"));                            // one stored item
        View add = activity.findViewById(R.id.addBtn);
        // One item is already stored and nine more are added, each with day 1 only, which brings
        // the total to 10.
        for (int i = 1; i < 10; i++) {
            add.performClick();
            Dialog d = ShadowDialog.getLatestDialog();
            d.findViewById(R.id.day_1).performClick();
            d.findViewById(R.id.add_schedule_btn).performClick();
        }
        await(() -> true);
        assertEquals(10, ((RecyclerView) activity.findViewById(R.id.scheduleList)).getAdapter().getItemCount());
        assertEquals(View.GONE, add.getVisibility());
        // performClick still fires on a GONE view, so the screen's own limit check has to produce
        // this toast.
        add.performClick();
        assertEquals(env.app.getString(R.string.schedule_limit_exceeded), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void theCallsToAppSwitchIsSavedAndReadBack() throws Exception {
        PhonesFragmentKT phones = PhonesFragmentKT.newInstance(20777, true, true, false);
        open(phones);
        await(() -> !views(SwitchCompat.class).isEmpty());
        // The last switch on contract 20777's list is turned on. The stored record then expected
        // is p3's, with sipEnabled true.
        views(SwitchCompat.class).get(views(SwitchCompat.class).size() - 1).setChecked(true);
        phones.onOptionsItemSelected(new RoboMenuItem(R.id.menu_action_edit_done));
        await(() -> stored().contains("\"p3\",\"contractId\":\"c2\",\"number\":\"9001234567\",\"active\":true,\"position\":0,\"sipEnabled\":true"));
        open(PhonesFragmentKT.newInstance(20777, true, true, false));
        await(() -> !views(SwitchCompat.class).isEmpty() && views(SwitchCompat.class).get(views(SwitchCompat.class).size() - 1).isChecked());
    }

    private String stored() {
        // env.http throws a checked exception that the BooleanSupplier passed to await cannot
        // throw, so it is rethrown unchecked.
        try { return env.http("GET", "phones/allowed", null).toString(); } catch (Exception e) { throw new RuntimeException(e); }
    }

    private boolean textsContain(String s) { return texts().contains(s); }
}

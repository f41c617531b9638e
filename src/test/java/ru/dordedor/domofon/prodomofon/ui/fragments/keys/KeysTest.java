/*
 * Covers the keys screens on the logged-in main screen. The first test lists the keys, comments
 * one, deletes one and unlocks one in the selection modes, then starts combining and refreshes to
 * see the combined keys. The other two tests add a key through NewSomethingFragment for the chosen
 * contracts, once typed on the hex keyboard and once read from an NFC tag. The checkbox helper
 * finds a row's check box by its key number. The stored helper reads the server's key list as JSON
 * text, so checks see the server's state.
 */
package ru.dordedor.domofon.prodomofon.ui.fragments.keys;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.inputmethodservice.KeyboardView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import dev.zero.io.HexadecimalKeyboard;
import host.Host;
import ru.dordedor.domofon.prodomofon.R;
import ru.dordedor.domofon.prodomofon.ui.fragments.ScreenTest;
import ru.dordedor.domofon.prodomofon.ui.fragments.additional.SelectContractFragment;
import ru.dordedor.domofon.prodomofon.ui.fragments.phones.NewSomethingFragment;

@RunWith(RobolectricTestRunner.class)
public class KeysTest extends ScreenTest {

    @Test
    public void keysAreListedCommentedDeletedUnlockedAndCombined() throws Exception {
        KeysFragment keys = KeysFragment.newInstance(0, false);
        open(keys);
        await(() -> texts().contains("0A1B2C3D") && texts().contains("DEADBEEF"));
        // Leaving out the shop button keeps only the rows' image buttons, in layout order; index 1
        // picks the second of them.
        views(activity.findViewById(R.id.list), ImageButton.class).stream().filter(b -> b.getId() != R.id.shopBtn).toList().get(1).performClick();  // 20777's one key
        MaterialDialog comment = (MaterialDialog) ShadowDialog.getLatestDialog();
        // The comment goes into the dialog's input field before the positive button submits it.
        comment.getInputEditText().setText("Гараж");
        comment.getActionButton(DialogAction.POSITIVE).performClick();
        // stored() reads the server's key list, so the wait ends only once the comment is saved
        // there.
        await(() -> stored().contains("Гараж"));

        activity.findViewById(R.id.delete_key_btn).performClick();
        await(() -> !views(CheckBox.class).isEmpty());     // the rows' boxes show once the keys' mode is stored (a background transaction)
        assertTrue(texts().contains(env.app.getString(R.string.delete)) && !texts().contains(env.app.getString(R.string.menu_unlock)));   // the toolbar offers delete alone
        checkbox("0A1B2C3D").performClick();
        // The fragment's menu handler is called directly with a Robolectric menu item carrying the
        // delete id, not through the toolbar.
        keys.onOptionsItemSelected(new RoboMenuItem(R.id.action_delete));
        // Both the server and the screen must drop the key before the next step begins.
        await(() -> !stored().contains("0A1B2C3D") && !texts().contains("0A1B2C3D"));

        activity.findViewById(R.id.unlock_key_btn).performClick();
        // As with delete, the rows' boxes show only after the mode is stored, so the wait gates
        // the selection.
        await(() -> !views(CheckBox.class).isEmpty());
        checkbox("11223344").performClick();
        keys.onOptionsItemSelected(new RoboMenuItem(R.id.action_unlock));
        // The whole substring must appear in the JSON text, so the field order, the empty comment,
        // the touch time and removed=false all have to match.
        await(() -> stored().contains("\"number\":\"11223344\",\"comment\":\"\",\"touchTime\":\"2024-02-11T18:40:00.000Z\",\"removed\":false"));

        activity.findViewById(R.id.combine_keys).performClick();      // the stand-in combines at once; the app says it has started
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE).performClick();
        await(() -> env.app.getString(R.string.toast_composition_started_keys).equals(ShadowToast.getTextOfLatestToast()));
        // SwipeRefreshLayout keeps its refresh listener in a private field, so reflection fetches
        // it and onRefresh is called on it directly.
        Field pull = SwipeRefreshLayout.class.getDeclaredField("mListener");   // the list shows it at its next load: pull to refresh
        pull.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) pull.get(activity.findViewById(R.id.refresh_layout))).onRefresh();
        // The wait needs four matching rows in all across the two numbers once the list reloads.
        await(() -> texts().stream().filter(t -> t.equals("DEADBEEF") || t.equals("11223344")).count() == 4);
    }

    @Test
    public void aKeyTypedOnTheHexKeyboardIsAddedToTheChosenContracts() throws Exception {
        // The fragment gets c1 and c2 as the contracts to add the key to, passed in a mutable
        // ArrayList built from the fixed list.
        open(NewSomethingFragment.newInstance(SelectContractFragment.KEYS, new ArrayList<>(List.of("c1", "c2"))));
        EditText key = activity.findViewById(R.id.key_input_et);
        key.requestFocus();
        // The keyboard view's action listener is fetched by reflection and driven with onKey,
        // using each character's value as its key code.
        Method listener = KeyboardView.class.getDeclaredMethod("getOnKeyboardActionListener");
        listener.setAccessible(true);
        KeyboardView.OnKeyboardActionListener keyboard = (KeyboardView.OnKeyboardActionListener) listener.invoke(activity.findViewById(R.id.keyboardView));
        for (char c : "C0FFEE".toCharArray()) keyboard.onKey(c, null);
        activity.findViewById(R.id.addNewObject).performClick();               // 6 digits: refused
        assertEquals(env.app.getString(R.string.bad_key_format), String.valueOf(key.getError()));
        // Typing 1, 2 and 9 and then one delete leaves C0FFEE12, eight digits, which the add
        // button accepts.
        for (char c : "129".toCharArray()) keyboard.onKey(c, null);
        keyboard.onKey(HexadecimalKeyboard.CODE_DELETE, null);
        activity.findViewById(R.id.addNewObject).performClick();
        await(() -> ShadowToast.getTextOfLatestToast() != null && ShadowToast.getTextOfLatestToast().contains("C0FFEE12"));
        // Splitting on the number gives three pieces when it occurs twice, one record each for c1
        // and c2.
        assertEquals(3, stored().split("C0FFEE12").length);
    }

    /** The check box in the row of the key with this number. */
    private CheckBox checkbox(String number) {
        // Takes the first visible text view showing exactly this number; get() fails the test if
        // none matches.
        View v = views(TextView.class).stream().filter(t -> t.getText().toString().equals(number)).findFirst().get();
        while (views((ViewGroup) v.getParent(), CheckBox.class).isEmpty()) v = (View) v.getParent();
        // Taking the first box in that parent relies on the row holding only one.
        return views((ViewGroup) v.getParent(), CheckBox.class).get(0);
    }

    private String stored() {
        // The checked exception is wrapped so stored() can be called inside the BooleanSupplier
        // lambdas passed to await.
        try { return env.http("GET", "contracts/mykeys", null).toString(); } catch (Exception e) { throw new RuntimeException(e); }
    }

    @Test
    public void aKeyReadFromAnNfcTagIsAddedToTheContract() throws Exception {
        open(NewSomethingFragment.newInstance(SelectContractFragment.KEYS, new ArrayList<>(List.of("c1"))));
        // The tag value and the field's expected text hold the same four bytes in reverse order:
        // EF BE AD DE reads as DE AD BE EF.
        Host.nfc(activity, "EFBEADDE");
        await(() -> true);
        EditText key = activity.findViewById(R.id.key_input_et);
        assertEquals("DEADBEEF", key.getText().toString());
        activity.findViewById(R.id.addNewObject).performClick();
        // The add counts as finished once a toast naming the key number appears.
        await(() -> ShadowToast.getTextOfLatestToast() != null && ShadowToast.getTextOfLatestToast().contains("DEADBEEF"));
    }
}

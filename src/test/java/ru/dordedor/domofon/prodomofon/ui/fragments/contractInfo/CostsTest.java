/*
 * Exercises the contract screen's second tab, a list of six service rows, on the logged-in main
 * screen. One test checks the row texts by scrolling, then turns the service in row 2 on and off
 * again. Each switch passes two dialogs, and the test checks the toast, the check box and the
 * server's stored state. The other test taps row 3, whose service the server refuses to change,
 * and checks the error toast and that the server still has it off. The box helper reads a row's
 * bound check box, and dialog() reads the latest dialog shown.
 */
package ru.dordedor.domofon.prodomofon.ui.fragments.contractInfo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.databinding.DataBindingUtil;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import host.Host;
import ru.dordedor.domofon.prodomofon.R;
import ru.dordedor.domofon.prodomofon.databinding.InfoItemBinding;
import ru.dordedor.domofon.prodomofon.ui.fragments.ScreenTest;

@RunWith(RobolectricTestRunner.class)
public class CostsTest extends ScreenTest {

    /**
     * Tab 0 opens screen 2 and any other tab opens screen 22; the pager must land on the requested
     * tab or the test fails here.
     */
    private RecyclerView list(int tab) throws InterruptedException {
        activity.replaceFragment(tab == 0 ? 2 : 22, false);
        await(() -> true);
        ViewPager pager = activity.findViewById(R.id.viewPager);
        assertEquals(tab, pager.getCurrentItem());
        return (RecyclerView) ((androidx.fragment.app.Fragment) pager.getAdapter().instantiateItem(pager, tab)).getView().findViewById(R.id.infoItemsList);
    }

    @Test
    public void costsListTheServicesAndASwitchAsksThenChangesItOnTheServer() throws Exception {
        RecyclerView list = list(1);
        // All six items must be bound before scrolling, so positions 0 through 5 exist.
        await(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 6);
        // The last row may not be laid out until the list scrolls to it, and texts() sees only
        // views that exist and are visible.
        list.scrollToPosition(5);
        await(() -> texts().contains("Изготовление ключа"));
        assertTrue(texts().contains(activity.getString(R.string.single_services)));
        list.scrollToPosition(0);
        await(() -> true);
        assertTrue(texts().contains("Обслуживание домофона"));
        assertTrue(texts().contains("Видеонаблюдение"));

        // Adapter positions run one ahead of the server's services indexes in both tests: row 2
        // pairs with services[1] and row 3 with services[2].
        box(list, 2).performClick();
        await(() -> true);
        dialog().getActionButton(DialogAction.POSITIVE).performClick();   // the activation message
        // Each settle step lets the next dialog appear before dialog() fetches the latest one;
        // without it the same dialog could be clicked twice.
        await(() -> true);
        dialog().getActionButton(DialogAction.POSITIVE).performClick();   // the confirmation
        // The wait covers both the toast naming the service and the box turning checked, so the
        // server check below runs only after the switch has finished.
        await(() -> ShadowToast.getTextOfLatestToast() != null && ShadowToast.getTextOfLatestToast().contains("Видеонаблюдение") && box(list, 2).isChecked());
        // Reading the server's record directly confirms the change was stored, not only shown.
        assertTrue(env.http("GET", "contracts/information/c1", null).getAsJsonArray("services").get(1).getAsJsonObject().get("activated").getAsBoolean());

        box(list, 2).performClick();                                       // and off again in the same visit
        await(() -> true);
        dialog().getActionButton(DialogAction.POSITIVE).performClick();   // the deactivation message
        await(() -> true);
        dialog().getActionButton(DialogAction.POSITIVE).performClick();   // the confirmation
        // The toast text needs no null check here because the first switch has already left a
        // toast.
        await(() -> ShadowToast.getTextOfLatestToast().contains("отключена") && !box(list, 2).isChecked());
        assertFalse(env.http("GET", "contracts/information/c1", null).getAsJsonArray("services").get(1).getAsJsonObject().get("activated").getAsBoolean());
    }

    @Test
    public void aServiceTheServerWontChangeShowsItsMessage() throws Exception {
        RecyclerView list = list(1);
        await(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 6);
        CheckBox box = box(list, 3);                                 // includable, but not editable
        // The box is enabled, so the tap reaches the app, and only the server's refusal stops the
        // change.
        assertTrue(box.isEnabled());
        box.performClick();
        await(() -> true);
        // A single positive click is enough for this row, against two for row 2.
        dialog().getActionButton(DialogAction.POSITIVE).performClick();   // the confirmation
        // The whole toast text is matched, so the server's message must appear unchanged after the
        // app's "Ошибка: " prefix.
        await(() -> "Ошибка: Service Антенна cannot be changed".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(env.http("GET", "contracts/information/c1", null).getAsJsonArray("services").get(2).getAsJsonObject().get("activated").getAsBoolean());
    }

    /**
     * Looks the row up by adapter position rather than by child index, so it still works after
     * scrolling; the row must be laid out, since the lookup gives null otherwise.
     */
    private static CheckBox box(RecyclerView list, int position) {
        return ((InfoItemBinding) DataBindingUtil.getBinding(list.findViewHolderForAdapterPosition(position).itemView)).serviceCheckBox;
    }

    /**
     * Returns the most recently shown dialog, so a call after a settle step picks up the dialog
     * that step let open.
     */
    private static MaterialDialog dialog() {
        return (MaterialDialog) ShadowDialog.getLatestDialog();
    }
}

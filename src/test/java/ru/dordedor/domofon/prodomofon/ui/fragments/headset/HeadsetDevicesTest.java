/*
 * Walks a device request through its life on screen 7 of the logged-in main screen. A request is
 * created from the first row, and the list shrinks to one row that shows its button group. Paying
 * opens contract 10245's payment page in a VIEW intent. Cancelling brings back two rows and a
 * dialog with the request-deleted message.
 */
package ru.dordedor.domofon.prodomofon.ui.fragments.headset;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import ru.dordedor.domofon.prodomofon.R;
import ru.dordedor.domofon.prodomofon.ui.fragments.ScreenTest;

@RunWith(RobolectricTestRunner.class)
public class HeadsetDevicesTest extends ScreenTest {

    @Test
    public void listsDevicesRequestsPaysAndCancels() throws Exception {
        activity.replaceFragment(7, false);
        // Waiting on both device names means the list has loaded its rows before the first one is
        // tapped.
        await(() -> texts().contains("Трубка стандартная") && texts().contains("Видеомонитор"));
        RecyclerView list = activity.findViewById(R.id.list);

        list.getChildAt(0).findViewById(R.id.createRequestBtn).performClick();
        await(() -> true);
        dialog().getActionButton(DialogAction.POSITIVE).performClick();
        // Once the request exists, the list must show a single row whose button group is visible
        // and whose create button is gone.
        await(() -> list.getChildCount() == 1 && list.getChildAt(0).findViewById(R.id.buttonsWrapper).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, list.getChildAt(0).findViewById(R.id.createRequestBtn).getVisibility());

        list.getChildAt(0).findViewById(R.id.payBtn).performClick();
        await(() -> true);
        // The intent is read once, without polling, after a settle step; a null here fails the
        // next line.
        Intent pay = shadowOf(env.app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, pay.getAction());
        assertEquals("https://intercom-service.example/pay/10245", pay.getDataString());

        list.getChildAt(0).findViewById(R.id.cancelRequestBtn).performClick();
        // The final dialog is checked by its text, so the latest dialog must be the deletion
        // notice and not the earlier confirmation.
        await(() -> list.getChildCount() == 2 && dialog().isShowing()
                && activity.getString(R.string.headset_device_request_deleted).equals(dialog().getContentView().getText().toString()));
    }

    private static MaterialDialog dialog() {
        return (MaterialDialog) ShadowDialog.getLatestDialog();
    }
}

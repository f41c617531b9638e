/*
 * Runs the requests screen, opened at drawer position 8, through its main paths. A new request is
 * refused while the problem field is empty and accepted once it has text. A done request is
 * restored with a comment, and the new request is cancelled. Results are read from the field's
 * error, the listed texts and the latest toast, whose expected text is looked up by resource id.
 */
package ru.dordedor.domofon.prodomofon.ui.fragments.requests;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import ru.dordedor.domofon.prodomofon.R;
import ru.dordedor.domofon.prodomofon.ui.fragments.ScreenTest;

@RunWith(RobolectricTestRunner.class)
public class RequestsTest extends ScreenTest {

    @Test
    public void listsCreatesRestoresAndCancelsRequests() throws Exception {
        activity.replaceFragment(8, false);
        await(() -> texts().contains("Не работает трубка"));

        activity.findViewById(R.id.fab).performClick();
        await(() -> activity.findViewById(R.id.addNewRequest) != null);
        activity.findViewById(R.id.addNewRequest).performClick();     // an empty problem is refused
        await(() -> true);
        // The error is expected to come from the screen's check of the empty field, and no request
        // should be sent.
        assertNotNull(((EditText) activity.findViewById(R.id.problemEt)).getError());
        ((EditText) activity.findViewById(R.id.problemEt)).setText("Домофон молчит");
        activity.findViewById(R.id.addNewRequest).performClick();
        // Once sent, the screen is expected to return to the list with the new request in it.
        await(() -> activity.findViewById(R.id.list) != null && texts().contains("Домофон молчит"));
        RecyclerView list = activity.findViewById(R.id.list);

        list.getChildAt(1).performClick();                             // the done one: restore with a comment
        await(() -> true);
        ((EditText) dialog().findViewById(R.id.problem_et)).setText("Снова не работает");
        dialog().getActionButton(DialogAction.POSITIVE).performClick();
        // After the positive action, the toast must match the string with this resource id, and
        // the dialog must be closed.
        await(() -> activity.getString(2132017744).equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(!dialog().isShowing());
        await(() -> texts().contains("Не работает трубка"));          // the restored request stays listed

        list.getChildAt(0).performClick();                             // the new one: cancel
        await(() -> true);
        // The negative action of the new request's dialog cancels it.
        dialog().getActionButton(DialogAction.NEGATIVE).performClick();
        await(() -> activity.getString(2132017673).equals(ShadowToast.getTextOfLatestToast()));
    }

    /**
     * Each call fetches the latest dialog again, so after a new dialog opens it returns that one,
     * not an earlier one.
     */
    private static MaterialDialog dialog() {
        return (MaterialDialog) ShadowDialog.getLatestDialog();
    }
}

/*
 * Checks that DialogManager shows an alert as a MaterialDialog with the given title and text. It
 * also checks that hide closes the progress dialog shown after the alert, while the alert stays
 * up.
 */
package dev.zero.io;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import androidx.appcompat.app.AppCompatActivity;

import com.afollestad.materialdialogs.MaterialDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class DialogManagerTest {
    @Test
    public void alertShowsAMaterialDialog() {
        AppCompatActivity activity = Robolectric.setupActivity(AppCompatActivity.class);
        DialogManager.Instance.showAlert(activity, "Title", "Message");
        // Idling the main looper lets any posted show run before the dialog is looked up.
        shadowOf(Looper.getMainLooper()).idle();
        MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals("Title", dialog.getTitleView().getText().toString());
        assertEquals("Message", dialog.getContentView().getText().toString());
        DialogManager.Instance.showProgressDialog(activity); // the spinner of the jetified materialprogressbar
        DialogManager.Instance.hide();
        // hide affects the newer progress dialog; the earlier alert is still showing.
        assertTrue(dialog.isShowing());
        assertTrue(!ShadowDialog.getLatestDialog().isShowing());
    }
}

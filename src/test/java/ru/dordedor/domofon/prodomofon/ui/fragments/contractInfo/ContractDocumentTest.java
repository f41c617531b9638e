/*
 * Opens the contract screen's second tab on the logged-in main screen and taps the bottom action
 * button. It has the host run the queued downloads and waits for a VIEW intent. It then checks
 * that the intent's data ends with c1.docx and that the content behind that URI starts with the
 * bytes "PK". The list helper picks the screen by tab and asserts that the pager landed on that
 * tab.
 */
package ru.dordedor.domofon.prodomofon.ui.fragments.contractInfo;

import static org.junit.Assert.assertEquals;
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
public class ContractDocumentTest extends ScreenTest {

    /**
     * Tab 0 opens screen 2 and any other tab opens screen 22; the assertion fails the test unless
     * the pager shows the requested tab, and instantiateItem then hands back that tab's page
     * fragment, whose view holds the list.
     */
    private RecyclerView list(int tab) throws InterruptedException {
        activity.replaceFragment(tab == 0 ? 2 : 22, false);
        await(() -> true);
        ViewPager pager = activity.findViewById(R.id.viewPager);
        assertEquals(tab, pager.getCurrentItem());
        return (RecyclerView) ((androidx.fragment.app.Fragment) pager.getAdapter().instantiateItem(pager, tab)).getView().findViewById(R.id.infoItemsList);
    }

    @Test
    public void theDocumentDownloadsAndOpens() throws Exception {
        // Only the opening of the tab matters here; the returned list is not used.
        list(1);
        activity.findViewById(R.id.bottomActionBtn).performClick();
        await(() -> true);
        // The host helper runs the downloads the button queued, so the file can be written before
        // the open intent follows.
        Host.runDownloads(env.app);
        Intent[] opened = new Intent[1];
        // Other activity starts may come first; each poll consumes one started intent, and the
        // wait ends only at a VIEW intent.
        await(() -> (opened[0] = shadowOf(env.app).getNextStartedActivity()) != null && Intent.ACTION_VIEW.equals(opened[0].getAction()));
        assertTrue(opened[0].getDataString(), opened[0].getDataString().endsWith("c1.docx"));
        // Reading the bytes back through the content resolver checks that the URI can be opened,
        // not only that its name is right.
        byte[] docx = env.app.getContentResolver().openInputStream(opened[0].getData()).readAllBytes();
        assertEquals("PK", new String(docx, 0, 2));                  // the stand-in's document (a zip)
    }


    private static CheckBox box(RecyclerView list) {
        return ((InfoItemBinding) DataBindingUtil.getBinding(list.getChildAt(2))).serviceCheckBox;
    }

    private static MaterialDialog dialog() {
        return (MaterialDialog) ShadowDialog.getLatestDialog();
    }
}

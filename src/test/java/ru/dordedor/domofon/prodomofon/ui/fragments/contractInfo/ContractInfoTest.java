/*
 * Opens the first tab of the contract screen on the logged-in main screen. It checks that the list
 * shows the calculation lines and the balance line. The list helper picks the screen by tab and
 * asserts that the pager landed there before it returns that tab page's list.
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
public class ContractInfoTest extends ScreenTest {

    /**
     * Tab 0 maps to screen 2 and any other tab to screen 22; the test fails here unless the
     * pager's current item equals the tab, and the cast relies on instantiateItem returning a
     * Fragment.
     */
    private RecyclerView list(int tab) throws InterruptedException {
        activity.replaceFragment(tab == 0 ? 2 : 22, false);
        await(() -> true);
        ViewPager pager = activity.findViewById(R.id.viewPager);
        assertEquals(tab, pager.getCurrentItem());
        return (RecyclerView) ((androidx.fragment.app.Fragment) pager.getAdapter().instantiateItem(pager, tab)).getView().findViewById(R.id.infoItemsList);
    }

    @Test
    public void detailsShowCalculationsAndBalance() throws Exception {
        RecyclerView list = list(0);
        // Waiting for exactly two adapter items plus a known line of text shows the data has
        // arrived and been bound, not merely that an adapter exists.
        await(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 2 && texts().contains("Оплата картой"));
        // texts() collects only visible text views, so these lines must be on screen and not just
        // held by the adapter.
        assertTrue(texts().contains("Абонентская плата за февраль"));
        assertTrue(texts().contains("Баланс: 121 Р"));
    }


    private static CheckBox box(RecyclerView list) {
        return ((InfoItemBinding) DataBindingUtil.getBinding(list.getChildAt(2))).serviceCheckBox;
    }

    private static MaterialDialog dialog() {
        return (MaterialDialog) ShadowDialog.getLatestDialog();
    }
}

/*
 * Drives the main screen's navigation drawer to the widget page. It opens the drawer without
 * animation, finds the view showing "Виджет", climbs to its nearest clickable ancestor and clicks
 * it. It then waits until the main container holds an AboutWidgetFragment and checks the activity
 * title and the URL the web view last loaded.
 */
package ru.dordedor.domofon.prodomofon.ui.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.drawerlayout.widget.DrawerLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import ru.dordedor.domofon.prodomofon.R;
import ru.dordedor.domofon.prodomofon.ui.fragments.widget.AboutWidgetFragment;

@RunWith(RobolectricTestRunner.class)
public class AboutWidgetFragmentTest extends ScreenTest {

    /** The drawer's "Виджет" item opens the widget page. */
    @Test
    public void drawerOpensTheWidgetPage() throws Exception {
        ((DrawerLayout) activity.findViewById(R.id.drawerLayout)).openDrawer(Gravity.START, false);
        // The search starts at the decor view so the open drawer's items are reached; find gives
        // null when nothing matches, and the test then fails on the next line.
        View item = find(activity.getWindow().getDecorView(), "Виджет");
        while (!item.isClickable()) item = (View) item.getParent();
        item.performClick();
        // The fragment switch can land after the click returns, so the test polls instead of
        // checking at once.
        await(() -> activity.getSupportFragmentManager().findFragmentById(R.id.main_container) instanceof AboutWidgetFragment);
        assertEquals("Виджет", activity.getTitle().toString());
        WebView page = activity.findViewById(R.id.aboutWebView);
        // Only the path suffix is checked, so the host part of the loaded URL is free.
        assertTrue(shadowOf(page).getLastLoadedUrl().endsWith("/statics/widget.html"));
    }

    /**
     * Depth-first, pre-order search: a view is tested before its children, the children in index
     * order, and the first match wins; contentEquals compares with any CharSequence, spanned text
     * included.
     */
    private static View find(View v, String text) {
        if (v instanceof TextView && text.contentEquals(((TextView) v).getText())) return v;
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View found = find(((ViewGroup) v).getChildAt(i), text);
                if (found != null) return found;
            }
        return null;
    }
}

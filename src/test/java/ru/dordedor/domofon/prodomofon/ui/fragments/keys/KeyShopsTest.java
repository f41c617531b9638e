/*
 * Opens the keys screen, taps its shop button and waits for the house's two key shops to be listed
 * with their distances. It then clicks the row of the first shop and checks the page URL of the
 * activity that starts.
 */
package ru.dordedor.domofon.prodomofon.ui.fragments.keys;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import ru.dordedor.domofon.prodomofon.R;
import ru.dordedor.domofon.prodomofon.ui.fragments.ScreenTest;

/** Own class (own JVM): after it, a later test's login in the same JVM timed out (cause not yet found). */
@RunWith(RobolectricTestRunner.class)
public class KeyShopsTest extends ScreenTest {

    @Test
    public void theHousesKeyShopsAreListedAndOneOpensItsPage() throws Exception {
        open(KeysFragment.newInstance(0, false));
        // The shop button may not exist right after opening, so the test waits for it before
        // tapping.
        await(() -> activity.findViewById(R.id.shopBtn) != null);
        activity.findViewById(R.id.shopBtn).performClick();
        await(() -> texts().contains("Ключи у метро (0.2 км)") && texts().contains("Сервисный центр (2.9 км)"));
        View v = views(TextView.class).stream().filter(t -> t.getText().toString().startsWith("Ключи у метро")).findFirst().get();
        while (!(v.getParent() instanceof RecyclerView)) v = (View) v.getParent();
        v.performClick();
        // String.valueOf turns a missing URI into "null" instead of throwing, so the assertion
        // fails with a comparison.
        assertEquals("https://shop.example/key-retailers.html?store=301", String.valueOf(shadowOf(activity).getNextStartedActivity().getData()));
    }
}

/*
 * Opens the headset schedule for contract c1, turns off the always switch, sends the schedule from
 * the toolbar menu and waits for the saved toast. It then checks that the locally stored
 * contract's headset no longer reads always. Last, it leaves for another screen and comes back to
 * find the switch still off.
 */
package ru.dordedor.domofon.prodomofon.ui.fragments.headset;

import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.widget.CompoundButton;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import dev.zero.application.RealmHelper;
import ru.dordedor.domofon.prodomofon.R;
import ru.dordedor.domofon.prodomofon.ui.fragments.ScreenTest;

@RunWith(RobolectricTestRunner.class)
public class HeadsetScheduleTest extends ScreenTest {

    @Test
    public void theScheduleIsEditedAndSent() throws Exception {
        open(HeadsetRootFragment.newInstance("c1", 1));
        CompoundButton always = activity.findViewById(R.id.always_switch);
        // The switch must show checked before the click, so that the click turns it off rather
        // than landing before the schedule has loaded.
        await(() -> always.isChecked());
        always.performClick();                                          // "always" off: editing begins
        await(() -> true);
        shadowOf(activity).clickMenuItem(R.id.sendBtn);
        await(() -> activity.getString(R.string.alert_successfully_saved).equals(ShadowToast.getTextOfLatestToast()));
        // This reads the local database copy, not the screen.
        assertFalse(RealmHelper.getContractById(env.app, "c1").getHeadset().isAlways());   // as the stand-in answered
        activity.replaceFragment(8, false);                             // Заявки, then the schedule again
        await(() -> texts().contains("Не работает трубка"));
        // A new fragment instance reads the state again, so the switch here reflects what was
        // saved rather than the earlier view.
        open(HeadsetRootFragment.newInstance("c1", 1));
        assertFalse(((CompoundButton) activity.findViewById(R.id.always_switch)).isChecked());
    }
}

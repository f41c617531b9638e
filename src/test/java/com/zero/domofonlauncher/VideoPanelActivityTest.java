/*
 * Robolectric test that opens VideoPanelActivity for contract c1 and panel contract number 10245.
 * It waits until the inherited video event log shows a play event, then taps the open-door button
 * and checks which door the server recorded.
 */
package com.zero.domofonlauncher;

import static org.junit.Assert.assertEquals;

import android.content.Intent;

import com.zero.domofonlauncher.ui.VideoPanelActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import ru.dordedor.domofon.prodomofon.video.VideoTestBase;

@RunWith(RobolectricTestRunner.class)
public class VideoPanelActivityTest extends VideoTestBase {

    /** L10: the panel screen raises the contract's camera, plays its stream and opens the door. */
    @Test
    public void showsTheStreamAndOpensTheDoor() throws Exception {
        Intent intent = new Intent(env.app, VideoPanelActivity.class)
                .putExtra("DECODER_CONTRACT_ID_KEY", "c1").putExtra("DECODER_PANEL_CONTRACT_NUMBER_KEY", 10245L);
        VideoPanelActivity activity = Robolectric.buildActivity(VideoPanelActivity.class, intent).setup().get();
        // Each recorded event is a string, and the wait ends when any of them contains the quoted
        // word play.
        waitFor(() -> video.events().stream().anyMatch(e -> e.contains("\"play\"")));

        activity.findViewById(R.id.openDoorBtn).performClick();
        // Waiting for any toast gives the door request time to finish before the server state is
        // read.
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        // The first door in the server's state must carry 10245, the number passed in the intent
        // extra.
        assertEquals(10245, http("GET", "stub/state", null).getAsJsonArray("doors").get(0).getAsJsonObject().get("contract").getAsLong());
        activity.finish();
    }
}

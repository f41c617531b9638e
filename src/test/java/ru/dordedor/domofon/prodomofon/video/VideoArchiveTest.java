/*
 * Tests the video archive activity against a local video stream server. The first test drives
 * speed, pause, resume and a timeline pick, checks the JSON events that the server records in
 * order, and then opens the door. The second test registers a Robolectric decoder for video/avc
 * and checks that stream data reaches it once the texture's surface is available. Both tests open
 * the archive through newIntent with the same panel data: device dev-101 of contract 10245.
 */
package ru.dordedor.domofon.prodomofon.video;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.SurfaceTexture;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;

import org.robolectric.RuntimeEnvironment;

import com.alexvas.widget.TimelineView;
import com.lucemanb.zoomable.ZoomableTextureView;

import dev.zero.application.network.models.ContractVideoPanelData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaCodec;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.time.Duration;

import ru.dordedor.domofon.prodomofon.R;
import ru.dordedor.domofon.prodomofon.ui.fragments.videoarchive.VideoArchiveActivity;

@RunWith(RobolectricTestRunner.class)
public class VideoArchiveTest extends VideoTestBase {

    private VideoArchiveActivity openArchive() {
        ContractVideoPanelData panel = new ContractVideoPanelData("dev-101", "sip101", "main", "Подъезд 1", "c1",
                "ул. Лесная, 5", 10245L, null);
        // setup() takes the activity through create, start and resume, so it is already running
        // when returned.
        return Robolectric.buildActivity(VideoArchiveActivity.class,
                VideoArchiveActivity.Companion.newIntent(RuntimeEnvironment.getApplication(), panel)).setup().get();
    }

    /** The archive opens the stream and the timeline; speed, pause and resume reach the stream, and so does a time picked on the timeline; the door opens. */
    @Test
    public void archiveControlsReachTheStreamAndOpenTheDoor() throws Exception {
        VideoArchiveActivity activity = openArchive();
        // The opening play must be the first recorded event before the controls are used.
        waitFor(() -> video.events().stream().anyMatch(e -> e.contains("\"play\""))
                && activity.findViewById(R.id.timelineGroup).getVisibility() == View.VISIBLE);

        // The events keep click order: the speed event follows the opening play as event 1, then
        // pause and resume as events 2 and 3.
        activity.findViewById(R.id.x3videoSpeedToggle).performClick();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.pause_button).getVisibility());   // it plays: pause shows
        activity.findViewById(R.id.pause_button).performClick();
        activity.findViewById(R.id.play_button).performClick();
        // Four is the opening play plus the three clicks.
        waitFor(() -> video.events().size() >= 4);
        assertEquals("{\"event\":\"speed\",\"speed\":200}", video.events().get(1));
        assertEquals("{\"event\":\"pause\"}", video.events().get(2));
        assertEquals("{\"event\":\"resume\"}", video.events().get(3));

        TimelineView timeline = activity.findViewById(R.id.timeline);
        // The picked time is one minute into the second record. The first touch falls 120000 ms
        // earlier, 60000 ms before that record starts. An ACTION_UP at width / 2 moves the current
        // time by (width/2 - width/2) × interval / width = 0, so each touch selects exactly the
        // time just set.
        long picked = timeline.getMajor1Records().get(1).timestampMsec + 60_000;
        for (long at : new long[]{picked - 120_000, picked}) {   // a touch between two ranges, then one in a range
            timeline.setCurrentWithAnimation(at);
            timeline.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, timeline.getWidth() / 2f, 1, 0));
        }
        // The main looper clock is advanced 1.7 s, so that main-thread work the selection posts
        // with a delay up to that time can run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1700));
        // The play event carries picked / 1000, the picked time in whole seconds.
        waitFor(() -> video.events().contains("{\"event\":\"play\",\"startTime\":" + picked / 1000 + "}"));

        activity.findViewById(R.id.open_door_btn).performClick();
        waitFor(() -> "Door opened".equals(ShadowToast.getTextOfLatestToast()));
        // The door request is recorded for contract 10245, the contract in the panel data.
        assertTrue(http("GET", "stub/state", null).getAsJsonArray("doors").get(0).getAsJsonObject().get("contract").getAsLong() == 10245);
    }

    /** S3: DecoderHandler takes the stream's frames from the first SPS on and feeds them to the decoder on the texture's surface. */
    @Test
    public void decoderHandlerFeedsTheStreamToTheDecoder() throws Exception {
        ByteArrayOutputStream fed = new ByteArrayOutputStream();
        // The decoder copies each input buffer into fed and passes it through as output. fed is
        // locked because the codec callback and the waiting test may run on different threads.
        ShadowMediaCodec.addDecoder("video/avc", new ShadowMediaCodec.CodecConfig(64 * 1024, 64 * 1024, (in, out) -> {
            byte[] b = new byte[in.remaining()];
            in.get(b);
            synchronized (fed) { fed.writeBytes(b); }
            out.put(b);
        }));
        VideoArchiveActivity activity = openArchive();
        ZoomableTextureView texture = activity.findViewById(R.id.zoomableTextureView);
        // The listener is called by hand with a 704×576 size because no real surface appears here.
        // The test expects this call to start the feeding.
        texture.getSurfaceTextureListener().onSurfaceTextureAvailable(new SurfaceTexture(0), 704, 576);

        // The test waits for more than 32 × 10 = 320 bytes to arrive.
        waitFor(() -> { synchronized (fed) { return fed.size() > 32 * 10; } });
        byte[] first;
        synchronized (fed) { first = fed.toByteArray(); }
        // Byte 4 follows a four-byte start code. 0x67 is an H.264 SPS NAL header, so the data fed
        // begins at the first SPS.
        assertEquals(0x67, first[4]);
        assertEquals(View.VISIBLE, texture.getVisibility());
        // Finishing lets the activity stop before the base class's @After stops the servers.
        activity.finish();
    }
}

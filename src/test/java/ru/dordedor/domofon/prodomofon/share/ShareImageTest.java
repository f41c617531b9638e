/*
 * Runs the share-to-frame screen end to end against a stub API server and a stub Disk server.
 * setUp points Config at both servers, logs in through RestClient by reading back the code the API
 * server issued, and stores the token. Each test has a plain activity share images through Host,
 * builds ShareImageActivity from the intent it started, and works its dialog by picking a frame
 * from the list and pressing the send button. One test checks where the uploaded files land and
 * their format; the other stops the Disk server first and checks the failure path.
 */
package ru.dordedor.domofon.prodomofon.share;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.Button;
import android.widget.ListView;

import br.com.simplepass.loadingbutton.customViews.CircularProgressButton;

import dev.zero.application.Config;
import dev.zero.application.network.common.RestClient;
import dev.zero.application.network.models.TokenResponse;

import java.util.Arrays;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import host.Host;
import ru.dordedor.domofon.prodomofon.R;
import ru.dordedor.domofon.prodomofon.ui.activity.ShareImageActivity;
import stubs.server.ApiServer;
import stubs.server.DiskServer;

@RunWith(RobolectricTestRunner.class)
public class ShareImageTest {
    /**
     * The asserts list and read the frame's uploaded files under FRAME_TOKEN on the Disk server.
     */
    private static final String PHONE = "9001234567", FRAME_TOKEN = "frame@example.org";
    private final Application app = RuntimeEnvironment.getApplication();
    private ApiServer api;
    private DiskServer disk;

    @Before
    public void setUp() throws InterruptedException {
        android.graphics.Bitmap.createBitmap(1, 1, android.graphics.Bitmap.Config.ARGB_8888); // native graphics loads on this thread, not an io thread's
        api = ApiServer.start(0, "stubs/server/data.json");
        disk = DiskServer.start(0);
        Config.setApiBaseUrl(api.baseUrl());
        Config.setYandexDiskBaseUrl(disk.baseUrl());
        // The client is built only after setApiBaseUrl, so it talks to this test's API server.
        RestClient client = new RestClient(false);
        client.authRequest(PHONE).subscribe();
        // The request completes asynchronously, so poll until the server has recorded a code for
        // PHONE; the confirm call sends that code back.
        await(() -> api.lastCode(PHONE) != null);
        // A one-element array lets the lambda store the result, because a lambda may only capture
        // effectively final locals.
        TokenResponse[] token = new TokenResponse[1];
        client.authConfirm(PHONE, api.lastCode(PHONE), false).subscribe(t -> token[0] = t);
        await(() -> token[0] != null);
        Config.setToken(token[0].getToken());
    }

    @After
    public void tearDown() {
        api.stop();
        disk.stop();
    }

    /**
     * Polls for up to 8000 ms, idling the main looper each round so posted callbacks run, then
     * sleeping 20 ms. The final assert re-checks the condition, so a timeout fails the test
     * instead of returning quietly.
     */
    private static void await(BooleanSupplier condition) throws InterruptedException {
        for (long end = System.currentTimeMillis() + 8000; !condition.getAsBoolean() && System.currentTimeMillis() < end; ) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertTrue(condition.getAsBoolean());
    }

    @Test
    public void twoSharedImagesGoCompressedIntoTheChosenFramesFolderAndItsNewFolder() throws Exception {
        Activity sender = Robolectric.buildActivity(Activity.class).setup().get();
        Host.share(sender, 2);
        Intent sent = shadowOf(app).getNextStartedActivity();
        // Resolving the intent proves the manifest routes what Host.share sent to
        // ShareImageActivity.
        assertEquals(ShareImageActivity.class.getName(), app.getPackageManager().resolveActivity(sent, 0).activityInfo.name);
        ShareImageActivity activity = Robolectric.buildActivity(ShareImageActivity.class, sent).setup().get();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ListView list = dialog.findViewById(R.id.listView_activity_share_image);
        // The adapter is set only once the frame list has loaded.
        await(() -> list.getAdapter() != null);
        assertEquals(1, list.getAdapter().getCount());   // only the phone with a Disk token is a photo frame
        assertEquals("Рамка в прихожей(10245)", list.getAdapter().getItem(0));

        Button send = dialog.findViewById(R.id.progress_button_activity_share_image);
        send.performClick();                              // no panel chosen: nothing is sent
        // Waiting 300 ms and then idling gives any upload time to happen, so the null listing
        // below means nothing was sent rather than not sent yet.
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(disk.list(FRAME_TOKEN, "/10245"));
        assertFalse(activity.isFinishing());

        shadowOf(list).performItemClick(0);
        send.performClick();
        await(activity::isFinishing);
        // Two shared images give photo1.png and photo2.png in the frame's folder, beside a New
        // folder that holds the same two names.
        assertEquals(Arrays.asList("New", "photo1.png", "photo2.png"), disk.list(FRAME_TOKEN, "/10245"));
        assertEquals(Arrays.asList("photo1.png", "photo2.png"), disk.list(FRAME_TOKEN, "/10245/New"));
        byte[] stored = disk.read(FRAME_TOKEN, "/10245/New/photo2.png");
        // Masking with 0xff turns each signed byte into 0..255 before comparing; 0xFF 0xD8 opens
        // every JPEG.
        assertTrue((stored[0] & 0xff) == 0xFF && (stored[1] & 0xff) == 0xD8);   // the shared PNG, compressed to JPEG
    }

    @Test
    public void anUploadThatFailsSaysSoAndEndsTheProgress() throws Exception {
        Activity sender = Robolectric.buildActivity(Activity.class).setup().get();
        Host.share(sender, 1);
        ShareImageActivity activity = Robolectric.buildActivity(ShareImageActivity.class, shadowOf(app).getNextStartedActivity()).setup().get();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ListView list = dialog.findViewById(R.id.listView_activity_share_image);
        await(() -> list.getAdapter() != null);
        // Stopped after the list loaded, so the frames still come from the API but the upload
        // fails.
        disk.stop();                                      // the Disk can't be reached
        shadowOf(list).performItemClick(0);
        CircularProgressButton send = dialog.findViewById(R.id.progress_button_activity_share_image);
        send.performClick();
        await(() -> ShadowToast.getTextOfLatestToast() != null);
        // A stopped animation shows the progress was ended, and the screen stays open.
        assertFalse(send.isAnimating());
        assertFalse(activity.isFinishing());
    }
}

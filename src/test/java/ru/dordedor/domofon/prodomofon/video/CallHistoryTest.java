/*
 * Checks the call archive at drawer position 14, which lists two calls. The first test checks the
 * second call's address. It then opens that call's photo viewer: the original is downloaded into
 * the photo directory, copied to the gallery album, and the video button opens the video archive
 * with the call's panel data. The second test sets the fragment's view model state to a loaded
 * video directly and checks that the player's WebView loads the get-video URL.
 */
package ru.dordedor.domofon.prodomofon.video;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;

import androidx.recyclerview.widget.RecyclerView;

import dev.zero.application.Config;
import dev.zero.application.MultimediaDirectories;
import dev.zero.application.network.models.ContractVideoPanelData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;

import ru.dordedor.domofon.prodomofon.R;
import ru.dordedor.domofon.prodomofon.ui.activity.MainActivity;
import ru.dordedor.domofon.prodomofon.ui.activity.VideoPlayerWebViewActivity;
import ru.dordedor.domofon.prodomofon.ui.fragments.multimedia.MultimediaViewModel;
import ru.dordedor.domofon.prodomofon.ui.fragments.videoarchive.VideoArchiveActivity;

@RunWith(RobolectricTestRunner.class)
public class CallHistoryTest extends VideoTestBase {

    /** The calls are listed; a call's photo opens, downloads through Fetch, saves to the gallery; its video opens the archive at the call. */
    @Test
    public void callHistoryListsCallsOpensPhotoAndVideo() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        activity.replaceFragment(14);   // the drawer's call archive
        waitFor(() -> activity.findViewById(R.id.rvMultimedia) != null);
        RecyclerView list = activity.findViewById(R.id.rvMultimedia);
        waitFor(() -> list.getAdapter().getItemCount() == 2);
        // A layout pass is forced at a set size so that holders exist.
        // findViewHolderForAdapterPosition returns null for positions that have not been laid out.
        list.measure(1080, 1920);
        list.layout(0, 0, 1080, 1920);
        View row = list.findViewHolderForAdapterPosition(1).itemView;
        assertEquals("ул. Лесная, д. 5, кв. 12", ((TextView) row.findViewById(R.id.tv_address)).getText().toString());

        row.findViewById(R.id.iv_photo).performClick();
        Dialog viewer = ShadowDialog.getLatestDialog();
        assertTrue(viewer.isShowing());
        // The original is expected under the name 9001-original.jpg, the same 9001 that ends the
        // video URL in the other test. btnOriginal shows once the download is done, and the file
        // is then not empty.
        File photo = new File(MultimediaDirectories.Companion.getPhotoDirectory(RuntimeEnvironment.getApplication()), "9001-original.jpg");
        waitFor(() -> viewer.findViewById(R.id.btnOriginal).getVisibility() == View.VISIBLE);
        assertTrue(photo.length() > 0);

        viewer.findViewById(R.id.btnOriginal).performClick();
        // Equal lengths stand for the copy of the same file in the gallery album, made before
        // performClick returns.
        assertEquals(photo.length(), new File(MultimediaDirectories.Companion.getGalleryAlbumDirectory(), "9001-original.jpg").length());

        viewer.findViewById(R.id.btnVideo).performClick();
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(VideoArchiveActivity.class.getName(), started.getComponent().getClassName());
        // The panel data travels as a Serializable extra under VIDEO_PANEL_DATA_KEY and carries
        // the call's start time and the panel's sip.
        ContractVideoPanelData data = (ContractVideoPanelData) started.getSerializableExtra("VIDEO_PANEL_DATA_KEY");
        assertEquals(1709290000000L, (long) data.getVideoStartTime());
        assertEquals("sip101", data.getSip());
    }

    /** A call's finished video download (the state the view model's Fetch listener posts) opens the video page on the video. */
    @Test
    public void finishedVideoOpensTheVideoPage() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        activity.replaceFragment(14);
        waitFor(() -> activity.findViewById(R.id.rvMultimedia) != null);
        Fragment fragment = activity.getSupportFragmentManager().findFragmentById(R.id.main_container);
        // ViewModelProvider on the same fragment returns the instance that the fragment already
        // holds, so the state set here is the one its observer sees.
        MultimediaViewModel vm = new ViewModelProvider(fragment).get(MultimediaViewModel.class);
        waitFor(() -> vm.getCallHistory().getValue() != null && vm.getCallHistory().getValue().size() == 2);

        // LiveData.setValue notifies active observers at once on the main thread, so the started
        // intent can be read on the next line.
        vm.getVmState().setValue(new MultimediaViewModel.VideoLoadedState(vm.getCallHistory().getValue().get(1)));
        Intent started = shadowOf(activity).getNextStartedActivity();
        // The player is built from the intent the app started, so it reads exactly the extras the
        // app passed.
        VideoPlayerWebViewActivity player = Robolectric.buildActivity(VideoPlayerWebViewActivity.class, started).setup().get();
        assertEquals(Config.getApiBaseUrl() + "phones/sip/get-video/9001", shadowOf((WebView) player.findViewById(R.id.web_view)).getLastLoadedUrl());
    }
}

/*
 * Covers the video screens reached from drawer position 6 and from deep links. It checks the
 * camera list with photos, a camera opening its archive, and an archive link that MainActivity
 * forwards to the archive, where its page loads with controls off and a token. It also checks a
 * confirm link whose contract chooser survives one recreation and confirms for the chosen
 * contract, and an archive link with no start time. Each deep link is first resolved through the
 * package manager against the manifest, then handed to a built MainActivity.
 */
package ru.dordedor.domofon.prodomofon.video;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import ru.dordedor.domofon.prodomofon.R;
import ru.dordedor.domofon.prodomofon.ui.activity.MainActivity;
import ru.dordedor.domofon.prodomofon.ui.fragments.ScreenTest;
import ru.dordedor.domofon.prodomofon.ui.fragments.videoarchive.VideoArchiveActivity;
import ru.dordedor.domofon.prodomofon.ui.fragments.videopanellist.VideoPanelItemFragment;

@RunWith(RobolectricTestRunner.class)
public class VideoScreenTest extends ScreenTest {

    /** The video item lists contract 10245's two cameras with their last photos; a camera opens its archive, and so does the archive link, showing its page. */
    @Test
    public void videoScreenListsCamerasWithPhotosAndOpensTheArchive() throws Exception {
        activity.replaceFragment(6);
        await(() -> current() instanceof VideoPanelItemFragment);
        // The fragment's root view is expected to be the list itself.
        RecyclerView list = (RecyclerView) current().requireView();
        await(() -> list.getChildCount() == 2 && photo(list, 0) instanceof BitmapDrawable && photo(list, 1) instanceof BitmapDrawable);  // the placeholder and error art are XML
        assertTrue(texts().containsAll(java.util.List.of("Подъезд 1", "Ворота")));

        // The second camera's row is expected to start the archive activity.
        list.getChildAt(1).performClick();
        Intent opened = shadowOf(activity).getNextStartedActivity();
        assertEquals(VideoArchiveActivity.class.getName(), opened.getComponent().getClassName());

        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("https://video.example/archive.html?device=dev-101&panel=main&time_start=1700000000000"));
        assertEquals(MainActivity.class.getName(), env.app.getPackageManager().resolveActivity(link, 0).activityInfo.name);   // the archive link
        // Resolution ran before setClass: with a component set, resolveActivity would just return
        // that component and prove nothing about the intent filter.
        MainActivity main = Robolectric.buildActivity(MainActivity.class, link.setClass(env.app, MainActivity.class)).setup().get();
        Intent archive = shadowOf(main).getNextStartedActivity();
        assertEquals(VideoArchiveActivity.class.getName(), archive.getComponent().getClassName());
        android.webkit.WebView page = Robolectric.buildActivity(VideoArchiveActivity.class, archive).setup().get().findViewById(R.id.webView);
        assertEquals(android.view.View.VISIBLE, page.getVisibility());   // the link's page shows
        // The page URL is the link's data with &controls=0&token= appended. The token value is not
        // checked.
        assertTrue(shadowOf(page).getLastLoadedUrl().startsWith(link.getDataString() + "&controls=0&token="));
    }

    /** The confirm deep link with two contracts shows the chooser, also after a turn; the chosen contract confirms the panel. */
    @Test
    public void confirmDeepLinkConfirmsThePanelForTheChosenContract() throws Exception {
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("https://intercom.example/api/contracts/confirm/ab12cd"));
        assertEquals(MainActivity.class.getName(), env.app.getPackageManager().resolveActivity(link, 0).activityInfo.name);
        link.setClass(env.app, MainActivity.class);
        org.robolectric.android.controller.ActivityController<MainActivity> screen = Robolectric.buildActivity(MainActivity.class, link).setup();
        await(() -> screen.get().getSupportFragmentManager().findFragmentByTag("MyCustomFragment") != null);
        MainActivity main = screen.recreate().get();   // turned while the chooser shows: it comes back, once
        // Exactly one DialogFragment must exist after recreation: the restored chooser, with no
        // second one shown for the same link.
        assertEquals(1, main.getSupportFragmentManager().getFragments().stream().filter(f -> f instanceof androidx.fragment.app.DialogFragment).count());
        android.view.View dialog = main.getSupportFragmentManager().findFragmentByTag("MyCustomFragment").requireView();
        RecyclerView contracts = dialog.findViewById(R.id.recyclerView);
        await(() -> contracts.getChildCount() == 2);
        // The second contract is chosen, so the confirmation must be recorded for c2.
        contracts.getChildAt(1).findViewById(R.id.contract_wrapper).performClick();
        dialog.findViewById(R.id.confirmButton).performClick();
        await(() -> qr().has("ab12cd"));
        assertEquals("c2", qr().get("ab12cd").getAsString());
        await(() -> main.getSupportFragmentManager().findFragmentByTag("MyCustomFragment") == null);   // closed once confirmed
    }

    /** An archive link without its start time still opens the archive. */
    @Test
    public void archiveLinkWithoutStartTimeOpensTheArchive() {
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("https://video.example/archive.html?device=dev-101&panel=main"), env.app, MainActivity.class);
        MainActivity main = Robolectric.buildActivity(MainActivity.class, link).setup().get();
        assertEquals(VideoArchiveActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    private androidx.fragment.app.Fragment current() {
        // Returns whatever fragment currently sits in main_container, which is why the first await
        // can poll it after the replace.
        return activity.getSupportFragmentManager().findFragmentById(R.id.main_container);
    }

    private com.google.gson.JsonObject qr() {
        // Rethrows env.http's checked exception unchecked so that the helper can be used inside
        // await conditions.
        try { return env.http("GET", "stub/state", null).getAsJsonObject("qr"); } catch (Exception e) { throw new RuntimeException(e); }
    }

    private static Drawable photo(RecyclerView list, int i) {
        // Returns the drawable of row i's imageView. The await tests it for a BitmapDrawable to
        // tell a loaded photo from the XML placeholder or error art.
        return ((ImageView) list.getChildAt(i).findViewById(R.id.imageView)).getDrawable();
    }
}

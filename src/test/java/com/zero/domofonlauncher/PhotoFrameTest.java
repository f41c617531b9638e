package com.zero.domofonlauncher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import com.yandex.authsdk.AuthSdkActivity;
import com.zero.domofonlauncher.ui.ImageSliderActivity;

import dev.zero.application.Config;
import dev.zero.application.network.common.RestClient;
import dev.zero.application.network.models.PhonesResponse;
import dev.zero.application.network.models.TokenResponse;

import java.time.Duration;
import java.util.Arrays;
import java.util.Collections;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;

import host.Host;
import ru.dordedor.domofon.prodomofon.R;
import stubs.server.ApiServer;
import stubs.server.DiskServer;

/** The launcher's photo frame (ImageSliderActivity) against the API and Disk stand-ins. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PhotoFrameTest {
    private static final String PHONE = "9001234567", TOKEN = "y0_frame";
    private final Application app = RuntimeEnvironment.getApplication();
    private ApiServer api;
    private DiskServer disk;

    @Before
    public void setUp() throws InterruptedException {
        api = ApiServer.start(0, "stubs/server/data.json");
        disk = DiskServer.start(0);
        Config.setApiBaseUrl(api.baseUrl());
        Config.setYandexDiskBaseUrl(disk.baseUrl());
        Config.setContractNumber(10245);
        Host.power(app, true, 80);
        Host.sounds();
        RestClient client = new RestClient(false);   // the launcher is logged in
        client.authRequest(PHONE).subscribe();
        await(() -> api.lastCode(PHONE) != null);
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

    private static void await(BooleanSupplier condition) throws InterruptedException {
        for (long end = System.currentTimeMillis() + 8000; !condition.getAsBoolean() && System.currentTimeMillis() < end; ) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertTrue(condition.getAsBoolean());
    }

    private ImageSliderActivity slideshow() {   // as the screen saver and the schedule alarm start it
        return Robolectric.buildActivity(ImageSliderActivity.class, ImageSliderActivity.Companion.createIntent(app, false, true)).setup().get();
    }

    private void folderWith(String... names) {
        disk.mkdir(TOKEN, "/10245");
        disk.mkdir(TOKEN, "/10245/New");
        for (String n : names) disk.put(TOKEN, "/10245/" + n, Host.png(Color.RED));
        Config.saveYandexOAuthToken(TOKEN);
    }

    private static AlertDialog dialog() {
        return (AlertDialog) ShadowAlertDialog.getLatestDialog();
    }

    private static ListView list(View v) {
        if (v instanceof ListView) return (ListView) v;
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            ListView l = list(((ViewGroup) v).getChildAt(i));
            if (l != null) return l;
        }
        return null;
    }

    private static void tap(int button) {   // dialog buttons answer through the main looper
        dialog().getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void signsInRegistersTheTokenAndMakesTheContractFolders() throws Exception {
        ImageSliderActivity slider = Robolectric.buildActivity(ImageSliderActivity.class, ImageSliderActivity.Companion.createIntent(app, true, false)).setup().get();
        tap(DialogInterface.BUTTON_POSITIVE);          // the info dialog
        TextView button = slider.findViewById(R.id.yandexOAuthButton);
        assertEquals("Подключить Яндекс Диск", button.getText().toString());
        button.performClick();
        tap(DialogInterface.BUTTON_POSITIVE);          // "continue" to the sign-in
        Intent login = shadowOf(app).getNextStartedActivity();
        Activity signIn = Robolectric.buildActivity(AuthSdkActivity.class, login).setup().get();
        assertTrue(signIn.isFinishing());
        shadowOf(slider).receiveResult(login, shadowOf(signIn).getResultCode(), shadowOf(signIn).getResultIntent());
        String token = Config.getYandexOAuthToken();
        assertTrue(token.startsWith("y0_"));
        await(() -> Collections.singletonList("New").equals(disk.list(token, "/10245")));
        assertEquals("Отключить Яндекс Диск", button.getText().toString());
        PhonesResponse[] phones = new PhonesResponse[1];
        new RestClient(false).getPhones().subscribe(p -> phones[0] = p);
        await(() -> phones[0] != null);
        assertTrue(phones[0].getContractsPhones().get(0).getPhonesList().stream().anyMatch(p -> token.equals(p.getYaDiskEmail())));
    }

    @Test
    public void showsTheFolderAsASlideshowThatAdvancesDeletesOnLongPressAndClosesOnDoubleTap() throws Exception {
        folderWith("a.png", "b.png", "c.png");
        ImageSliderActivity settings = Robolectric.buildActivity(ImageSliderActivity.class, ImageSliderActivity.Companion.createIntent(app, true, false)).setup().get();
        TextView info = settings.findViewById(R.id.yaDiskInfoTextView);
        await(() -> info.getText().toString().contains("Доступен"));
        assertEquals("Статус    диска: Доступен\nТекущая папка: 10245", info.getText().toString());

        ImageSliderActivity slider = slideshow();
        ViewPager2 pager = slider.findViewById(R.id.viewPager);
        await(() -> pager.getAdapter().getItemCount() == 3);
        assertEquals(0, pager.getCurrentItem());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(5));            // the slide's 5 minutes
        assertEquals(1, pager.getCurrentItem());

        View image = ((RecyclerView) pager.getChildAt(0)).findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.imageView);
        image.performLongClick();
        tap(DialogInterface.BUTTON_POSITIVE);
        await(() -> disk.list(TOKEN, "/10245").size() == 3);                          // New and two pictures
        assertEquals(2, pager.getAdapter().getItemCount());

        View shown = ((RecyclerView) pager.getChildAt(0)).findViewHolderForAdapterPosition(pager.getCurrentItem()).itemView.findViewById(R.id.imageView);
        shown.performClick();
        shown.performClick();
        assertTrue(slider.isFinishing());
    }

    @Test
    public void picturesPutIntoNewRingTheBellAndJoinTheShow() throws Exception {
        folderWith("a.png");
        disk.put(TOKEN, "/10245/New/n1.png", Host.png(Color.GREEN));
        disk.put(TOKEN, "/10245/New/n2.png", Host.png(Color.BLUE));
        ImageSliderActivity slider = slideshow();
        View bell = slider.findViewById(R.id.bellContainer);
        await(() -> bell.getVisibility() == View.VISIBLE);
        assertEquals("2", ((TextView) slider.findViewById(R.id.imageCountText)).getText().toString());

        bell.performClick();
        ListView menu = list(shadowOf(app).getLatestPopupWindow().getContentView());
        assertEquals("Просмотреть", menu.getAdapter().getItem(1).toString());
        menu.performItemClick(null, 1, 1);
        ViewPager2 pager = slider.findViewById(R.id.viewPager);
        await(() -> pager.getAdapter().getItemCount() == 2);
        assertEquals(Arrays.asList("n1.png", "n2.png"), disk.list(TOKEN, "/10245/New"));
    }

    @Test
    public void anEmptyFolderShowsTheEmptyText() throws Exception {
        folderWith();
        slideshow();
        await(() -> dialog() != null && dialog().isShowing());
        assertEquals("Папка договора 10245 пуста.", shadowOf(dialog()).getMessage().toString());
    }
}

/*
 * Pairs a panel by QR code. With contract c1 set in Config, the scan button on drawer position 5
 * starts the scanner for a result. The test returns a QR_CODE result holding a confirm link, then
 * polls the server state until its qr map holds ab12cd for c1. receiveResult hands the data back
 * through the same intent that started the scanner, as the system would.
 */
package ru.dordedor.domofon.prodomofon.video;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;


import dev.zero.application.Config;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import ru.dordedor.domofon.prodomofon.R;
import ru.dordedor.domofon.prodomofon.ui.activity.MainActivity;

@RunWith(RobolectricTestRunner.class)
public class PanelPairingTest extends VideoTestBase {

    /** "Scan new" opens the scanner; its QR result confirms that device for the current contract. */
    @Test
    public void scannedQrConfirmsThePanelForTheContract() throws Exception {
        // The contract is set before the activity is built, so the screen uses c1 as the current
        // contract.
        Config.setContractId("c1");
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        activity.replaceFragment(5);    // the drawer's panel page: its settings tab
        waitFor(() -> activity.findViewById(R.id.scan_new_btn) != null);

        activity.findViewById(R.id.scan_new_btn).performClick();
        ShadowActivity.IntentForResult scan = shadowOf(activity).getNextStartedActivityForResult();
        // The request is expected to go to the barcode library's CaptureActivity.
        assertEquals("com.journeyapps.barcodescanner.CaptureActivity", scan.intent.getComponent().getClassName());
        // SCAN_RESULT and SCAN_RESULT_FORMAT are the extras that the scanner returns. The code to
        // confirm is the link's last path segment, ab12cd.
        Intent result = new Intent().putExtra("SCAN_RESULT", "https://intercom.example/api/contracts/confirm/ab12cd")
                .putExtra("SCAN_RESULT_FORMAT", "QR_CODE");
        shadowOf(activity).receiveResult(scan.intent, Activity.RESULT_OK, result);

        waitFor(() -> {
            // http throws a checked exception, which a BooleanSupplier cannot, so it is rethrown
            // unchecked.
            try { return http("GET", "stub/state", null).getAsJsonObject("qr").has("ab12cd"); } catch (Exception e) { throw new RuntimeException(e); }
        });
        assertEquals("c1", http("GET", "stub/state", null).getAsJsonObject("qr").get("ab12cd").getAsString());
    }
}

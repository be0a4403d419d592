/*
 * Drives the QR scan flow from the main screen under Robolectric and checks what the main screen
 * does with the text that was read. scanReading taps Scan, checks that a scanner was started for a
 * result, builds that scanner and hands the main screen a ZXing result for the given text. The
 * first test feeds the hotspot JSON and expects the connecting flow. The second feeds plain text
 * and expects the failure dialog, with no partner set and the main screen still open.
 */
package com.elrilin.sharex.connect;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;

import com.elrilin.sharex.R;
import com.elrilin.sharex.ui.MainActivity;
import com.elrilin.sharex.ui.connect.ConnectingActivity;
import com.elrilin.sharex.ui.scan.CustomViewfinderView;
import com.elrilin.sharex.ui.scan.ScanQrCodeActivity;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;
import com.journeyapps.barcodescanner.BarcodeResult;
import com.journeyapps.barcodescanner.CaptureManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import java.time.Duration;

/**
 * Scan: the main screen's Scan opens the QR scanner; what it reads goes back to the main screen.
 */
@RunWith(RobolectricTestRunner.class)
public class ScanTest extends ConnectTestBase {

    /** Taps Scan, opens the scanner it starts, and hands the main screen the text the camera read. */
    private MainActivity scanReading(String text) {
        MainActivity main = openMain();
        main.findViewById(R.id.llScan).performClick();
        // The click's work is posted, so the looper must run before the started intent can be read
        // back.
        idle(Duration.ofMillis(200));
        ShadowActivity.IntentForResult scan = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(ScanQrCodeActivity.class.getName(), scan.intent.getComponent().getClassName());
        ScanQrCodeActivity scanner = open(ScanQrCodeActivity.class, scan.intent);
        // The scanner screen must use the app's own viewfinder, not the library's default one.
        assertTrue(scanner.findViewById(R.id.zxing_viewfinder_view) instanceof CustomViewfinderView);

        // CaptureManager.resultIntent packs the text as the library's own scanner would, so the
        // main screen parses the same extras a real scan yields.
        Intent read = CaptureManager.resultIntent(new BarcodeResult(new Result(text, null, null, BarcodeFormat.QR_CODE), null), null);
        scanner.setResult(Activity.RESULT_OK, read);
        scanner.finish();
        // Robolectric does not route a finished activity's result back to its caller, so the
        // result is delivered by hand against the same request intent.
        shadowOf(main).receiveResult(scan.intent, Activity.RESULT_OK, read);
        idle(Duration.ofMillis(200));
        return main;
    }

    @Test
    public void scanningTheSendersCodeOpensConnecting() {
        MainActivity main = scanReading("{\"hotspotname\": \"AndroidShare_13579\", \"password\": \"k3yPass9word\", "
                + "\"userName\": \"Bob\", \"resourceName\": \"female2\"}");

        assertConnectsToBob(main, "AndroidShare_13579");
    }

    @Test
    public void aCodeThatIsNotTheHotspotJsonShowsScanFailed() {
        MainActivity main = scanReading("https://example.org/menu");

        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        assertEquals(app.getString(R.string.scan_qr_code_fail), shadowOf(dialog).getMessage().toString());
        // Neither a connecting screen nor a connected partner may come from an unreadable code.
        assertNull(started(main, ConnectingActivity.class));
        assertNull(MainActivity.connectedUserInfo);
        assertFalse(main.isFinishing());
    }
}

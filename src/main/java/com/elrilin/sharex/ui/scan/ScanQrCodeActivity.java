/*
 * Hosts a zxing CaptureManager on a DecoratedBarcodeView and forwards each lifecycle, state and
 * permission callback to it; the manager owns the camera and hands the scan result back to the
 * activity that started this one.
 */
package com.elrilin.sharex.ui.scan;

import android.os.Bundle;
import android.view.KeyEvent;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;

import com.elrilin.sharex.R;
import com.journeyapps.barcodescanner.CaptureManager;
import com.journeyapps.barcodescanner.DecoratedBarcodeView;

/**
 * The capture screen that HotspotUtils.scanQrCodeHotspot starts through IntentIntegrator: zxing's
 * camera scan, drawn with CustomViewfinderView, returning the text of the first QR code it reads.
 */
public class ScanQrCodeActivity extends AppCompatActivity {
    private CaptureManager capture;
    private DecoratedBarcodeView barcodeScannerView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_scan_qr_code);
        barcodeScannerView = findViewById(R.id.zxing_barcode_scanner);

        // The manager reads the scan options from the starting intent and any saved state, then
        // decode asks for a single result.
        capture = new CaptureManager(this, barcodeScannerView);
        capture.initializeFromIntent(getIntent(), savedInstanceState);
        capture.decode();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The camera runs only between onResume and onPause; these calls open and release it.
        capture.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        capture.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        capture.onDestroy();
    }

    @Override
    protected void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        // Lets the manager keep its own state, such as a locked orientation, across recreation.
        capture.onSaveInstanceState(outState);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Forwards the camera permission answer so the manager can start the preview once it is
        // granted.
        capture.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Keys the scanner view consumes stop here; any other key, such as back, gets the default
        // handling.
        return barcodeScannerView.onKeyDown(keyCode, event) || super.onKeyDown(keyCode, event);
    }
}

/*
 * Plays the sending phone over Bluetooth LE: an advertisement naming the sender's service UUID is
 * fed to the scan callbacks the discovery screen registers. A GATT interceptor gives each fake
 * device a service with two readable characteristics, holding "name::avatar" and "hotspot::key".
 * The first test follows Receive into DiscoveryActivity, checks that the scan's filter matches the
 * advertisement, waits for Bob to appear, and taps him to start Connecting. The second feeds
 * thirteen senders at once and expects exactly twelve to be shown.
 */
package com.elrilin.sharex.connect;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanFilter;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.os.SystemClock;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.elrilin.sharex.R;
import com.elrilin.sharex.connection_handlers.connection.bluetooth.XBluetoothServerSocket;
import com.elrilin.sharex.ui.MainActivity;
import com.elrilin.sharex.ui.discovery.DiscoveryActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.nio.ByteBuffer;
import java.time.Duration;
import java.util.UUID;

/**
 * Receive: the main screen's Receive scans over BLE, shows the sender it finds, and a tap on it
 * reads the sender's hotspot and opens connecting.
 */
@RunWith(RobolectricTestRunner.class)
public class ReceiveTest extends ConnectTestBase {

    /** The sender's GATT service as a sending phone offers it. */
    private static BluetoothGattService senderService() {
        // Uses the UUID the advertisement carries, so a connection finds the service the scan
        // filtered on.
        BluetoothGattService service = new BluetoothGattService(XBluetoothServerSocket.SERVER_UUID,
                BluetoothGattService.SERVICE_TYPE_PRIMARY);
        // Both values are pairs joined by "::": Bob's name and avatar, then his hotspot's name and
        // key, which assertConnectsToBob checks.
        service.addCharacteristic(characteristic(DiscoveryActivity.CHARACTERISTIC_USERINFO, "Bob::female2"));
        service.addCharacteristic(characteristic(DiscoveryActivity.CHARACTERISTIC_HOTSPOTINFO, "AndroidShare_24680::k3yPass9word"));
        return service;
    }

    /**
     * Read-only, with the text stored as its value so that a GATT read returns it.
     */
    private static BluetoothGattCharacteristic characteristic(UUID uuid, String value) {
        BluetoothGattCharacteristic c = new BluetoothGattCharacteristic(uuid,
                BluetoothGattCharacteristic.PROPERTY_READ, BluetoothGattCharacteristic.PERMISSION_READ);
        c.setValue(value);
        return c;
    }

    /** An advertisement with the complete list of 128-bit service UUIDs: the sender's service. */
    private static ScanRecord advertisement() {
        UUID uuid = XBluetoothServerSocket.SERVER_UUID;
        // BLE advertising data stores 128-bit UUIDs least significant byte first, so the
        // big-endian bytes built here are reversed below.
        byte[] bigEndian = ByteBuffer.allocate(16).putLong(uuid.getMostSignificantBits())
                .putLong(uuid.getLeastSignificantBits()).array();
        // One AD structure of 18 bytes: a length byte of 17 (type plus 16 UUID bytes), the type
        // 0x07 for a complete list of 128-bit UUIDs, then the UUID.
        byte[] record = new byte[18];
        record[0] = 17;
        record[1] = 0x07;
        for (int i = 0; i < 16; i++)
            record[2 + i] = bigEndian[15 - i];
        return ScanRecord.parseFromBytes(record);
    }

    @Test
    public void receiveShowsTheSenderAndATapReadsItsHotspotAndOpensConnecting() {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        BluetoothDevice sender = adapter.getRemoteDevice("12:34:56:78:9A:BC");
        // When the app connects GATT to this device, the interceptor adds the sender's service for
        // it to discover.
        shadowOf(sender).setGattConnectionInterceptor(gatt -> shadowOf(gatt).addDiscoverableService(senderService()));

        MainActivity main = openMain();
        main.findViewById(R.id.llReceive).performClick();
        // Lets the tap's handler run before looking for the started screen.
        idle(Duration.ofMillis(200));
        DiscoveryActivity discovery = follow(main, DiscoveryActivity.class);
        assertEquals(View.VISIBLE, discovery.findViewById(R.id.dv_DiscoveryDevice).getVisibility());

        BluetoothLeScanner scanner = adapter.getBluetoothLeScanner();
        waitUntil("the BLE scan runs", () -> !shadowOf(scanner).getScanCallbacks().isEmpty());
        // Signal strength -50 and the current clock time; only the device and the record matter to
        // the filter.
        ScanResult found = new ScanResult(sender, advertisement(), -50, SystemClock.elapsedRealtimeNanos());
        // The first filter of the first active scan is taken as the one that picks out senders.
        ScanFilter filter = shadowOf(scanner).getActiveScans().get(0).scanFilters().get(0);
        assertTrue("the scan looks for senders", filter.matches(found));
        // Each registered callback gets the result, as the system would deliver it.
        for (ScanCallback callback : shadowOf(scanner).getScanCallbacks())
            callback.onScanResult(ScanSettings.CALLBACK_TYPE_ALL_MATCHES, found);

        ViewGroup container = discovery.findViewById(R.id.container);
        // The sender's row is added asynchronously, so the test polls for it.
        waitUntil("the sender shows", () -> container.getChildCount() > 0);
        View shown = container.getChildAt(0);
        assertEquals("Bob", ((TextView) shown.findViewById(R.id.apName)).getText().toString());

        shown.performClick();
        idle(Duration.ofMillis(200));
        // Tapping Bob must start Connecting with the hotspot read over GATT.
        assertConnectsToBob(discovery, "AndroidShare_24680");
        assertTrue(discovery.isFinishing());
    }

    @Test
    public void thirteenSendersFoundAtOnceFillTheTwelveSpots() throws Exception {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        MainActivity main = openMain();
        main.findViewById(R.id.llReceive).performClick();
        idle(Duration.ofMillis(200));
        DiscoveryActivity discovery = follow(main, DiscoveryActivity.class);
        BluetoothLeScanner scanner = adapter.getBluetoothLeScanner();
        waitUntil("the BLE scan runs", () -> !shadowOf(scanner).getScanCallbacks().isEmpty());
        // i runs from 10 to 22: thirteen addresses ending :10 to :22, all valid hex.
        for (int i = 10; i < 23; i++) {
            BluetoothDevice sender = adapter.getRemoteDevice("12:34:56:78:9A:" + i);
            shadowOf(sender).setGattConnectionInterceptor(gatt -> shadowOf(gatt).addDiscoverableService(senderService()));
            ScanResult found = new ScanResult(sender, advertisement(), -50, SystemClock.elapsedRealtimeNanos());
            for (ScanCallback callback : shadowOf(scanner).getScanCallbacks())
                callback.onScanResult(ScanSettings.CALLBACK_TYPE_ALL_MATCHES, found);
        }
        Thread.sleep(1000); // all of them are read before the screen shows the first
        ViewGroup container = discovery.findViewById(R.id.container);
        // Exactly twelve: the thirteenth sender finds no free spot and is not shown.
        waitUntil("the grid is full", () -> container.getChildCount() == 12);
    }
}

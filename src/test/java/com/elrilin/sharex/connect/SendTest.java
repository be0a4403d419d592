/*
 * Exercises the sender side from the main screen's Send button through DiscoveryActivity under
 * Robolectric. startSend polls until three things are up: the hotspot name is shown, a BLE
 * advertisement was requested, and the access-point view's GATT server carries the app's service.
 * The tests then inspect that live state. read fakes a receiver's characteristic read through the
 * shadow server's callback, and responses and lastResponse read back what the app answered.
 * gattServer is only filled in by gattService, so read works only after startSend has returned.
 * The last three tests cover location switched off, flight mode and a phone without a BLE
 * advertiser.
 */
package com.elrilin.sharex.connect;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattServer;
import android.bluetooth.BluetoothGattServerCallback;
import android.bluetooth.le.BluetoothLeAdvertiser;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.location.LocationManager;
import android.os.ParcelUuid;
import android.provider.Settings;
import android.view.View;
import android.widget.ImageView;
import android.widget.Switch;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.elrilin.sharex.R;
import com.elrilin.sharex.connection_handlers.connection.bluetooth.XBluetoothServerSocket;
import com.elrilin.sharex.ui.MainActivity;
import com.elrilin.sharex.ui.PermissionBottomSheetFragment;
import com.elrilin.sharex.ui.chat.ChatActivity;
import com.elrilin.sharex.ui.connect.ConnectingActivity;
import com.elrilin.sharex.ui.discovery.DiscoveryActivity;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.util.ReflectionHelpers;

import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.List;

/**
 * Send: the main screen's Send opens discovery, which brings up the hotspot, shows it, advertises
 * over BLE, listens on port 7078 and answers GATT reads.
 */
@RunWith(RobolectricTestRunner.class)
public class SendTest extends ConnectTestBase {
    /**
     * A fixed remote device plays the reading receiver; its address is what the connecting screen
     * must get as DATA after the user agrees.
     */
    private final BluetoothDevice receiver = BluetoothAdapter.getDefaultAdapter().getRemoteDevice("11:22:33:44:55:66");
    private DiscoveryActivity discovery;
    private BluetoothGattServer gattServer;

    private void startSend() {
        MainActivity main = openMain();
        main.findViewById(R.id.llSend).performClick();
        idle(Duration.ofMillis(200));
        discovery = follow(main, DiscoveryActivity.class);
        TextView name = discovery.findViewById(R.id.tv_curNetwork);
        BluetoothLeAdvertiser advertiser = BluetoothAdapter.getDefaultAdapter().getBluetoothLeAdvertiser();
        // Hotspot, advertising and GATT come up asynchronously, so the test polls for all three
        // instead of idling a fixed time.
        waitUntil("the hotspot shows and the GATT service is up", () -> name.getText().length() > 0
                && shadowOf(advertiser).getAdvertisementRequestCount() > 0 && gattService() != null);
    }

    private Object gattService() {
        // The server is read from the view's private field by reflection; it stays null until the
        // view opens it, and then the condition above keeps polling.
        gattServer = ReflectionHelpers.getField(discovery.findViewById(R.id.ap_AccessPointView), "_gattServer");
        // The null check returns null for the service as well, so the poll does not throw while
        // the server is missing.
        return gattServer == null ? null : gattServer.getService(XBluetoothServerSocket.SERVER_UUID);
    }

    private String text(int id) {
        return ((TextView) discovery.findViewById(id)).getText().toString();
    }

    /** A receiver's GATT read of one of the sender's characteristics. */
    private void read(int requestId, java.util.UUID characteristic) {
        // The characteristic is taken from the live server, so the callback gets the same object
        // the app registered, not a copy.
        BluetoothGattCharacteristic c = gattServer.getService(XBluetoothServerSocket.SERVER_UUID).getCharacteristic(characteristic);
        BluetoothGattServerCallback callback = shadowOf(gattServer).getGattServerCallback();
        // Offset 0 asks for the value from its start; each test passes its own request id.
        callback.onCharacteristicReadRequest(receiver, requestId, 0, c);
        idle(Duration.ofMillis(100));
    }

    private List<byte[]> responses() {
        return shadowOf(gattServer).getResponses();
    }

    private String lastResponse() {
        // This reads the newest answer the shadow server recorded and throws if none was sent; the
        // bytes are decoded with the default charset.
        return new String(responses().get(responses().size() - 1));
    }

    /**
     * Copies the bitmap's ARGB pixels into a luminance source and binarizes it for ZXing's QR
     * reader; decode throws if no code is found, which fails the test.
     */
    private static String decodeQr(Bitmap bitmap) throws Exception {
        int w = bitmap.getWidth(), h = bitmap.getHeight();
        int[] pixels = new int[w * h];
        bitmap.getPixels(pixels, 0, w, 0, 0, w, h);
        return new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(w, h, pixels)))).getText();
    }

    @Test
    public void sendBringsUpHotspotShowsItAdvertisesListensAndAnswersUserInfo() throws Exception {
        startSend();
        String ssid = text(R.id.tv_curNetwork);
        String password = text(R.id.tv_hotspotPass);
        assertTrue(ssid, ssid.startsWith("AndroidShare_"));
        // The generated hotspot password is checked only for its length of 12 characters.
        assertEquals(12, password.length());
        assertEquals(app.getString(R.string.wait_for_receiver), discovery.getSupportActionBar().getTitle().toString());
        assertEquals(View.VISIBLE, discovery.findViewById(R.id.btnConnectIOS).getVisibility());

        ImageView qr = discovery.findViewById(R.id.qrCoderView);
        assertEquals(View.VISIBLE, qr.getVisibility());
        JSONObject code = new JSONObject(decodeQr(((BitmapDrawable) qr.getDrawable()).getBitmap()));
        assertEquals(ssid, code.getString("hotspotname"));
        assertEquals(password, code.getString("password"));
        assertEquals("Ann", code.getString("userName"));
        assertEquals("male2", code.getString("resourceName"));

        BluetoothLeAdvertiser advertiser = BluetoothAdapter.getDefaultAdapter().getBluetoothLeAdvertiser();
        // Exactly one request: starting the send flow must not advertise twice.
        assertEquals(1, shadowOf(advertiser).getAdvertisementRequestCount());
        assertEquals(new ParcelUuid(XBluetoothServerSocket.SERVER_UUID),
                shadowOf(advertiser).getLastAdvertisingData().getServiceUuids().get(0));

        // A successful connect within 3 s shows that a real server socket listens on loopback port
        // 7078; try-with-resources closes it at once.
        try (Socket socket = new Socket()) {
            socket.connect(new InetSocketAddress("127.0.0.1", 7078), 3000);
            assertTrue(socket.isConnected());
        }

        read(1, DiscoveryActivity.CHARACTERISTIC_USERINFO);
        // The user-info characteristic is answered at once, as name and avatar name joined by two
        // colons.
        assertEquals("Ann::male2", lastResponse());
    }

    @Test
    public void hotspotInfoIsHandedOutOnlyAfterTheUserAgrees() {
        startSend();
        // The count is taken before the read, so a held-back answer shows as an unchanged count.
        int before = responses().size();

        read(2, DiscoveryActivity.CHARACTERISTIC_HOTSPOTINFO);
        // The hotspot characteristic is not answered until the user replies to the dialog the read
        // brought up.
        assertEquals("no answer before the user chooses", before, responses().size());
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        ask.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle(Duration.ofMillis(100));
        // A refusal still answers the read, but with an empty value, and opens no connecting
        // screen.
        assertEquals("refused: an empty answer", "", lastResponse());
        assertNull(started(discovery, ConnectingActivity.class));

        read(3, DiscoveryActivity.CHARACTERISTIC_HOTSPOTINFO);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle(Duration.ofMillis(100));
        // On agreement the answer is the shown name and password joined by two colons, for example
        // a name, then ::, then the 12-character password.
        assertEquals(text(R.id.tv_curNetwork) + "::" + text(R.id.tv_hotspotPass), lastResponse());
        // After agreeing, discovery hands over to the connecting screen with the reader's
        // Bluetooth address and finishes itself.
        Intent connecting = started(discovery, ConnectingActivity.class);
        assertEquals("FIND_NEW_RECEIVER_DEVICE", connecting.getStringExtra("ACTION"));
        assertEquals(receiver.getAddress(), connecting.getStringExtra("DATA"));
        assertTrue(discovery.isFinishing());
    }

    @Test
    public void aJoinersProfileOnTheSocketLeadsThroughConnectingToTheChat() throws Exception {
        startSend();
        // the joining phone sends its profile as the app frames it: 8-byte header length, header, text
        byte[] profile = "{\"userName\":\"Bob\",\"resourceName\":\"female2\"}".getBytes(StandardCharsets.UTF_8);
        // fileSize is the profile's byte length, so the receiving side knows how many body bytes
        // follow the header.
        byte[] header = ("{\"sender\":\"Bob\",\"messageId\":\"m1\",\"messageType\":\"text\",\"fileSize\":"
                + profile.length + "}").getBytes(StandardCharsets.UTF_8);
        try (Socket joiner = new Socket()) {
            joiner.connect(new InetSocketAddress("127.0.0.1", 7078), 3000);
            // ByteBuffer writes big-endian by default, so the first 8 bytes carry the header
            // length as a long; the buffer is sized to exactly 8 plus header plus profile bytes.
            joiner.getOutputStream().write(ByteBuffer.allocate(8 + header.length + profile.length)
                    .putLong(header.length).put(header).put(profile).array());
            // The socket stays open inside the try block while connecting and chat follow, since
            // the app reads the profile from this live connection.
            waitUntil("connecting opens", () -> shadowOf(discovery).peekNextStartedActivity() != null);
            ConnectingActivity connecting = follow(discovery, ConnectingActivity.class);
            assertEquals("FIND_NEW_SCANNER_DEVICE", connecting.getIntent().getStringExtra("ACTION"));
            assertEquals("Bob", MainActivity.connectedUserInfo.getUserName());
            // The partner's address comes from the socket's remote end, which is loopback here.
            assertEquals("127.0.0.1", MainActivity.connectedUserInfo.getIpAddress());
            // The partner's name is also kept in the "user" preferences under connected_name.
            assertEquals("Bob", app.getSharedPreferences("user", 0).getString("connected_name", null));

            waitUntil("the chat opens", () -> shadowOf(connecting).peekNextStartedActivity() != null);
            assertEquals(ChatActivity.class.getName(), shadowOf(connecting).getNextStartedActivity().getComponent().getClassName());
        }
    }

    @Test
    public void sendWithLocationLeftOffAsksToTurnItOn() {
        LocationManager location = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        // Both the GPS provider and the overall location switch are turned off, so no location
        // source counts as on.
        shadowOf(location).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        shadowOf(location).setLocationEnabled(false);
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class, new Intent(app, MainActivity.class));
        opened.add(main);
        main.setup();
        // 1.5 s of looper time lets the main screen's startup work finish before Send is tapped.
        idle(Duration.ofMillis(1500));
        main.get().findViewById(R.id.llSend).performClick();
        idle(Duration.ofMillis(500));

        // the sheet's location row opens the location settings; the user comes back with location still off
        View sheet = main.get().getSupportFragmentManager().getFragments().stream()
                .filter(f -> f instanceof PermissionBottomSheetFragment).findFirst().get().getView();
        // Checking the switch on the sheet's first row is what starts the location-settings
        // request checked below.
        RecyclerView rows = sheet.findViewById(R.id.rcvPermissions);
        ((Switch) rows.getLayoutManager().findViewByPosition(0).findViewById(R.id.sPermission)).setChecked(true);
        idle(Duration.ofMillis(1500));
        Intent settings = shadowOf(main.get()).getNextStartedActivityForResult().intent;
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, settings.getAction());
        // The main screen goes through pause, stop and restart as if it had been covered by
        // settings, and only then receives the cancelled result, matching the real order of
        // returning.
        main.pause().stop().restart();
        shadowOf(main.get()).receiveResult(settings, android.app.Activity.RESULT_CANCELED, null);
        main.resume();
        idle(Duration.ofMillis(500));
        // The sheet's connect button goes on to discovery even though location is still off;
        // discovery is the one that asks again.
        sheet.findViewById(R.id.btnConnection).performClick();
        idle(Duration.ofMillis(500));

        discovery = follow(main.get(), DiscoveryActivity.class);
        // The dialog is matched by its message, so an earlier dialog is not taken for the location
        // request.
        waitUntil("the request to turn location on", () -> ShadowAlertDialog.getLatestAlertDialog() != null
                && shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString().equals(app.getString(R.string.access_to_the_location)));
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Agreeing to the request must open the system's location-source settings from discovery
        // itself.
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, shadowOf(discovery).getNextStartedActivity().getAction());
    }

    @Test
    public void inFlightModeSendAsksToTurnItOffAndStartsNoHotspot() {
        // Flight mode is set before discovery opens, and discovery is started directly with action
        // SEND, without the main screen.
        Settings.Global.putInt(app.getContentResolver(), Settings.Global.AIRPLANE_MODE_ON, 1);
        discovery = open(DiscoveryActivity.class, new Intent(app, DiscoveryActivity.class).putExtra("action", "SEND"));
        idle(Duration.ofMillis(500));

        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(app.getString(R.string.turn_off_flight_mode_message), shadowOf(dialog).getMessage().toString());
        assertEquals(View.GONE, discovery.findViewById(R.id.ap_AccessPointView).getVisibility());
        // No started service shows that no hotspot start was asked for.
        assertNull(shadowOf(app).getNextStartedService());
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle(Duration.ofMillis(100));
        // Declining to leave flight mode closes discovery.
        assertTrue(discovery.isFinishing());
    }

    @Test
    public void sendWithoutBluetoothLeAdvertisingStillBringsUpTheHotspot() {
        // A disabled adapter with scanning not always available makes getBluetoothLeAdvertiser
        // return null, which the next assertion confirms before the test relies on it.
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(false);
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setBleScanAlwaysAvailable(false);
        assertNull(BluetoothAdapter.getDefaultAdapter().getBluetoothLeAdvertiser());
        openMain();
        discovery = open(DiscoveryActivity.class, new Intent(app, DiscoveryActivity.class).putExtra("action", "SEND"));
        TextView name = discovery.findViewById(R.id.tv_curNetwork);
        // The condition leaves out the advertisement count, since there is no advertiser; the
        // hotspot and GATT service must come up all the same.
        waitUntil("the hotspot shows and the GATT service is up", () -> name.getText().length() > 0 && gattService() != null);
    }
}

/*
 * Robolectric tests of the app's first and later starts. The splash asks for permissions, and once
 * they are granted a new install (no "name" in the "user" preferences) opens ProfileActivity for a
 * result with the isRequire extra set. The profile screen refuses a blank name, saves the name and
 * an avatar resource id, then finishes with RESULT_OK, after which the splash starts MainActivity
 * and finishes. Cancelling saves nothing and leaves the splash open, and a stored profile with
 * every permission granted goes straight to MainActivity. launchAndAllow must run before
 * openProfileFrom, since the second reads what the first leaves queued.
 */
package com.elrilin.sharex.start;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.widget.EditText;

import com.google.android.material.textfield.TextInputLayout;
import com.elrilin.sharex.R;
import com.elrilin.sharex.ui.MainActivity;
import com.elrilin.sharex.ui.SplashScreenActivity;
import com.elrilin.sharex.ui.profile.ProfileActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.time.Duration;
import java.util.Arrays;

/**
 * The start: splash screen, the profile a new install asks for, and a later start.
 */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    /**
     * The test application that the activities run in; its shadow records granted permissions and
     * started activities, and the tests read both.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * The preferences file the profile screen writes to, with keys "name" and "img_drawable"; it
     * is fetched again on each call so the tests see the latest writes.
     */
    private SharedPreferences user() {
        return app.getSharedPreferences("user", Context.MODE_PRIVATE);
    }

    /** Launches the splash and taps "Allow" on the permission request it makes. */
    private SplashScreenActivity launchAndAllow() {
        SplashScreenActivity splash = Robolectric.buildActivity(SplashScreenActivity.class).setup().get();
        // Runs the main-looper tasks left after setup, so that any permission request the splash
        // has made is recorded before it is read.
        shadowOf(Looper.getMainLooper()).idle();
        ShadowActivity.PermissionsRequest request = shadowOf(splash).getLastRequestedPermission();
        assertNotNull("the splash asks for its permissions", request);
        assertTrue(Arrays.asList(request.requestedPermissions).contains(Manifest.permission.CAMERA));
        // The permissions are granted in the shadow first, so that a later permission check by the
        // splash agrees with the results passed in below.
        shadowOf(app).grantPermissions(request.requestedPermissions);
        // One result per requested permission, all PERMISSION_GRANTED, as if "Allow" had been
        // tapped for each.
        int[] results = new int[request.requestedPermissions.length];
        Arrays.fill(results, PackageManager.PERMISSION_GRANTED);
        // The tests hand the answer to the splash themselves, as the system would once the user
        // has replied.
        splash.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, results);
        // Moves the main looper 600 ms ahead so that work the splash schedules after the grant has
        // run before the caller checks for started activities.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        return splash;
    }

    private ProfileActivity openProfileFrom(SplashScreenActivity splash) {
        // Takes, and so removes, the activity that the splash started for a result.
        ShadowActivity.IntentForResult next = shadowOf(splash).getNextStartedActivityForResult();
        assertNotNull("a new install opens the profile screen", next);
        assertEquals(ProfileActivity.class.getName(), next.intent.getComponent().getClassName());
        assertEquals(SplashScreenActivity.LAUNCH_PROFILE_ACTIVITY, next.requestCode);
        assertTrue(next.intent.getBooleanExtra("isRequire", false));
        // The same intent is also queued on the application; it is checked and then cleared, so
        // the later getNextStartedActivity calls see only what starts afterwards (MainActivity
        // after a save, nothing after a cancel).
        assertEquals(next.intent, shadowOf(app).getNextStartedActivity());
        shadowOf(app).clearNextStartedActivities();
        // Built from the captured intent so the isRequire extra reaches the profile screen;
        // visible() attaches its views to a window as on screen.
        return Robolectric.buildActivity(ProfileActivity.class, next.intent).setup().visible().get();
    }

    @Test
    public void firstStartWithoutProfileReachesProfileScreen() {
        ProfileActivity profile = openProfileFrom(launchAndAllow());

        // A new install shows an empty name field.
        assertEquals("", ((EditText) profile.findViewById(R.id.name)).getText().toString());
        assertTrue("male1 is the avatar until another is chosen", profile.findViewById(R.id.male1).isSelected());
        assertFalse(profile.findViewById(R.id.female1).isSelected());
    }

    @Test
    public void savingNameAndAvatarStoresThemAndReachesMainScreen() {
        SplashScreenActivity splash = launchAndAllow();
        ProfileActivity profile = openProfileFrom(splash);
        TextInputLayout layout = profile.findViewById(R.id.textInputLayoutName);

        // an empty (blank) name is refused
        ((EditText) profile.findViewById(R.id.name)).setText("   ");
        // Three spaces count as empty, so the name must be more than whitespace.
        profile.findViewById(R.id.save).performClick();
        // getError returns a CharSequence, so it is turned into a String before it is compared
        // with the resource text.
        assertEquals(app.getString(R.string.profile_name_empty), String.valueOf(layout.getError()));
        assertFalse(profile.isFinishing());
        assertFalse(user().contains("name"));

        ((EditText) profile.findViewById(R.id.name)).setText("Alice");
        // Choosing another avatar moves the selection off male1, so only one avatar is selected at
        // a time.
        profile.findViewById(R.id.female2).performClick();
        assertTrue(profile.findViewById(R.id.female2).isSelected());
        assertFalse(profile.findViewById(R.id.male1).isSelected());
        profile.findViewById(R.id.save).performClick();

        assertNull(layout.getError());
        assertTrue(profile.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(profile).getResultCode());
        assertEquals("Alice", user().getString("name", null));
        // The avatar is stored as a drawable resource id (0 when absent) and checked through its
        // entry name, so the test does not depend on the generated id value.
        int avatar = user().getInt("img_drawable", 0);
        assertEquals("female2", app.getResources().getResourceEntryName(avatar));

        // the splash gets the result and moves on to the main screen
        shadowOf(splash).receiveResult(new Intent(splash, ProfileActivity.class), Activity.RESULT_OK, null);
        // This is the first activity queued since the clear in openProfileFrom.
        Intent main = shadowOf(app).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        assertTrue(splash.isFinishing());
    }

    @Test
    public void profileCancelKeepsNothingAndSplashStays() {
        SplashScreenActivity splash = launchAndAllow();
        ProfileActivity profile = openProfileFrom(splash);
        ((EditText) profile.findViewById(R.id.name)).setText("Bob");
        profile.findViewById(R.id.btn_cancel).performClick();

        assertTrue(profile.isFinishing());
        // The typed name "Bob" is dropped on cancel.
        assertFalse(user().contains("name"));
        shadowOf(splash).receiveResult(new Intent(splash, ProfileActivity.class), Activity.RESULT_CANCELED, null);
        // Null shows that nothing was started after the cancelled result.
        assertNull(shadowOf(app).getNextStartedActivity());
        assertFalse(splash.isFinishing());
    }

    @Test
    public void laterStartWithProfileGoesStraightToMainScreen() {
        // commit() writes at once, so the profile is stored before the splash reads it.
        user().edit().putString("name", "Alice").putInt("img_drawable", R.drawable.male3).commit();
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.CAMERA,
                Manifest.permission.READ_CONTACTS);

        // No idle() follows setup here; idleFor below runs both the immediate and the delayed
        // tasks.
        SplashScreenActivity splash = Robolectric.buildActivity(SplashScreenActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));

        assertNull("all granted: nothing is asked", shadowOf(splash).getLastRequestedPermission());
        Intent main = shadowOf(app).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        // MainActivity is started with FLAG_ACTIVITY_CLEAR_TOP set.
        assertTrue((main.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
        // The queue is now empty, so the profile screen was never opened.
        assertNull("no profile screen", shadowOf(app).getNextStartedActivity());
    }
}

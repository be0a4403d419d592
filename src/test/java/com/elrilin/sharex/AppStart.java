/*
 * Walks the app from its launcher activity through a chain of screens under Robolectric, one
 * screen per loop pass. The launcher intent is resolved from the manifest and made explicit. Each
 * pass then builds the activity through setup and visible, draws it to a PNG and answers its
 * permission request for five rounds while letting one second of main-looper time pass in each
 * round. Afterwards the last app activity it started becomes the next pass's intent. The answered
 * field carries across passes, so a request is answered only once even though the shadow keeps
 * reporting it.
 */
package com.elrilin.sharex;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.Arrays;

/**
 * The start command (not a test; `mvn test` leaves it out): starts the manifest's launcher activity
 * the way Android does, with Robolectric as the host, and follows each activity the app starts. It
 * prints each screen's activity name and draws it to target/screens/NN-Name.png. A permission
 * request is answered as a user who taps "Allow".
 *
 *   mvn test -Dtest=AppStart -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class AppStart {

    /**
     * 720 by 1280 pixels is the configured 360dp by 640dp screen at xhdpi's density of 2 (360 × 2
     * = 720, 640 × 2 = 1280), so the PNG matches the qualifiers.
     */
    private static final int WIDTH = 720;
    private static final int HEIGHT = 1280;
    /**
     * Caps the walk, so a chain of screens that keeps starting new ones still ends after ten PNGs.
     */
    private static final int MAX_SCREENS = 10;

    @Test
    public void start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Old PNGs are removed first, so a shorter run does not leave screens from an earlier run
        // beside its own numbering.
        File dir = new File("target/screens");
        dir.mkdirs();
        for (File old : dir.listFiles()) {
            old.delete();
        }

        // ACTION_MAIN with CATEGORY_LAUNCHER, limited to this package, resolves to the activity
        // the manifest marks as the launcher.
        Intent next = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(app.getPackageName());
        ResolveInfo launcher = app.getPackageManager().resolveActivity(next, 0);
        // Setting the class name makes the component explicit, which the loop needs because it
        // reads the class from getComponent().
        next.setClassName(app, launcher.activityInfo.name).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        ActivityController<? extends Activity> previous = null;
        // The walk ends when nextScreen finds no app activity started, or after MAX_SCREENS
        // passes.
        for (int n = 1; next != null && n <= MAX_SCREENS; n++) {
            if (previous != null) {
                // The shown screen leaves the foreground before the next one is built, so two
                // activities are never resumed at once.
                previous.pause().stop();
            }
            // asSubclass throws if the started component is not an Activity, stopping the run.
            Class<? extends Activity> type = Class.forName(next.getComponent().getClassName())
                    .asSubclass(Activity.class);
            ActivityController<? extends Activity> controller = Robolectric.buildActivity(type, next)
                    .setup().visible();
            Activity activity = controller.get();
            System.out.println("screen " + n + ": " + type.getName());
            // %02d keeps the files in order when sorted by name, e.g. pass 3 on MainActivity
            // writes 03-MainActivity.png.
            shot(activity, new File(dir, String.format("%02d-%s.png", n, type.getSimpleName())));

            // Five one-second rounds let delayed main-looper work within about five seconds run,
            // and a request made during that time still gets answered in a later round.
            for (int i = 0; i < 5; i++) {
                allowRequestedPermissions(app, activity);
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            }
            next = nextScreen(app);
            previous = controller;
        }
        System.out.println("screens written to " + dir.getAbsolutePath());
    }

    /** The last activity of this app started since the previous screen, or null. */
    private static Intent nextScreen(Application app) {
        Intent latest = null;
        // Each getNextStartedActivity call removes one entry, so the loop empties the whole queue
        // and nothing from this screen is left over for the next pass.
        for (Intent i = shadowOf(app).getNextStartedActivity(); i != null; i = shadowOf(app).getNextStartedActivity()) {
            // the list gives the most recent first; the permission dialog is not the app's
            if (latest == null && i.getComponent() != null
                    && app.getPackageName().equals(i.getComponent().getPackageName())) {
                // Only the first match is kept; the later entries are still drained but ignored.
                latest = i;
            }
        }
        return latest;
    }

    /**
     * The request last answered; getLastRequestedPermission keeps returning the same object, and
     * without this check the result callback would run again in each of the five rounds.
     */
    private ShadowActivity.PermissionsRequest answered;

    private void allowRequestedPermissions(Application app, Activity activity) {
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        // The comparison is by identity, so a new request from the same screen is answered even if
        // it asks for the same permissions.
        if (request == null || request == answered) {
            return;
        }
        answered = request;
        // The permissions are granted in the shadow first, so checks the activity makes from its
        // result callback already see them as granted.
        shadowOf(app).grantPermissions(request.requestedPermissions);
        // One PERMISSION_GRANTED per requested permission, in the same order, as the system dialog
        // would report after a tap on Allow.
        int[] results = new int[request.requestedPermissions.length];
        Arrays.fill(results, PackageManager.PERMISSION_GRANTED);
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, results);
    }

    private static void shot(Activity activity, File out) throws Exception {
        // Pending main-looper work runs before drawing, so posted view updates appear in the
        // picture.
        shadowOf(Looper.getMainLooper()).idle();
        View root = activity.getWindow().getDecorView();
        // EXACTLY specs force the decor view to the full screen size whatever its own layout
        // params say, and layout then places it at the origin.
        root.measure(View.MeasureSpec.makeMeasureSpec(WIDTH, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(HEIGHT, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, WIDTH, HEIGHT);
        Bitmap bitmap = Bitmap.createBitmap(WIDTH, HEIGHT, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        try (FileOutputStream o = new FileOutputStream(out)) {
            // PNG is lossless, so the quality value of 100 has no effect on the output.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, o);
        }
    }
}

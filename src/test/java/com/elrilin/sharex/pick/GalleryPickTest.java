/*
 * Tests of the photos page, tab 0 of the dashboard. Each image is written as a real 8 by 6 PNG and
 * registered as a row in the fake media store with a bucket name and dates. The grid then groups
 * the images under folder headers titled with the folder name and its count. The tests tick a
 * photo and check that the tick survives collapsing and expanding its folder. Others open a photo
 * in FullScreenImageViewActivity, page in a folder that spans two pages, and check that a failing
 * page query still stops the refresh spinner.
 */
package com.elrilin.sharex.pick;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.provider.MediaStore;
import android.widget.CheckBox;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewpager.widget.ViewPager;

import com.elrilin.sharex.R;
import com.elrilin.sharex.XShareApplication;
import com.elrilin.sharex.ui.gallery.FullScreenImageViewActivity;
import com.elrilin.sharex.ui.gallery.GalleryFragment;
import com.elrilin.sharex.ui.gallery.ImageViewZoom;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.util.Arrays;

public class GalleryPickTest extends PickTestBase {
    /**
     * Set by openPhotos; the tests read them afterwards to check selected paths and intent extras.
     */
    File beach, dog, screen;

    /**
     * Screenshots holds the newest photo (300), and Camera holds beach (200) and dog (100). Five
     * children are two headers plus three photos.
     */
    private RecyclerView openPhotos() throws Exception {
        beach = png(new File(root, "DCIM/Camera/beach.png"));
        dog = png(new File(root, "DCIM/Camera/dog.png"));
        screen = png(new File(root, "Pictures/Screenshots/screen.png"));
        photo(beach, "Camera", 200);
        photo(dog, "Camera", 100);
        photo(screen, "Screenshots", 300);
        RecyclerView grid = openPage(0).findViewById(R.id.recyclerview);
        waitFor(() -> grid.getChildCount() == 5);
        return grid;
    }

    /**
     * DATE_ADDED is stored in seconds and DATE_TAKEN in milliseconds, the units MediaStore uses;
     * for example, 200 becomes 200000 ms.
     */
    private void photo(File file, String folder, long date) {
        insert(media, MediaStore.Images.Media.EXTERNAL_CONTENT_URI, MediaStore.Images.Media.DATA, file.getAbsolutePath(),
                MediaStore.Images.Media.BUCKET_DISPLAY_NAME, folder, MediaStore.Images.Media.DATE_ADDED, date,
                MediaStore.Images.Media.DATE_TAKEN, date * 1000);
    }

    @Test
    public void photosByFolderTickedAndFolderCollapsed() throws Exception {
        RecyclerView grid = openPhotos();
        // texts skips rows without tvTitle, so only the two header titles appear here, the newer
        // bucket first.
        assertEquals(Arrays.asList("Screenshots (1)", "Camera (2)"), texts(grid, R.id.tvTitle));

        // rows: Screenshots header, screen, Camera header, beach, dog
        tap(grid.getChildAt(4).findViewById(R.id.areaCheckbox));
        // Child 4 is dog, the last row of the Camera section.
        assertTrue(XShareApplication.sendSelectedItems.containsKey(dog.getAbsolutePath()));
        assertTrue(((CheckBox) grid.getChildAt(4).findViewById(R.id.checkbox)).isChecked());

        // A click on the header collapses Camera: three items remain, the two headers and screen.
        row(grid, R.id.tvTitle, "Camera (2)").performClick();
        settle();
        assertEquals(3, grid.getAdapter().getItemCount());
        // Expanding Camera again rebinds its rows; dog must still show as ticked.
        row(grid, R.id.tvTitle, "Camera (2)").performClick();
        waitFor(() -> grid.getChildCount() == 5);
        assertTrue(((CheckBox) grid.getChildAt(4).findViewById(R.id.checkbox)).isChecked());
    }

    @Test
    public void tappedPhotoOpensInViewer() throws Exception {
        RecyclerView grid = openPhotos();
        // Child 1 is screen, the only photo of the Screenshots section, so the intent's list holds
        // just its path.
        grid.getChildAt(1).performClick();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(FullScreenImageViewActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(Arrays.asList(screen.getAbsolutePath()),
                intent.getStringArrayListExtra(FullScreenImageViewActivity.URI_LIST_DATA));

        ActivityController<FullScreenImageViewActivity> viewer =
                Robolectric.buildActivity(FullScreenImageViewActivity.class, intent).setup();
        settle();
        ViewPager pager = viewer.get().findViewById(R.id.view_pager);
        assertEquals(1, pager.getAdapter().getCount());
        ImageViewZoom image = pager.findViewById(R.id.iv_content);
        assertNotNull(image.getDrawable());
        // 8 is the width of the PNG that png() writes.
        assertEquals(8, image.getDrawable().getIntrinsicWidth());

        // a view made again for the same page, as on return from the back stack, shows the image too
        FragmentManager fm = viewer.get().getSupportFragmentManager();
        // Detaching and then attaching the fragment destroys and rebuilds its view, as a return
        // from the back stack does.
        Fragment shown = fm.getFragments().get(0);
        fm.beginTransaction().detach(shown).commitNow();
        fm.beginTransaction().attach(shown).commitNow();
        assertNotNull(((ImageViewZoom) shown.requireView().findViewById(R.id.iv_content)).getDrawable());

        // The back icon finishes the viewer. The base class only tears down the main screen, so
        // the viewer controller is torn down here.
        viewer.get().findViewById(R.id.ic_back).performClick();
        assertTrue(viewer.get().isFinishing());
        viewer.pause().stop().destroy();
    }

    @Test
    public void imageInALaterSectionOfItsFolderIsTicked() throws Exception {
        // Twenty photos plus the A and B headers make the 22 items waited for below.
        for (int i = 0; i < 19; i++) photo(png(new File(root, "B/b" + i + ".png")), "B", 100 + i);
        photo(png(new File(root, "A/a.png")), "A", 100);
        RecyclerView grid = openPage(0).findViewById(R.id.recyclerview);
        waitFor(() -> grid.getAdapter().getItemCount() == 22);
        // two older photos of B, taken while the first page is shown, put B's last one on page 2
        photo(png(new File(root, "B/old1.png")), "B", 2);
        File old2 = png(new File(root, "B/old2.png"));
        photo(old2, "B", 1);
        // Scrolling to the last row of the first page starts loading the next page.
        grid.scrollToPosition(21);
        // page 2: a second B section (header, old2) and a second A section
        waitFor(() -> grid.getAdapter().getItemCount() == 26);
        // Scrolling to the end lays out position 23. Position 22 is the second B header and 23 is
        // old2.
        grid.scrollToPosition(25);
        settle();
        tap(grid.findViewHolderForAdapterPosition(23).itemView.findViewById(R.id.areaCheckbox));
        assertTrue(XShareApplication.sendSelectedItems.containsKey(old2.getAbsolutePath()));
        assertTrue(((CheckBox) grid.findViewHolderForAdapterPosition(23).itemView.findViewById(R.id.checkbox)).isChecked());
    }

    @Test
    public void failedPageQueryStopsTheSpinner() throws Exception {
        // an image table without date_added: the count works, the page query sorted by it throws
        insert(media, MediaStore.Images.Media.EXTERNAL_CONTENT_URI, MediaStore.Images.Media.DATA,
                png(new File(root, "DCIM/a.png")).getAbsolutePath(), MediaStore.Images.Media.BUCKET_DISPLAY_NAME, "Broken",
                MediaStore.Images.Media.DATE_TAKEN, 1000);
        SwipeRefreshLayout swipe = openPage(0).findViewById(R.id.pullToRefresh);
        // A photo count of 1 shows the count query worked before the page query failed.
        waitFor(() -> GalleryFragment.totalPhoto == 1);
        waitFor(() -> !swipe.isRefreshing());
    }
}

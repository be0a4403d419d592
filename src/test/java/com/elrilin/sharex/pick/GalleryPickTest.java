package com.elrilin.sharex.pick;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.provider.MediaStore;
import android.widget.CheckBox;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.elrilin.sharex.R;
import com.elrilin.sharex.XShareApplication;
import com.elrilin.sharex.ui.gallery.FullScreenImageViewActivity;
import com.elrilin.sharex.ui.gallery.ImageViewZoom;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.util.Arrays;

public class GalleryPickTest extends PickTestBase {
    File beach, dog, screen;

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

    private void photo(File file, String folder, long date) {
        insert(media, MediaStore.Images.Media.EXTERNAL_CONTENT_URI, MediaStore.Images.Media.DATA, file.getAbsolutePath(),
                MediaStore.Images.Media.BUCKET_DISPLAY_NAME, folder, MediaStore.Images.Media.DATE_ADDED, date,
                MediaStore.Images.Media.DATE_TAKEN, date * 1000);
    }

    @Test
    public void photosByFolderTickedAndFolderCollapsed() throws Exception {
        RecyclerView grid = openPhotos();
        assertEquals(Arrays.asList("Screenshots (1)", "Camera (2)"), texts(grid, R.id.tvTitle));

        // rows: Screenshots header, screen, Camera header, beach, dog
        tap(grid.getChildAt(4).findViewById(R.id.areaCheckbox));
        assertTrue(XShareApplication.sendSelectedItems.containsKey(dog.getAbsolutePath()));
        assertTrue(((CheckBox) grid.getChildAt(4).findViewById(R.id.checkbox)).isChecked());

        row(grid, R.id.tvTitle, "Camera (2)").performClick();
        settle();
        assertEquals(3, grid.getAdapter().getItemCount());
        row(grid, R.id.tvTitle, "Camera (2)").performClick();
        waitFor(() -> grid.getChildCount() == 5);
        assertTrue(((CheckBox) grid.getChildAt(4).findViewById(R.id.checkbox)).isChecked());
    }

    @Test
    public void tappedPhotoOpensInViewer() throws Exception {
        RecyclerView grid = openPhotos();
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
        assertEquals(8, image.getDrawable().getIntrinsicWidth());

        viewer.get().findViewById(R.id.ic_back).performClick();
        assertTrue(viewer.get().isFinishing());
        viewer.pause().stop().destroy();
    }
}

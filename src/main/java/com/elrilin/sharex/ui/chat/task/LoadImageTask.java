package com.elrilin.sharex.ui.chat.task;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.view.View;
import android.widget.ImageView;

import com.elrilin.sharex.base.BaseActivity;
import com.elrilin.sharex.ui.chat.utils.ImageCache;
import com.elrilin.sharex.ui.gallery.FullScreenImageViewActivity;

import java.io.File;
import java.util.ArrayList;

/**
 * Loads a chat picture off the main thread. The arguments are, in order: thumbnail path, full-size
 * path, remote dir, (unused), ImageView, BaseActivity, XMessage; the remote dir and the message are
 * not needed for a local file. The decoded thumbnail is cached under the thumbnail path and a tap
 * opens the full-size picture.
 */
public class LoadImageTask extends AsyncTask<Object, Void, Bitmap> {
    private static final int THUMBNAIL_SIZE = 240;

    private ImageView iv = null;
    private String localFullSizePath = null;
    private String thumbnailPath = null;
    private BaseActivity activity;

    @Override
    protected Bitmap doInBackground(Object... args) {
        thumbnailPath = (String) args[0];
        localFullSizePath = (String) args[1];
        iv = (ImageView) args[4];
        activity = (BaseActivity) args[5];
        if (new File(thumbnailPath).exists()) {
            return decodeScaleImage(thumbnailPath, THUMBNAIL_SIZE, THUMBNAIL_SIZE);
        }
        return null;
    }

    @Override
    protected void onPostExecute(Bitmap image) {
        if (image == null) {
            return;
        }
        iv.setImageBitmap(image);
        ImageCache.getInstance().put(thumbnailPath, image);
        iv.setClickable(true);
        iv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ArrayList<String> paths = new ArrayList<>();
                paths.add(localFullSizePath);
                FullScreenImageViewActivity.goFullScreenImageActivity(activity, paths);
            }
        });
    }

    private static Bitmap decodeScaleImage(String path, int reqWidth, int reqHeight) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        int sampleSize = 1;
        while (options.outWidth / (sampleSize * 2) >= reqWidth && options.outHeight / (sampleSize * 2) >= reqHeight) {
            sampleSize *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sampleSize;
        return BitmapFactory.decodeFile(path, options);
    }
}

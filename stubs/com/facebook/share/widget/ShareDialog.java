package com.facebook.share.widget;

import android.app.Activity;
import android.graphics.Bitmap;
import android.util.Log;

import com.facebook.share.model.SharePhoto;
import com.facebook.share.model.SharePhotoContent;

/**
 * Stand-in for Facebook's share dialog: Facebook is not here, so what would be shared is logged.
 */
public class ShareDialog {
    public static void show(Activity activity, SharePhotoContent content) {
        for (SharePhoto photo : content.getPhotos()) {
            Bitmap bitmap = photo.getBitmap();
            Log.i("ShareDialog", activity.getClass().getSimpleName() + " shares photo "
                    + (bitmap == null ? "none" : bitmap.getWidth() + "x" + bitmap.getHeight()));
        }
    }
}

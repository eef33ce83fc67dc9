package com.obverel.welike.dialog;

import android.content.Context;
import android.net.Uri;

import com.obverel.welike.utils.RealPathFromUriUtils;

/**
 * The path on the device of a picture the gallery returned, for PhotoPickProxy.
 */
public class ImageGetUtils extends RealPathFromUriUtils {

    public static String getImageAbsolutePath(Context context, Uri uri) {
        return getPath(context, uri);
    }
}

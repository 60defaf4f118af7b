// Stand-in for PictureSelector 2.x's PictureSelector entry point. create(..) starts a request
// (see PictureSelectionModel: it opens Android's own picker or camera for a result);
// obtainMultipleResult turns the result Intent (data uri, clipData uris, or the camera's "data"
// bitmap) into LocalMedia whose compressPath is a local file.
package com.luck.picture.lib;

import android.app.Activity;
import android.content.ClipData;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;

import androidx.fragment.app.Fragment;

import com.luck.picture.lib.entity.LocalMedia;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

public final class PictureSelector {

    /** The application, for the cache folder the picked files are copied to. */
    static Context sAppContext;
    /** maxSelectNum of the last request: a result never holds more. */
    static int sMaxSelectNum = Integer.MAX_VALUE;

    final Activity activity;
    final Fragment fragment;

    private PictureSelector(Activity activity, Fragment fragment) {
        this.activity = activity;
        this.fragment = fragment;
        sAppContext = (activity != null ? activity : fragment.requireContext()).getApplicationContext();
    }

    public static PictureSelector create(Activity activity) {
        return new PictureSelector(activity, null);
    }

    public static PictureSelector create(Fragment fragment) {
        return new PictureSelector(null, fragment);
    }

    public PictureSelectionModel openGallery(int mimeType) {
        return new PictureSelectionModel(this, mimeType, false);
    }

    public PictureSelectionModel openCamera(int mimeType) {
        return new PictureSelectionModel(this, mimeType, true);
    }

    void startActivityForResult(Intent intent, int requestCode) {
        if (fragment != null) {
            fragment.startActivityForResult(intent, requestCode);
        } else {
            activity.startActivityForResult(intent, requestCode);
        }
    }

    /**
     * The public PictureSelector reads back the LocalMedia list that its own picker activity
     * stored in the result Intent's extras. This stub instead rebuilds the list from the system
     * picker's uris and cuts it to the last request's maxSelectNum.
     */
    public static List<LocalMedia> obtainMultipleResult(Intent data) {
        List<LocalMedia> result = new ArrayList<>();
        if (data == null) return result;
        List<Uri> uris = new ArrayList<>();
        ClipData clip = data.getClipData();
        if (clip != null) {
            for (int i = 0; i < clip.getItemCount(); i++) {
                if (clip.getItemAt(i).getUri() != null) uris.add(clip.getItemAt(i).getUri());
            }
        } else if (data.getData() != null) {
            uris.add(data.getData());
        }
        for (Uri uri : uris) {
            if (result.size() >= sMaxSelectNum) break;
            if ("file".equals(uri.getScheme()) || uri.getScheme() == null) {
                result.add(new LocalMedia(uri.getPath(), uri.getPath()));
            } else {
                result.add(new LocalMedia(uri.toString(), copyToCache(uri)));
            }
        }
        // If the system camera was started without an output uri, Android returns only a small
        // thumbnail bitmap under "data", so only that thumbnail is saved. The public library's own
        // camera writes the full picture to a file.
        Object shot = data.getExtras() == null ? null : data.getExtras().get("data");
        if (uris.isEmpty() && shot instanceof Bitmap) {
            String path = saveToCache((Bitmap) shot);
            result.add(new LocalMedia(path, path));
        }
        return result;
    }

    private static File newCacheFile(String suffix) throws IOException {
        File dir = new File(sAppContext.getCacheDir(), "picture_selector");
        if (!dir.isDirectory() && !dir.mkdirs()) throw new IOException("cannot create " + dir);
        return File.createTempFile("picked", suffix, dir);
    }

    /** A copy of the content in the cache folder; its path, or the uri itself when it cannot be read. */
    private static String copyToCache(Uri uri) {
        if (sAppContext == null) return uri.toString();
        try (InputStream in = sAppContext.getContentResolver().openInputStream(uri)) {
            if (in == null) return uri.toString();
            File file = newCacheFile(".jpg");
            try (OutputStream out = new FileOutputStream(file)) {
                byte[] buffer = new byte[8192];
                int n;
                while ((n = in.read(buffer)) > 0) out.write(buffer, 0, n);
            }
            return file.getAbsolutePath();
        } catch (IOException | SecurityException e) {
            return uri.toString();
        }
    }

    private static String saveToCache(Bitmap bitmap) {
        try {
            File file = newCacheFile(".jpg");
            try (OutputStream out = new FileOutputStream(file)) {
                bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
            }
            return file.getAbsolutePath();
        } catch (IOException e) {
            return null;
        }
    }
}

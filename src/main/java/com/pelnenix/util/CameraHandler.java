package com.pelnenix.util;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;

import java.io.File;

/**
 * Starts the camera app for a photo, saved to a new file in the app's pictures folder.
 */
public class CameraHandler {
    public static final int REQUEST_CODE = 100;
    private final Context context;

    public CameraHandler(Context context) {
        this.context = context;
    }

    /**
     * Starts the capture for the fragment's result (request 100).
     * @return the Uri of the file that the photo goes to
     */
    public Uri captureImage(Fragment fragment) {
        File folder = context.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        if (folder == null) {
            folder = context.getFilesDir();
        }
        folder.mkdirs();
        Uri uri = Uri.fromFile(new File(folder, "IMG_" + System.currentTimeMillis() + ".jpg"));
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
        fragment.startActivityForResult(intent, REQUEST_CODE);
        return uri;
    }
}

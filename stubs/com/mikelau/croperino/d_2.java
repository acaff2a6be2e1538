// Stand-in for a photo and crop library that is not served. The camera and the crop screen are the
// device's own programs: this starts their intents, and their results come back to the activity
// under request codes 1 (photo taken) and 3 (photo cropped).
package com.mikelau.croperino;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.File;

public class d_2 {

    /** Starts the camera, which writes the photo to f_2.a(). */
    public static void a(Activity activity) {
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(f_2.a()));
        activity.startActivityForResult(intent, 1);
    }

    /** Starts the crop screen on the file, which writes the cropped photo back to the same file. */
    public static void a(File file, Activity activity, boolean scale, int aspectX, int aspectY,
                         int outputX, int outputY) {
        Uri uri = Uri.fromFile(file);
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(uri, "image/*");
        intent.putExtra("crop", "true");
        intent.putExtra("scale", scale);
        intent.putExtra("aspectX", aspectX);
        intent.putExtra("aspectY", aspectY);
        intent.putExtra("outputX", outputX);
        intent.putExtra("outputY", outputY);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
        activity.startActivityForResult(intent, 3);
    }
}

// Stand-in for a photo and crop library that is not served: where the photo is kept.
package com.mikelau.croperino;

import android.content.Context;
import android.net.Uri;
import android.os.Environment;

import java.io.File;

public class f_2 {

    /** The photo file, named after e_2.a, in external storage. */
    public static File a() {
        return new File(Environment.getExternalStorageDirectory(), e_2.a + ".jpg");
    }

    /** The path of a file Uri. */
    public static String a(Context context, Uri uri) {
        return uri.getPath();
    }
}

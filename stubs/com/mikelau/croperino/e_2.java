// Stand-in for a photo and crop library that is not served: the name of the current photo.
package com.mikelau.croperino;

public class e_2 {

    /** Set by the camera buttons before each photo; f_2.a() names the photo file after it. */
    public static String a;
}

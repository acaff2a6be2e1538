// Stand-in for an image loader under obfuscated names: hands on to Universal Image Loader.
package bt;

import android.content.Context;

import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

public class d_2 {

    final ImageLoaderConfiguration configuration;

    private d_2(ImageLoaderConfiguration configuration) {
        this.configuration = configuration;
    }

    /** The default configuration for the context. */
    public static d_2 a(Context context) {
        return new d_2(ImageLoaderConfiguration.createDefault(context));
    }
}

// Stand-in for an image loader under obfuscated names: hands on to Universal Image Loader.
package bt;

import com.nostra13.universalimageloader.core.ImageLoader;

public class c_2 {

    private static final c_2 instance = new c_2();

    /** The loader instance. */
    public static c_2 a() {
        return instance;
    }

    /** Initialises the loader with a configuration. */
    public void a(d_2 configuration) {
        ImageLoader.getInstance().init(configuration.configuration);
    }
}

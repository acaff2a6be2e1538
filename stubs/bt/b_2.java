// Stand-in for an image loader under obfuscated names: hands on to Universal Image Loader's
// display options.
package bt;

import android.graphics.Bitmap;

import com.nostra13.universalimageloader.core.DisplayImageOptions;

public class b_2 {

    final DisplayImageOptions options;

    private b_2(DisplayImageOptions options) {
        this.options = options;
    }

    public static class a_2 {

        private final DisplayImageOptions.Builder builder = new DisplayImageOptions.Builder();

        /** The image shown while loading. */
        public a_2 a(int drawableId) {
            builder.showImageOnLoading(drawableId);
            return this;
        }

        /** The image shown for an empty address. */
        public a_2 b(int drawableId) {
            builder.showImageForEmptyUri(drawableId);
            return this;
        }

        /** The image shown when loading fails. */
        public a_2 c(int drawableId) {
            builder.showImageOnFail(drawableId);
            return this;
        }

        public a_2 a(boolean cacheInMemory) {
            builder.cacheInMemory(cacheInMemory);
            return this;
        }

        public a_2 b(boolean cacheOnDisk) {
            builder.cacheOnDisk(cacheOnDisk);
            return this;
        }

        /** Whether the photo's orientation data is followed. */
        public a_2 d(boolean considerExifParams) {
            builder.considerExifParams(considerExifParams);
            return this;
        }

        public a_2 a(Bitmap.Config config) {
            builder.bitmapConfig(config);
            return this;
        }

        public b_2 a() {
            return new b_2(builder.build());
        }
    }
}

package org.velreren.basecore.imageloader;

import android.content.Context;

/**
 * Settings of ImageLoader: the context it loads in and the size of its memory cache.
 */
public class ImageLoaderConfig {

    final Context context;
    final int memoryCacheSize;

    private ImageLoaderConfig(ImageLoaderConfigBuilder builder) {
        context = builder.context;
        memoryCacheSize = builder.memoryCacheSize;
    }

    public static class ImageLoaderConfigBuilder {
        private final Context context;
        private int memoryCacheSize = 4 * 1024 * 1024;

        public ImageLoaderConfigBuilder(Context context) {
            this.context = context.getApplicationContext();
        }

        public ImageLoaderConfig build() {
            return new ImageLoaderConfig(this);
        }
    }
}

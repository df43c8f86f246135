/*
 * Stand-in for the download cache of the AAC audio player library (com.torbedor.aac), which is
 * outside code and not part of this source. It keeps the settings the app gives it.
 */
package com.torbedor.aac.net;

public class AacCache {

    private static final AacCache sInstance = new AacCache();

    private Config mConfig;

    public static AacCache instance() {
        return sInstance;
    }

    public void init(Config config) {
        mConfig = config;
    }

    public Config getConfig() {
        return mConfig;
    }

    public static class Config {
        public final String mCacheDir;
        /** Cache size in MB. */
        public final int mCacheSize;
        public final int mCacheMode;
        public final String mPackageName;

        Config(Builder builder) {
            mCacheDir = builder.mCacheDir;
            mCacheSize = builder.mCacheSize;
            mCacheMode = builder.mCacheMode;
            mPackageName = builder.mPackageName;
        }

        public static class Builder {
            private String mCacheDir;
            private int mCacheSize;
            private int mCacheMode;
            private String mPackageName;

            public Builder setCacheDir(String dir) {
                mCacheDir = dir;
                return this;
            }

            public Builder setCacheSize(int size) {
                mCacheSize = size;
                return this;
            }

            public Builder setCacheMode(int mode) {
                mCacheMode = mode;
                return this;
            }

            public Builder setPackageName(String packageName) {
                mPackageName = packageName;
                return this;
            }

            public Config build() {
                return new Config(this);
            }
        }
    }
}

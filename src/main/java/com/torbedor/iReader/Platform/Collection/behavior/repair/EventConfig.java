/*
 * Carries the settings of one upload scene: log adapter and directory, scene and data type codes,
 * delay, cache threshold, minimum file size, topic, listener and extra parameters. Values are
 * gathered on the nested Builder, whose setters each return the builder so calls can be chained,
 * and build() copies them once into a new config that exposes only getters. Changing a builder
 * after build() leaves configs already built unchanged.
 */
package com.torbedor.iReader.Platform.Collection.behavior.repair;

import java.io.Serializable;

@Deprecated
public class EventConfig implements Serializable {

    /**
     * Serializing a builder or config succeeds only if the listener and parameter objects it holds
     * are themselves serializable.
     */
    public static class Builder implements Serializable {

        private String mLogAdapter;
        private String mLogPath;
        private int mScene;
        private long mDelayTime;// 上报延时
        private int mDataType;
        private int mCacheSize;
        private long mMinFileSize;
        /**
         * Starts true, so built configs run on app start unless runOnAppStart(false) is called,
         * while a config made with new EventConfig() directly keeps the field default false.
         */
        private boolean mRunOnAppStart = true;
        private String mTopic;
        private UploadListener mUploadListener;
        private Object mParamData;

        public Builder setLogAdapter(String logAdapter) {
            this.mLogAdapter = logAdapter;
            return this;
        }

        public Builder setLogPath(String logPath) {
            this.mLogPath = logPath;
            return this;
        }

        public Builder setScene(int scene) {
            this.mScene = scene;
            return this;
        }

        public Builder setDelayTime(long delayTime) {
            this.mDelayTime = delayTime;
            return this;
        }

        public Builder setDataType(int dataType) {
            this.mDataType = dataType;
            return this;
        }

        public Builder setCacheSize(int processCount) {
            this.mCacheSize = processCount;
            return this;
        }

        /**
         * Takes an int but stores it in a long field, so sizes above Integer.MAX_VALUE cannot be
         * set through the builder.
         */
        public Builder setMinFileSize(int minFileSize) {
            this.mMinFileSize = minFileSize;
            return this;
        }

        public Builder setTopic(String topic) {
            this.mTopic = topic;
            return this;
        }

        public Builder setUploadListener(UploadListener listener) {
            this.mUploadListener = listener;
            return this;
        }

        public Builder setParamData(Object object) {
            this.mParamData = object;
            return this;
        }

        public Builder runOnAppStart(boolean b) {
            this.mRunOnAppStart = b;
            return this;
        }

        /**
         * Copies every builder field into a fresh config; since the config has no setters, this is
         * the only way the builder's values reach it, and each call yields a separate instance.
         */
        public EventConfig build() {
            EventConfig config = new EventConfig();
            config.mLogAdapter = this.mLogAdapter;
            config.mLogPath = this.mLogPath;
            config.mScene = this.mScene;
            config.mDelayTime = this.mDelayTime;
            config.mDataType = this.mDataType;
            config.mCacheSize = this.mCacheSize;
            config.mMinFileSize = this.mMinFileSize;
            config.mTopic = this.mTopic;
            config.mUploadListener = this.mUploadListener;
            config.mParamData = this.mParamData;
            config.mRunOnAppStart = this.mRunOnAppStart;
            return config;
        }
    }

    /**
     * The collect-app and realtime-repair codes have equal values in the data-type and scene sets
     * (3 and 5), bookstore uses 2 in both, and SCENE_UC_EVENT 4 has no data-type twin, so a number
     * alone does not show which set it came from.
     */
    public static final int DATA_COLLECT_APP = 3; // 收集app用户上报app状态
    public static final int DATA_REALTIME_REPAIR = 5; // 近实时上报，补全数据

    public static final int SCENE_COLLECT_APP = 3; // 收集app信息
    public static final int SCENE_BOOKSTORE_SHOW = 2; // 阅读上传

    public static final int SCENE_REALTIME_REPAIR = 5; // 近实时上报，补全数据
    public static final int SCENE_UC_EVENT = 4;

    public static final String SHOW_BOOK_STORE = "SHOW_BOOK_STORE";

    public static final int DATA_TYPE_BOOKSTORE = 2; // 上报类型

    private String mLogAdapter; // log适配方案
    private String mLogPath; // log目录
    private int mScene; // 场景
    private long mDelayTime; // 延时
    private int mDataType; // 上报类型
    private int mCacheSize; // 缓存阈值：内存中缓存的数据达到这个值，就要触发上报
    private long mMinFileSize; // 自定义的上报条目最小文件字节数
    private String mTopic; // 数据管道的TOPIC

    private UploadListener mUploadListener;
    private Object mParamData; // 其他的参数

    private boolean mRunOnAppStart;

    public String getLogAdapter() {
        return mLogAdapter;
    }

    public String getLogPath() {
        return mLogPath;
    }

    public int getScene() {
        return mScene;
    }

    public long getDelayTime() {
        return mDelayTime;
    }

    public int getDataType() {
        return mDataType;
    }

    public int getCacheSize() {
        return mCacheSize;
    }

    public long getMinFileSize() {
        return mMinFileSize;
    }

    public String getTopic() {
        return mTopic;
    }

    public Object getParamData() {
        return mParamData;
    }

    public UploadListener getUploadListener() {
        return mUploadListener;
    }

    public boolean runOnAppStart() {
        return mRunOnAppStart;
    }
}

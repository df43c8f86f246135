/*
 * Plain data holder for a dictionary lookup result, with public fields only. Nested classes cover
 * Chinese entries with their readings, and English entries with phonetics, parts of speech and
 * word forms. Nothing here sets or checks a field, so readers must allow any of them to be null.
 */
package com.torbedor.iReader.dict;

/**
 * 词典插件返回的释义: 汉语词条 (拼音、释义、例句...) 与英语词条 (音标、词性释义、变形)
 */
public class DictParaphrasisInfo {
    /** 多音字的各个汉语词条 */
    public CCMeanInfo[] mCCInfos;
    /** 单个汉语词条 */
    public CCMeanInfo mCCInfo;
    /** 英语词条 */
    public DictYbsInfo[] mYbsInfos;
    /** 英语词形变化 */
    public DictBxInfo mBxInfo;

    /** 汉语词条: 各读音 */
    public static class CCMeanInfo {
        public CCSpell[] mSpells;
    }

    /** 一个读音: 拼音, 释义与对应例句, 词组, 反义, 近义, 用法, 造句 */
    public static class CCSpell {
        public String mSpell;
        /**
         * mMeans and mWords are separate arrays, and nothing here keeps their lengths equal.
         */
        public String[] mMeans;
        public String[] mWords;
        public String mPhrase;
        public String mAntonym;
        public String mSynonym;
        public String mUsage;
        public String mSentences;
    }

    /** 英语词条: 英式、美式音标与各词性 */
    public static class DictYbsInfo {
        public String mDjFy;
        public String mKkFy;
        public DictCxsInfo[] mCxsInfo;
    }

    /** 词性与其释义 */
    public static class DictCxsInfo {
        public String mCx;
        public String[] mJxs;
    }

    /** 过去式、进行时、过去分词、第三人称、复数 */
    public static class DictBxInfo {
        public String mPast;
        public String mIng;
        public String mDone;
        public String mThird;
        public String mPl;
    }
}

/*
 * Stand-in for the dictionary plugin plugin_dict2 (outside code, downloaded by the app): its main
 * class, which DictPlugin loads from the installed plugin. The real plugin holds a dictionary
 * database; this one looks words up in the word list its package carries, assets/dict.txt (lines
 * "word<TAB>meaning<TAB>meaning..."), and tells of a word it does not hold as an error.
 */
package com.torbedor.read.iReader.plugin.dict;

import android.os.Handler;
import android.os.Looper;

import com.torbedor.iReader.dict.DictParaphrasisInfo;
import com.torbedor.iReader.dict.TranslateWordListener;
import com.torbedor.iReader.plugin.PlatForm;
import com.torbedor.iReader.plugin.PluginRely;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

public class DictService implements PluginRely.IDict {

    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private Map<String, String[]> mWords;

    /** Answers on the main thread after the call returns, as a lookup in the plugin's database does. */
    @Override
    public void translateWord(String word, final TranslateWordListener listener) {
        final String[] means = word == null ? null : words().get(word.trim());
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (means == null) {
                    listener.TranslateError();
                    return;
                }
                DictParaphrasisInfo.CCSpell spell = new DictParaphrasisInfo.CCSpell();
                spell.mMeans = means;
                spell.mWords = new String[means.length];
                DictParaphrasisInfo info = new DictParaphrasisInfo();
                info.mCCInfo = new DictParaphrasisInfo.CCMeanInfo();
                info.mCCInfo.mSpells = new DictParaphrasisInfo.CCSpell[]{spell};
                listener.TranslateOk(info);
            }
        });
    }

    @Override
    public String translateSupportBy() {
        return "plugin_dict2";
    }

    /** The word list, read once from the plugin's own assets. */
    private synchronized Map<String, String[]> words() {
        if (mWords == null) {
            mWords = new HashMap<>();
            try (InputStream in = new PlatForm("plugin_dict2").getAPPContext().getAssets().open("dict.txt")) {
                BufferedReader reader = new BufferedReader(new InputStreamReader(in, StandardCharsets.UTF_8));
                for (String line; (line = reader.readLine()) != null; ) {
                    String[] parts = line.split("\t");
                    if (parts.length > 1) {
                        mWords.put(parts[0].trim(), Arrays.copyOfRange(parts, 1, parts.length));
                    }
                }
            } catch (IOException e) {
                // a package without a word list holds no words
            }
        }
        return mWords;
    }
}

/*
 * Holds a plugin's manifest, parsed from a JSON string and written back to JSON by toString. The
 * parsing constructor reads the plain fields with optString, keeps non-empty package names, and
 * builds a list of file name and MD5 pairs. It then fills the entry map from the first of three
 * accepted layouts that yields entries. getEnterClassName resolves an entry name through that map,
 * with mainClass as the fallback, and getVersion turns the version string into a number. A
 * JSONException stops parsing at that point and keeps whatever fields were already set.
 */
package com.torbedor.iReader.hotfix;

import android.support.v4.util.ArrayMap;
import android.text.TextUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Plug_Manifest implements Serializable {

    /**
     * JSON keys shared by the parsing constructor and toString, which keeps the two formats in
     * step.
     */
    public static final String PLUG_NAME = "name";
    public static final String PLUG_CFG_NAME = "cfgName";
    public static final String PLUG_MIN_VERSION = "minVersion";
    public static final String PLUG_MAX_VERSION = "maxVersion";
    public static final String PLUG_VERSION = "version";
    public static final String PLUG_MAINCLASS = "mainClass";
    public static final String PLUG_OTHER_INFO = "otherInfo";
    public static final String PLUG_PACKAGE_NAMES = "packageNames";
    public static final String PLUG_FILE_LIST = "fileList";
    public static final String PLUG_FILE_NAME = "fileName";
    public static final String PLUG_FILE_MD5 = "fileMD5";
    public static final String PLUG_ENTER_LIST = "enterlist";
    public static final String PLUG_DEPENDENCIES = "dependencies";
    public String name = "";
    public String cfgName = "";
    public String minVersion = "";
    public String maxVersion = "";
    public String version = "";
    public String mainClass = "";
    public String otherInfo = "";
    public ArrayList<String> packageNames = new ArrayList<String>();
    public ArrayList<FileList> fileList = new ArrayList<FileList>();
    public HashMap<String, Double> mDependencies = null;
    /**
     * Maps an entry name to a class name; it stays null unless the manifest has an entry list, and
     * getEnterClassName uses that null to fall back to mainClass.
     */
    public ArrayMap<String, String> mEnterList;

    public Plug_Manifest() {
        super();
    }

    /**
     * Parses the manifest text; the field defaults above remain in place for keys that are absent.
     */
    public Plug_Manifest(String mainfest) {
        try {
            JSONObject jsonObject = new JSONObject(mainfest);
            // optString gives an empty string for a missing key, so parsing never leaves these
            // fields null.
            name = jsonObject.optString(PLUG_NAME);
            cfgName = jsonObject.optString(PLUG_CFG_NAME);
            minVersion = jsonObject.optString(PLUG_MIN_VERSION);
            maxVersion = jsonObject.optString(PLUG_MAX_VERSION);
            version = jsonObject.optString(PLUG_VERSION);
            mainClass = jsonObject.optString(PLUG_MAINCLASS);
            otherInfo = jsonObject.optString(PLUG_OTHER_INFO);

            JSONArray packageNameArray = jsonObject
                    .optJSONArray(PLUG_PACKAGE_NAMES);
            if (packageNameArray != null) {
                int arrayLength = packageNameArray.length();
                for (int i = 0; i < arrayLength; i++) {
                    // Blank or missing elements are dropped, so packageNames can be shorter than
                    // the JSON array.
                    String packageName = packageNameArray.optString(i);
                    if (!TextUtils.isEmpty(packageName)) {
                        packageNames.add(packageName);
                    }
                }
            }

            JSONArray array = jsonObject.optJSONArray(PLUG_FILE_LIST);
            if (array != null) {
                int tCount = array.length();
                for (int i = 0; i < tCount; i++) {
                    FileList fileObject = new FileList();
                    // getJSONObject throws JSONException when an element is not an object, which
                    // ends parsing through the outer catch and leaves the entry list unread.
                    JSONObject f = array.getJSONObject(i);
                    if (f != null) {
                        fileObject.fileName = array.getJSONObject(i).optString(
                                PLUG_FILE_NAME, "");
                        fileObject.fileMD5 = array.getJSONObject(i).optString(
                                PLUG_FILE_MD5, "");
                        fileList.add(fileObject);
                    }
                }
            }

            //入口列表为JSONObject格式
            try {
                // First layout: an object mapping entry names to class names, such as {"read":
                // "a.b.C"}; each value is stored as its string form.
                JSONObject enterJsonObject = jsonObject.optJSONObject(PLUG_ENTER_LIST);
                if (enterJsonObject != null) {
                    mEnterList = new ArrayMap<>();
                    Iterator<String> iterator = enterJsonObject.keys();
                    while (iterator.hasNext()) {
                        String key = iterator.next();
                        mEnterList.put(key, enterJsonObject.optString(key));
                    }
                }
            } catch (Exception e) {
                //ignore exception.
            }

            // Second layout, tried only if the first produced no entries: an array under the same
            // key of objects with key and value fields. getString throws if either field is
            // missing, which ends parsing through the outer catch and leaves the map holding only
            // the entries read before the failure.
            if ((mEnterList == null || mEnterList.size() == 0) && (jsonObject.optJSONArray(PLUG_ENTER_LIST) != null)) {
                JSONArray jsonArray = jsonObject.optJSONArray(PLUG_ENTER_LIST);
                if (jsonArray != null) {
                    int size = jsonArray.length();
                    mEnterList = new ArrayMap<>();
                    for (int i = 0; i < size; i++) {
                        JSONObject jsonObject1 = jsonArray.getJSONObject(i);
                        String key = jsonObject1.getString("key");
                        String value = jsonObject1.getString("value");
                        mEnterList.put(key, value);
                    }
                }
            }

            //入口列表为"mEnterList"键下的key/value数组
            if ((mEnterList == null || mEnterList.size() == 0) && jsonObject.optJSONArray("mEnterList") != null) {
                // Third layout: the same key and value array, stored under a key spelled like the
                // field name; it replaces any empty map left by the earlier attempts.
                JSONArray jsonArray = jsonObject.optJSONArray("mEnterList");
                if (jsonArray != null) {
                    int size = jsonArray.length();
                    mEnterList = new ArrayMap<>();
                    for (int i = 0; i < size; i++) {
                        JSONObject jsonObject1 = jsonArray.getJSONObject(i);
                        String key = jsonObject1.getString("key");
                        String value = jsonObject1.getString("value");
                        mEnterList.put(key, value);
                    }
                }
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    /**
     * 获取入口类名
     *
     * @param name 入口
     * @return 当入口为空或没有配置入口列表时，返回mainClass
     */
    public String getEnterClassName(String name) {

        // An empty name or a null map falls back to mainClass, but a name missing from an existing
        // map returns null rather than mainClass.
        if (!TextUtils.isEmpty(name) && mEnterList != null) {
            return mEnterList.get(name);
        }

        return mainClass;
    }

    @Override
    public String toString() {

        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put(PLUG_NAME, name);
            jsonObject.put(PLUG_CFG_NAME, cfgName);
            jsonObject.put(PLUG_MIN_VERSION, minVersion);
            jsonObject.put(PLUG_MAX_VERSION, maxVersion);
            jsonObject.put(PLUG_VERSION, version);
            jsonObject.put(PLUG_MAINCLASS, mainClass);
            jsonObject.put(PLUG_OTHER_INFO, otherInfo);

            // Empty package and file lists are left out; parsing such output gives empty lists
            // again, so a round trip keeps them the same.
            if (packageNames != null && packageNames.size() > 0) {
                JSONArray packageNamesJsonArray = new JSONArray();
                for (String packageName : packageNames) {
                    packageNamesJsonArray.put(packageName);
                }
                jsonObject.put(PLUG_PACKAGE_NAMES, packageNamesJsonArray);
            }

            if (fileList != null && fileList.size() > 0) {
                JSONArray fileListJsonArray = new JSONArray();
                for (FileList file : fileList) {
                    JSONObject fileObject = new JSONObject();
                    fileObject.put(PLUG_FILE_NAME, file.fileName);
                    fileObject.put(PLUG_FILE_MD5, file.fileMD5);

                    fileListJsonArray.put(fileObject);
                }
                jsonObject.put(PLUG_FILE_LIST, fileListJsonArray);
            }

            // The entry list is always written in the object layout, whatever layout it was parsed
            // from, so parsing the output takes the first branch.
            if (mEnterList != null && mEnterList.size() > 0) {
                JSONObject enterListJson = new JSONObject();
                for (String keyName : mEnterList.keySet()) {
                    enterListJson.put(keyName, mEnterList.get(keyName));
                }
                jsonObject.put(PLUG_ENTER_LIST, enterListJson);
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }

        return jsonObject.toString();
    }

    public ArrayList<String> getPackageNames() {
        return packageNames;
    }

    /**
     * Parses version as a double, so "3.5" gives 3.5; an empty or non-numeric string gives 0.0,
     * which compares below any positive version.
     */
    public Double getVersion() {
        Double temp = 0.0D;
        if (!TextUtils.isEmpty(version)) {
            try {
                temp = Double.valueOf(version);
            } catch (Throwable e) {
                temp = 0.0D;
            }
        }

        return temp;
    }

    /**
     * One file belonging to the plugin, with its name and MD5 string copied as-is from the
     * manifest.
     */
    public static class FileList {
        public String fileName = "";
        public String fileMD5 = "";
    }
}

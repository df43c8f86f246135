/*
 * Accepts non-empty names ending in .zycp, case-sensitively: a.zycp passes, while a.ZYCP and
 * a.epub do not.
 */
package com.torbedor.iReader.read.ui;

import android.text.TextUtils;

import java.io.File;
import java.io.FilenameFilter;

class EpubFileFilter implements FilenameFilter {
    final DeleteCacheDialogListener owner;
    EpubFileFilter(DeleteCacheDialogListener owner) {
        this.owner = owner;
    }
    @Override
    public boolean accept(File path, String s) {
        return !TextUtils.isEmpty(s) && s.endsWith(".zycp");
    }
}

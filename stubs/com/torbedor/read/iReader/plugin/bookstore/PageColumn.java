/*
 * Part of the stand-in for the bookstore plugin pluginweb_pub_bookstore (outside code, downloaded
 * by the app): the plain white column, padded, that each of its stand-in pages is laid out in.
 */
package com.torbedor.read.iReader.plugin.bookstore;

import android.content.Context;
import android.graphics.Color;
import android.widget.LinearLayout;

import com.torbedor.iReader.tools.Util;

final class PageColumn {

    private PageColumn() {
    }

    static LinearLayout create(Context context) {
        LinearLayout page = new LinearLayout(context);
        page.setOrientation(LinearLayout.VERTICAL);
        page.setBackgroundColor(Color.WHITE);
        int padding = Util.dipToPixel2(16);
        page.setPadding(padding, padding, padding, padding);
        return page;
    }
}

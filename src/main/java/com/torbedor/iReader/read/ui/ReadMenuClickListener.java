/*
 * Maps the highlight popup's button types to fragment actions: coloring or deleting the highlight,
 * opening an annotation, copying, sharing or searching the selected text, and logging events for
 * some of them.
 */
package com.torbedor.iReader.read.ui;

import com.torbedor.iReader.Platform.Collection.CollectionEventLogger;
import com.torbedor.iReader.plugin.PluginRely;
import com.torbedor.iReader.ui.window.WindowReadHighlight;

class ReadMenuClickListener implements WindowReadHighlight.OnHighlightClickListener {
    final BookBrowserFragment fragment;
    /**
     * Color and alpha given at construction; only type 1 uses them.
     */
    final int highlightColor;
    final int highlightAlpha;

    ReadMenuClickListener(BookBrowserFragment fragment, int highlightColor, int highlightAlpha) {
        this.fragment = fragment;
        this.highlightColor = highlightColor;
        this.highlightAlpha = highlightAlpha;
    }

    @Override
    public void onClick(int type, int x, int y, int h) {
        switch (type) {
            case 1:
                fragment.setHighLightColorAndType(highlightColor, highlightAlpha);
                break;
            case 2:
                fragment.deleteHighLight();
                break;
            case 3:
                // Types 3 and 4 use the same fixed color and differ only in the second argument, 1
                // versus 0.
                fragment.setHighLightColorAndType(-36352, 1);
                break;
            case 4:
                fragment.setHighLightColorAndType(-36352, 0);
                break;
            case 5:
                fragment.openAnnotation();
                CollectionEventLogger.logEvent(fragment, "", "a_highlight", "\u5212\u7ebf");
                break;
            case 6:
                // Type 6 only logs an event with the book id text; no search is started here.
                CollectionEventLogger.logEvent(fragment, fragment.getBookIdText(), "a_search", "\u641c\u7d22");
                break;
            case 9:
                fragment.copyHighLightText();
                break;
            case 10:
            // Types 10 and 11 both read the selected text first. Type 11 shares it and type 10
            // opens the search results; either way the selection is cleared afterwards.
            case 11:
                String keyWord = fragment.getHighLightText();
                if (11 == type) {
                    fragment.shareText(keyWord, false);
                } else {
                    PluginRely.jumpToSearchResult(keyWord);
                }
                fragment.clearHighLightSelection();
                break;
            // Types 7, 8 and any other value do nothing.
            default:
                break;
        }
    }
}

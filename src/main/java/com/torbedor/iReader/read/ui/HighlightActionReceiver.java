/*
 * Listens for highlight broadcasts. When the bundle's "bookid" matches the open book, it calls
 * abortBroadcastImp on mActionReceiver. It then posts a HighlightUpdateRunnable that reloads the
 * note keyed by "uniquechek" and redraws.
 */
package com.torbedor.iReader.read.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.torbedor.iReader.idea.ActionObservable;

class HighlightActionReceiver extends ActionObservable.ActionReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        Bundle bundle = intent == null ? null : intent.getExtras();
        // Intents without extras are ignored.
        if (bundle == null) return;
        // An absent key reads as 0, which matches only a book whose mBookID is 0.
        int bookId = bundle.getInt("bookid");
        if (bookId == fragment.mBook.getBookItem().mBookID) {
            fragment.mActionReceiver.abortBroadcastImp();
            // The "type" flag picks the lookup source in the runnable. True queries DBAdapter by
            // book and key; false queries PercentIdeaDAO by key alone.
            final boolean isDbLookup = bundle.getBoolean("type");
            final String uniqueKey = bundle.getString("uniquechek");
            final int targetBookId = bookId;
            fragment.getHandler().post(new HighlightUpdateRunnable(this, isDbLookup, targetBookId, uniqueKey));
        }
    }

    HighlightActionReceiver(BookBrowserFragment fragment) {
        this.fragment = fragment;
    }

    final BookBrowserFragment fragment;
}

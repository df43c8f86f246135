/*
 * Stand-in for the app server's VIP-offer lookup (a billing service, not in this tree): it
 * always answers that the book has no VIP offer, so the reader falls back to the plain
 * chapter-pack order.
 */
package com.torbedor.iReader.ui.fetcher;

public class VipFetcher {

    public interface FetchListener {
        void onLoadSuccess(VipBean bean);

        void onLoadFail();
    }

    private final FetchListener mListener;

    public VipFetcher(FetchListener listener) {
        mListener = listener;
    }

    public void fetchVip(String bookId, String chapterId) {
        if (mListener != null) {
            mListener.onLoadSuccess(new VipBean());
        }
    }
}

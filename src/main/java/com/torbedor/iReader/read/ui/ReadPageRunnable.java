/*
 * Posted by BookCityStateListener for status 4, removes the book-city window from the fragment.
 */
package com.torbedor.iReader.read.ui;

class ReadPageRunnable implements Runnable {
    @Override
    public void run() {
        outer.fragment.removeBookCityWindow();
    }

    ReadPageRunnable(BookCityStateListener outer) {
        this.outer = outer;
    }

    final BookCityStateListener outer;
}

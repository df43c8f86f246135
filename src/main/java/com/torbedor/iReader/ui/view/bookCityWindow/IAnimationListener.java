/*
 * Callback reporting an animation phase as one of four constants: show start, show end, dismiss
 * start, dismiss end.
 */
package com.torbedor.iReader.ui.view.bookCityWindow;

public interface IAnimationListener {
    final int SHOW_START = 1;
    final int SHOW_END = 2;
    final int DISMISS_START = 3;
    final int DISMISS_END = 4;

    public void onAnimation(int state);
}

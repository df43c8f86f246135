package com.torbedor.iReader.ui.view.bookCityWindow;

/**
 * Callback reporting an animation phase as one of four constants, show start through dismiss end.
 */
public interface IBkshAnimationListener {
    final int SHOW_START = 1;
    final int SHOW_END = 2;
    final int DISMISS_START = 3;
    final int DISMISS_END = 4;

    public void onAnimation(int state);
}

/*
 * Contract a shelf host implements to hand over a view group and report whether a transparent
 * status bar can be used.
 */
package app.shelf.api;

import android.view.ViewGroup;

public interface ShelfContainer {

    ViewGroup clearCurrActivity();

    boolean isTransparentStatusBarAble();

}

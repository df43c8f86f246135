package com.torbedor.iReader.ui.view.bookCityWindow;

/**
 * Single-method callback called to carry out a dismiss.
 */
public interface IDoDismissListener {

    public void doDimiss();
 }

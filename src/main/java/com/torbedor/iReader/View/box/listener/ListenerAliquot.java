/*
 * A callback that hands over the view and the Aliquot it raised.
 */
package com.torbedor.iReader.View.box.listener;

import android.view.View;

import com.torbedor.iReader.View.box.Aliquot;

public interface ListenerAliquot {
    void onAliquot(View view, Aliquot aliquot);
}

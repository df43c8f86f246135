/*
 * Adapts a Runnable to a dialog footer listener: only event 11 runs the action, and every other
 * event, or a null action, does nothing. LoginHelper.showAlertDialog installs it.
 */
package com.torbedor.iReader.account;

import com.torbedor.iReader.ui.view.widget.dialog.IDefaultFooterListener;

final class FooterEventListener implements IDefaultFooterListener {
    final Runnable action;

    FooterEventListener(Runnable action) {
        this.action = action;
    }

    @Override
    public void onEvent(int event, Object obj) {
        if (action != null) {
            switch (event) {
                case 11:
                    action.run();
                    break;
            }
        }
    }

}

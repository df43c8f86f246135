/*
 * Hooks called around ZYDialog.show; onAfterShow is skipped when showing throws.
 */
package com.torbedor.iReader.ui.view.widget.dialog;

/**
 * ZYDialog显示前后
 */
public interface OnZYShowListener {
    void onBeforeShow(ZYDialog dialog);

    void onAfterShow(ZYDialog dialog);
}

/*
 * A non-instantiable holder for the dialog button type constant used by footer callbacks.
 */
package com.torbedor.iReader.ui.view.widget.dialog;

/**
 * 对话框回调IDefaultFooterListener.onEvent的按钮值（确定11、取消12、第三个按钮13为字面值）
 */
public final class ButtonParamConst {
    /** 返回键或点外部关闭 */
    public static final int ID_BUTTON_CANCEL_BACK = 1;

    private ButtonParamConst() {
    }
}

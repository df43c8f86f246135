package com.torbedor.iReader.ui.view.widget.dialog.helper;

/**
 * 带勾选项的选择对话框
 */
public class ChoiceDialogHelper {

    /**
     * @param checked 勾选项是否选中
     * @param mode    按下的按钮（11确定，1关闭）
     * @param data    对话框附带的数据
     */
    public interface ChoiceChangeListener {
        void ChangeData(boolean checked, int mode, Object data);
    }
}

/*
 * One callback for every dialog footer button; the type tells the buttons apart.
 */
package com.torbedor.iReader.ui.view.widget.dialog;

/**
 * 对话框按钮回调：type为按钮（11确定，12取消，13中间按钮，1关闭），param为对话框附带的参数
 */
public interface IDefaultFooterListener {
    void onEvent(int type, Object param);
}

/*
 * Converts IconEditMenu items into bookshelf Module objects and passes them to the inherited
 * initModulesButton(List<Module>, int), which receives the whole row at once together with the row
 * background id.
 */
package com.torbedor.iReader.View.box;

import android.content.Context;
import android.util.AttributeSet;

import com.torbedor.iReader.app.ui.IconEditMenu;
import com.torbedor.iReader.bookshelf.item.Module;

import java.util.ArrayList;
import java.util.List;

/**
 * 等分的一排按钮，按钮来自IconEditMenu的条目
 */
public class AliquotLinearLayout_EX extends AliquotGroupLinearLayout_EX {

    public AliquotLinearLayout_EX(Context context) {
        super(context);
    }

    public AliquotLinearLayout_EX(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * @param items     按钮：id、背景、文字
     * @param bkID      整行背景，0不变
     * @param enDisable 按钮是否随notifyWatcher启用或禁用
     */
    public void initModulesButton(List<IconEditMenu.Item> items, int bkID, boolean enDisable) {
        List<Module> modules = new ArrayList<Module>();
        // A null items list yields an empty module list rather than an exception, so the inherited
        // method is still called with the row background.
        if (items != null) {
            for (IconEditMenu.Item item : items) {
                Module module = new Module();
                module.mModuleId = item.id;
                module.mBackgroundId = item.iconRes;
                module.mShowContent = item.text;
                // Every module receives the same enDisable flag.
                module.isEnDisable = enDisable;
                modules.add(module);
            }
        }
        initModulesButton(modules, bkID);
    }
}

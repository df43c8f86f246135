/*
 * Builds a horizontal row of equally weighted cells from a list of Module entries; each cell is a
 * LinearLayout wrapping one CompoundButton_EX, with the Module stored as the tag of both. A tap on
 * a cell checks that module radio-style and forwards it to the Listener_Module. The lookup methods
 * walk the children and compare the button tag's mModuleId rather than using list indices.
 * notifyWatcher enables or disables buttons flagged isEnDisable from a count.
 */
package com.torbedor.iReader.View.box;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;

import com.vellelor.iReaderFree.R;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.bookshelf.item.Module;
import com.torbedor.iReader.ui.extension.pop.item.IWatched;
import com.torbedor.iReader.ui.extension.view.CompoundButton_EX;
import com.torbedor.iReader.ui.extension.view.ThemeLinearLayout;
import com.torbedor.iReader.ui.extension.view.listener.Listener_Module;

import java.util.List;

public class AliquotGroupLinearLayout_EX extends ThemeLinearLayout implements IWatched {

    /**
     * The same list passed to initModulesButton; button tags point to its elements, so isChecked
     * and content changes made here show up in the caller's list.
     */
    private List<Module> mLists = null;

    private Listener_Module mListener_Module;//监听器

    /**
     * Zero means not set; the first module with text then loads font_size_medium in pixels and
     * caches it here.
     */
    private float mTextSize;

    /**
     * Acts only when a listener is set, so without one a tap neither checks the module nor reports
     * it.
     */
    private OnClickListener mClickListener = new OnClickListener() {

        public void onClick(View v) {
            if (mListener_Module != null) {
                checkedModule(((Module) (v.getTag())).mModuleId);
                mListener_Module.onModule(v, (Module) (v.getTag()));
            }
        }
    };

    public AliquotGroupLinearLayout_EX(Context context) {
        super(context);
    }

    public AliquotGroupLinearLayout_EX(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /***
     * 根据模块列表创建按钮
     * @param list
     * @param bkID
     */
    public void initModulesButton(List<Module> list, int bkID) {

        // A bkID of 0 keeps the current background.
        if (bkID != 0) {
            setBackgroundID(bkID);
        }
        mLists = list;

        //横向
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);

        // Existing children are kept; the lookup methods cast every child to a LinearLayout
        // holding a CompoundButton_EX at index 0, so only cells built here should be added.
        if (mLists != null) {
            final int leng = mLists.size();
            if (leng > 0) {
                LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT,
                        LayoutParams.WRAP_CONTENT);
                // Every cell has weight 1, so the width is split evenly: four modules each take a
                // quarter.
                lp.weight = 1.0f;
                lp.gravity = Gravity.CENTER;

                Context context = getContext();

                LayoutParams clp = new LayoutParams(
                        LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
                clp.gravity = Gravity.CENTER;

                for (int i = 0; i < leng; i++) {
                    Module module = mLists.get(i);

                    // Null entries get no cell, so child positions can differ from list positions.
                    if (module != null) {
                        LinearLayout layout = new LinearLayout(getContext());

                        CompoundButton_EX button = new CompoundButton_EX(
                                context);
                        button.setGravity(Gravity.CENTER);
                        // Text size, colour and single-line mode apply only to modules with
                        // non-empty text; icon-only modules keep the button defaults.
                        if (module.mShowContent != null
                                && !module.mShowContent.equals("")) {
                            if (mTextSize == 0) {
                                mTextSize = getResources().getDimension(
                                        R.dimen.font_size_medium);
                            }
                            button.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                                    mTextSize);
                            button.setTextColor(APP.mITheme.loadColor(R.color.color_common_text_secondary));
                            button.setSingleLine();
                        }
                        initButton_TH(module, button);

                        // The listener sits on the wrapper, and the listener reads the Module from
                        // the wrapper's tag, which is set just below.
                        layout.setOnClickListener(mClickListener);
                        if (module.mBackgroundId != 0) {
                            layout.setBackgroundResource(module.mBackgroundId);
                        }

                        layout.setTag(module);
                        layout.setGravity(Gravity.CENTER);
                        layout.setLayoutParams(clp);
                        layout.addView(button);
                        addView(layout, lp);
                    }
                }
            }
        }
    }

    public void setTextSize(float textSize) {
        mTextSize = textSize;
    }

    /**
     * Linear search of the list by mModuleId, skipping nulls; returns the first match, or null
     * when there is none or no list.
     */
    public Module getModule(int id) {
        int len = mLists == null ? 0 : mLists.size();
        for (int i = 0; i < len; i++) {
            Module tData = mLists.get(i);
            if (tData != null && id == tData.mModuleId) {
                return tData;
            }
        }
        return null;
    }

    private void initButton_TH(Module module, CompoundButton_EX button_TH) {

        // Also used by updateModuleButton_TH, so it sets text and icon only when the module
        // supplies them; an empty mShowContent leaves the earlier text in place.
        button_TH.setChecked(module.isChecked);
        button_TH.setTag(module);

        if (module.mShowContent != null && !module.mShowContent.equals("")) {
            button_TH.setText(module.mShowContent);
        }

        // An icon needs both a non-zero gravity and a non-zero image id. CENTER draws the themed
        // image as the whole button background, falling back to the raw resource when the theme
        // returns null; any other gravity places the image beside the text.
        if (module.mGravity != 0 && module.mSrcImageId != 0) {
            if (module.mGravity == Gravity.CENTER) {
                Drawable iconDrawable = APP.mITheme.theme(module.mSrcImageId);
                if (iconDrawable != null) {
                    button_TH.setBackgroundDrawable(iconDrawable);
                } else {
                    button_TH.setBackgroundResource(module.mSrcImageId);
                }
            } else {
                button_TH.setGravityDrawable(module.mGravity,
                        module.mSrcImageId);
            }
        }
    }

    public void setListener_Module(Listener_Module listener) {
        mListener_Module = listener;
    }

    public void checkedModule(int tag) {

        final int count = getChildCount();

        for (int i = 0; i < count; i++) {
            final LinearLayout layout = (LinearLayout) getChildAt(i);
            final CompoundButton_EX button_TH = (CompoundButton_EX) layout.getChildAt(0);
            final Module temp = (Module) button_TH.getTag();
            // Radio-style: each module whose id equals tag is checked and all others are cleared,
            // so an unknown tag clears them all.
            temp.isChecked = temp.mModuleId == tag ? true : false;
            button_TH.setChecked(temp.isChecked);
        }
    }

    public void updateModuleButton_TH(Module module) {

        final int count = getChildCount();

        for (int i = 0; i < count; i++) {
            final LinearLayout layout = (LinearLayout) getChildAt(i);
            final CompoundButton_EX button_TH = (CompoundButton_EX) layout.getChildAt(0);
            final Module temp = (Module) button_TH.getTag();
            // Only the first matching cell is updated; content and background id are copied into
            // the tagged instance before the button is refreshed.
            if (temp.mModuleId == module.mModuleId) {
                temp.mModuleId = module.mModuleId;
                temp.mShowContent = module.mShowContent;
                temp.mBackgroundId = module.mBackgroundId;
                initButton_TH(temp, button_TH);
                break;
            }
        }
    }

    /***
     * 根据数量启用或禁用可禁用的按钮，数量不大于0时禁用
     */
    @Override
    public synchronized void notifyWatcher(Object object) {
        if (object == null) {
            return;
        }
        // The argument must be an Integer count, or the cast throws. A count of 0 or less disables
        // each isEnDisable button: 0 disables and 3 enables, while other buttons are left alone.
        Integer array = (Integer) object;
        final boolean isNew = array <= 0;

        final int count = getChildCount();
        for (int i = 0; i < count; i++) {
            final LinearLayout layout = (LinearLayout) getChildAt(i);
            final CompoundButton_EX button_TH = (CompoundButton_EX) layout.getChildAt(0);
            final Module temp = (Module) button_TH.getTag();
            if (temp.isEnDisable) {
                if (!isNew) {
                    button_TH.setEnabled(true);
                } else {
                    button_TH.setEnabled(false);
                }
            }
        }
    }

    public void goneButton(int id) {
        final int count = getChildCount();
        for (int i = 0; i < count; i++) {
            final LinearLayout layout = (LinearLayout) getChildAt(i);
            final CompoundButton_EX button_TH = (CompoundButton_EX) layout.getChildAt(0);
            final Module temp = (Module) button_TH.getTag();
            if (temp.mModuleId == id) {
                // Only the button is hidden; its wrapper keeps weight 1, so the slot remains as
                // empty space.
                button_TH.setVisibility(View.GONE);
                break;
            }
        }
    }

    public void disableButton(int id) {
        final int count = getChildCount();
        for (int i = 0; i < count; i++) {
            final LinearLayout layout = (LinearLayout) getChildAt(i);
            final CompoundButton_EX button_TH = (CompoundButton_EX) layout.getChildAt(0);
            final Module temp = (Module) button_TH.getTag();
            if (temp.mModuleId == id) {
                // Stops at the first matching cell; an id with no cell does nothing.
                if (button_TH.isEnabled()) {
                    button_TH.setEnabled(false);
                }
                break;
            }
        }
    }

    public void enabledButton(int id) {
        final int count = getChildCount();
        for (int i = 0; i < count; i++) {
            final LinearLayout layout = (LinearLayout) getChildAt(i);
            final CompoundButton_EX button_TH = (CompoundButton_EX) layout.getChildAt(0);
            final Module temp = (Module) button_TH.getTag();
            if (temp.mModuleId == id) {
                if (!button_TH.isEnabled()) {
                    button_TH.setEnabled(true);
                }
                break;
            }
        }
    }
}

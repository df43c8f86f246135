/*
 * Shows a centred dialog with a message, a checkbox, an obtain button and a close button, and
 * reports clicks as analytics events through BEvent. Tapping obtain calls the caller's listener
 * and then dismisses; any click dismisses. Checking the box and dismissing while it is checked
 * each send their own event.
 */
package com.torbedor.iReader.ui.window;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.util.ArrayMap;
import android.view.Gravity;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.torbedor.iReader.Platform.Collection.behavior.BEvent;
import com.torbedor.read.iReader.plugin.R;

/**
 * 想法任务弹窗
 */
public class IdeaTaskDilaog extends BaseDialog implements View.OnClickListener
{
    private CheckBox deleteSourceCheckBox;
    private TextView messageView;
    private TextView obtainView;
    private ImageView closeView;
    private String message;
    private IObtainListener obtainListener;

    /**
     * Only checking the box is reported; unchecking sends nothing.
     */
    private CompoundButton.OnCheckedChangeListener checkedChangeListener = new CompoundButton.OnCheckedChangeListener()
    {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
        {
            if (isChecked)
            {
                ArrayMap<String, String> map = new ArrayMap<>();
                map.put("page_type", "reading");
                map.put("page_name", "书籍阅读页");
                map.put("cli_res_type", "select");
                map.put("block_type", "window");
                map.put("block_name", "想法任务弹窗");
                map.put("block_id", "");
                map.put("block_pos", "");
                BEvent.clickEvent(map, true, null);
            }
        }
    };

    /**
     * Outside taps do not cancel, so the dialog closes only through its own buttons or other
     * dismiss calls.
     */
    public IdeaTaskDilaog(Context context, String message, IObtainListener obtainListener)
    {
        super(context, R.style.Overwrite_ThemeOverlay_AppCompat_Dialog_Alert);
        setCanceledOnTouchOutside(false);
        this.message = message;
        this.obtainListener = obtainListener;
    }

    @Override
    protected int getDialogGravity()
    {
        return Gravity.CENTER;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // The views exist only after this content is set, so they are looked up and wired here
        // rather than in the constructor.
        setContentView(R.layout.dialog_idea_task);
        deleteSourceCheckBox = (CheckBox) findViewById(R.id.delete_source_checkbox);
        messageView = (TextView) findViewById(R.id.idea_task_msg);
        obtainView = (TextView) findViewById(R.id.idea_task_obtain);
        closeView = (ImageView) findViewById(R.id.idea_task_close);

        deleteSourceCheckBox.setOnCheckedChangeListener(checkedChangeListener);
        messageView.setText(message);
        obtainView.setOnClickListener(this);
        closeView.setOnClickListener(this);
    }

    /**
     * Both buttons end in dismiss, so even the obtain path goes through the checkbox check in
     * dismiss.
     */
    @Override
    public void onClick(View v)
    {
        if (v == obtainView)
        {
            // The listener runs before the click event is recorded and before the dialog closes.
            if (obtainListener != null)
                obtainListener.onObtain();
            ArrayMap<String, String> map = new ArrayMap<>();
            map.put("page_type", "reading");
            map.put("page_name", "书籍阅读页");
            map.put("cli_res_type", "draw");
            map.put("block_type", "window");
            map.put("block_name", "想法任务弹窗");
            map.put("block_id", "");
            map.put("block_pos", "");
            BEvent.clickEvent(map, true, null);

        }
        dismiss();
    }

    /**
     * The close event fires whenever the box is checked at dismissal, whatever caused it,
     * including after the obtain button.
     */
    @Override
    public void dismiss()
    {
        super.dismiss();
        if (deleteSourceCheckBox.isChecked())
        {
            ArrayMap<String, String> map = new ArrayMap<>();
            map.put("page_type", "reading");
            map.put("page_name", "书籍阅读页");
            map.put("cli_res_type", "close");
            map.put("block_type", "window");
            map.put("block_name", "想法任务弹窗");
            map.put("block_id", "");
            map.put("block_pos", "");
            BEvent.clickEvent(map, true, null);

        }
    }

    /**
     * Called from onClick when the obtain button is tapped, before the dialog dismisses.
     */
    public interface IObtainListener
    {
        void onObtain();
    }
}

package com.torbedor.iReader.setting.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.preference.SwitchPreference;
import android.support.v7.widget.SwitchCompat;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.torbedor.read.iReader.plugin.R;

/**
 * A SwitchPreference drawn with its own SwitchCompat from preference_switch. The preference's
 * checked state is what counts: onBindView copies it into the switch while the listener is
 * detached, and a user toggle on the switch goes through callChangeListener, which either commits
 * the new state or flips the switch back. Title and divider values are stored in fields and
 * applied at bind time.
 */
public class PreferenceSwitch extends SwitchPreference
{
	private Context context;
	private String titleText;	// 主标题内容
	private boolean lineVisible;	// 是否显示分隔线
	private View lineView;
	private TextView titleView;
	private SwitchCompat switchView;
	private boolean defaultVisible = true;
	/**
	 * One listener instance is reused across binds, so it can be detached and attached again in
	 * onBindView.
	 */
	private final CheckedChangeListener changeListener = new CheckedChangeListener();

	public PreferenceSwitch(Context context)
	{
		this(context, null);
	}

	public PreferenceSwitch(Context context, AttributeSet attrs)
	{
		this(context, attrs, 0);
	}

	public PreferenceSwitch(Context context, AttributeSet attrs, int defStyleAttr)
	{
		super(context, attrs, defStyleAttr);

		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.item,
						defStyleAttr, 0);

		int N = a.getIndexCount();
		for (int i = 0; i < N; i++)
		{
			int attr = a.getIndex(i);
			switch (attr)
			{
				// Only styleable indices 1 and 3 are read, and any other attribute is ignored.
				case 1:
					this.titleText = a.getString(attr);
					break;

				case 3:
					this.lineVisible = a.getBoolean(attr, false);
					break;
			}
		}

		a.recycle();
		initLayout(context);
	}

	private void initLayout(Context context)
	{
		this.context = context;
		setLayoutResource(R.layout.preference_switch);
	}

	@Override
	protected void onBindView(View view)
	{
		super.onBindView(view);

		titleView = (TextView) view.findViewById(R.id.item_title);
		switchView = (SwitchCompat) view.findViewById(R.id.switch_button);
		lineView = view.findViewById(R.id.item_line);

		setTitleText(titleText);
		// Detaching first stops the setChecked below from firing CheckedChangeListener, which
		// would call callChangeListener during binding.
		switchView.setOnCheckedChangeListener(null);
		switchView.setChecked(isChecked());
		setLineVisible(lineVisible);
		switchView.setOnCheckedChangeListener(changeListener);
		
	}

	public void setTitleText(String titleText)
	{
		this.titleText = titleText;
		if(titleView==null) return;

		if (!TextUtils.isEmpty(titleText))
		{
		    titleView.setVisibility(View.VISIBLE);
		    titleView.setText(this.titleText);
		}
		else {
	        titleView.setVisibility(View.GONE);
		}
	}

	public void setLineVisible(boolean b)
	{
		lineVisible = b;
		if(lineView==null) return;
		
		if (lineVisible)
		{
		    lineView.setVisibility(View.VISIBLE);
		}
		else {
		    lineView.setVisibility(View.GONE);
		}
	}

	@Override
	public void setTitle(CharSequence title)
	{
		super.setTitle(title);
		setTitleText(title.toString());
	}

	@Override
	public void setChecked(boolean checked)
	{
		super.setChecked(checked);
		boolean changed = isChecked() != checked;
		if (changed)
		{
			switchView.setChecked(checked);
		}
	}
	
	/**
	 * 获取SwitchView
	 * */
	public SwitchCompat getSwitchView(){
		// This is null until onBindView has run, and it points to the view from the latest bind.
		return switchView;
	}	

	private class CheckedChangeListener implements CompoundButton.OnCheckedChangeListener
	{
		@Override
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
		{
			// Change the checked state when clicked
			if (callChangeListener(isChecked))
			{				
				setChecked(isChecked);
			}
			else
			{
				buttonView.setChecked(!isChecked);
			}
		}
	}
}

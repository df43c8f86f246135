/*
 * A preference drawn from preference_center_horiz that shows a title and an optional divider line.
 * The constructor reads the title and the line flag from the item styleable. onBindView then looks
 * up the row's views and pushes the stored values into them. Setters called before binding only
 * store their value, and it reaches the screen at the next bind.
 */
package com.torbedor.iReader.setting.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.os.Build;
import android.preference.Preference;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.torbedor.read.iReader.plugin.R;

public class PreferenceCenterHoriz extends Preference
{
	private Context context;
	private String titleText;	// 主标题内容
	private boolean showLine;	// 是否显示分隔线
	private View contentView;
	private TextView contentText;
	private View lineView;

	public PreferenceCenterHoriz(Context context)
	{
		this(context, null);
	}

	public PreferenceCenterHoriz(Context context, AttributeSet attrs)
	{
		this(context, attrs, 0);
	}

	public PreferenceCenterHoriz(Context context, AttributeSet attrs, int defStyleAttr)
	{
		super(context, attrs, defStyleAttr);

		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.item,
						defStyleAttr, 0);

		int N = a.getIndexCount();
		for (int i = 0; i < N; i++)
		{
			// Only styleable indices 1 and 3 are read. Any other attribute in the set is ignored
			// by this class.
			int attr = a.getIndex(i);
			switch (attr)
			{
				case 1:
					this.titleText = a.getString(attr);
					break;
				case 3:
					this.showLine = a.getBoolean(attr, false);
					break;
			}
		}

		// The TypedArray is recycled before initLayout, once all the values it holds have been
		// copied into fields.
		a.recycle();
		initLayout(context);
	}

	private void initLayout(Context context)
	{
		this.context = context;
		setLayoutResource(R.layout.preference_center_horiz);
	}

	@Override
	protected void onBindView(View view)
	{
		super.onBindView(view);

		contentView = view.findViewById(R.id.item_content);
		contentText = (TextView) view.findViewById(R.id.item_content_text);
		lineView = view.findViewById(R.id.item_line);

		// Going through setTitle rather than setTitleText also updates the base Preference title,
		// so both stay equal after every bind.
		setTitle(titleText);
		setLineVisible(showLine);
		// The theme background is applied only on API 27 (O_MR1) and above. Below that, the
		// layout's own background stays.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O_MR1)
		{
			contentView.setBackgroundResource(R.drawable.drawable_common_theme_background);
		}
	}
	private void setTitleText(String titleText){
		// Null or empty titles are ignored, so the stored text and the shown text keep their
		// previous value.
		if(TextUtils.isEmpty(titleText)){
			return;
		}
		this.titleText = titleText;
		if(contentText != null){
			contentText.setText(titleText);
		}
	}
	
	/**
	 * 设置是否显示分隔线
	 * */
	public void setLineVisible(boolean b)
	{
		showLine = b;
		if (lineView != null)
		{
			// Without a bound lineView, only showLine changes, and onBindView applies it later.
			if (showLine)
			{
				lineView.setVisibility(View.VISIBLE);
			}
			else
			{
				lineView.setVisibility(View.GONE);
			}
		}
	}
	
	@Override
	public void setTitle(CharSequence title)
	{
		super.setTitle(title);
		setTitleText(title == null ? null : title.toString());
	}
	

}

/*
 * A settings row built from preference_item that has a title, a summary, an optional icon,
 * description text on the right and a divider. The constructor copies item styleable attributes
 * into fields. onBindView finds the child views and replays every setter with the stored values.
 * Each setter saves its value first and touches a view only once that view is bound, so setters
 * called before the first bind take effect when the row is drawn. Empty text hides its view
 * instead of showing a blank line.
 */
package com.torbedor.iReader.setting.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.preference.Preference;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.torbedor.iReader.View.box.ZyCompatTextView;
import com.torbedor.read.iReader.plugin.R;

public class PreferenceItem extends Preference
{
	Context context;
	private String titleText;	      // 主标题内容
	private String summaryText;       // 子摘要内容
	private boolean lineVisible;	  // 是否显示分隔线
	private int iconResId;		 	  // 图标资源
	private boolean iconVisible;      //是否显示图标 默认不显示
	private String rightDescText;     //右边描述文字
	private View lineView;
	private ZyCompatTextView titleView;
	private TextView summaryView;
	private ImageView iconView;
	private TextView rightDescView;

	public PreferenceItem(Context context)
	{
		this(context, null);
	}

	public PreferenceItem(Context context, AttributeSet attrs)
	{
		this(context, attrs, 0);
	}

	public PreferenceItem(Context context, AttributeSet attrs, int defStyleAttr)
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
				case 1:
					this.titleText = a.getString(attr);
					break;
				case 6:
					this.summaryText = a.getString(attr);
					break;
				case 3:
					this.lineVisible = a.getBoolean(attr, false);
					break;
				// Index 4 holds the right-side description, the same text that FragmentSetting
				// later replaces with the cache size.
				case 4:
					this.rightDescText = a.getString(attr);
					break;
				// If the visibility flag is read before any icon and is true, the icon falls back
				// to arrow_right_grey. For example, a row that sets only the visible flag gets the
				// grey arrow.
				case 5:
					iconVisible = a.getBoolean(attr, false);
					if (iconVisible && iconResId == 0) 
					    iconResId = R.drawable.arrow_right_grey;
					break;
				case 0:
					// The resource is read at index 0 directly, the same index this case matches.
					// A missing resource gives the grey arrow, and an icon read after case 5
					// replaces that fallback.
					iconResId = a.getResourceId(0, R.drawable.arrow_right_grey);
					break;
			}
		}

		a.recycle();
		initLayout(context);
	}

	private void initLayout(Context context)
	{
		this.context = context;
		setLayoutResource(R.layout.preference_item);
	}

	@Override
	protected void onBindView(View view)
	{
		super.onBindView(view);

		titleView = (ZyCompatTextView) view.findViewById(R.id.item_title);
		summaryView = (TextView) view.findViewById(R.id.item_summary);
		iconView = (ImageView) view.findViewById(R.id.item_icon);
		rightDescView = (TextView) view.findViewById(R.id.item_rightdesc);
		lineView = view.findViewById(R.id.item_line);

		// Replaying the setters here is what turns values stored before binding, or before a
		// rebind, into visible views.
		setTitleText(titleText);
		setSummaryText(summaryText);
		setIconResId(iconResId);
		setRightDescText(rightDescText);
		setLineVisible(lineVisible);
	}

	/**
	 * 设置主标题文字
	 */
	public void setTitleText(String titleText)
	{
		this.titleText = titleText;
		// Before binding, only the field is updated and the view is left for onBindView.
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

	/**
	 * 设置子摘要文字
	 */
	public void setSummaryText(String summaryText)
	{
		this.summaryText = summaryText;
		if(summaryView == null) return;
		
		if (!TextUtils.isEmpty(summaryText))
		{
		    summaryView.setVisibility(View.VISIBLE);
		    summaryView.setText(summaryText);
		}
		else {
	        summaryView.setVisibility(View.GONE);
		}
	}
	
	/**
	 * 设置右描述文字
	 */
	public void setRightDescText(String rightdesc)
	{
		this.rightDescText = rightdesc;
        if(rightDescView == null) return;
		
		if (!TextUtils.isEmpty(rightdesc))
		{
		    rightDescView.setVisibility(View.VISIBLE);
		    rightDescView.setText(rightdesc);
		}
		else {
		    rightDescView.setVisibility(View.GONE);
		}
		// notifyChanged makes the preference list bind the row again, which calls onBindView and
		// applies every stored value once more. It is skipped when the row is not bound yet,
		// because of the early return above.
		notifyChanged();
	}

	/**
	 * 设置图标
	 */
	public void setIconResId(int resId)
	{
		this.iconResId = resId;
        if(iconView == null) return;
		
		// Visibility follows iconVisible, which only the constructor sets. This setter alone never
		// reveals a hidden icon, it only swaps the image.
		if(iconVisible){
		    iconView.setVisibility(View.VISIBLE);
		    iconView.setImageResource(iconResId);
		}
		else{
		    iconView.setVisibility(View.GONE);
		}

	}
	
	/**
	 * 设置是否显示分隔线
	 */
	public void setLineVisible(boolean b)
	{
		lineVisible = b;
        if(lineView == null) return;
		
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
		// Keeps the base Preference title and the custom titleView the same.
		setTitleText(title.toString());
	}
	
	@Override
	public void setSummary(CharSequence summary)
	{
	    super.setSummary(summary);
	    // The base summary and the custom summaryView are updated together, and empty text hides
	    // the view.
	    setSummaryText(summary.toString());
	}
	
	@Override
	public void setEnabled(boolean enabled)
	{
	    super.setEnabled(enabled);
	}
	

}

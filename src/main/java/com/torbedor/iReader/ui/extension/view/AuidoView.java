package com.torbedor.iReader.ui.extension.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.vellelor.iReaderFree.R;

/**
 * Compound audio control inflated from a layout that exposes its play and stop text views as
 * public fields for callers to wire up; the play view starts with the pause drawable as its
 * background.
 */
public class AuidoView extends LinearLayout {
	public TextView mPlayView;
	public TextView mStopView;

	public AuidoView(Context context) {
		super(context);
		init(context);
	}

	public AuidoView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	/**
	 * Called from both constructors, so the fields are set once construction finishes.
	 */
	public void init(Context ctx) {
		LayoutInflater localLayoutInflater = (LayoutInflater)ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		localLayoutInflater.inflate(R.layout.book_view_audio_layout, this);
		mPlayView = (TextView)findViewById(R.id.book_view_audio_play);
		mPlayView.setBackgroundResource(R.drawable.book_view_audio_pause);
		mStopView = (TextView)findViewById(R.id.book_view_audio_stop);
	}

	/**
	 * Attach and detach only defer to LinearLayout.
	 */
	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
	}
}

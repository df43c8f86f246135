/*
 * Builds the read-aloud control panel of the reader: a speed bar, a sleep-timer display and two
 * rows of voice buttons, one for the local engine (mode 0) and one for the online engine (mode 1),
 * and passes user actions to a ListenerTTSControl. Callers store data with init and choose the
 * related-view flag with showRelationTing or hideRelationTing before build, because build reads
 * those fields to inflate the layout and create one button per voice. After build, setTTSCheckText
 * highlights the current voice and setTTSTimeout redraws the timer. mPerformMode and
 * mPerformPosition record which button is green, so each switch can repaint it before highlighting
 * the new one.
 */
package com.torbedor.iReader.ui.window;

import android.annotation.SuppressLint;
import android.content.Context;
import android.support.v4.util.ArrayMap;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.vellelor.iReaderFree.R;
import com.torbedor.iReader.Platform.Collection.behavior.BEvent;
import com.torbedor.iReader.View.box.Aliquot;
import com.torbedor.iReader.View.box.Line_SeekBar;
import com.torbedor.iReader.View.box.listener.ListenerSeek;
import com.torbedor.iReader.tools.DiffShapeScreenUtil;
import com.torbedor.iReader.ui.extension.view.listener.ListenerTTSControl;

public class WindowReadTTS extends AbsWindow {
    private View mViewExit;

    private LinearLayout mViewTTSVoiceLayout, mViewTTSVoiceQualityLayout;
    private TextView mViewTTSTimeoutText;
    private ImageView mViewTTSTimeout;
    private Line_SeekBar mViewTTSSpeed;
    private int mSpeed;
    /**
     * Child index of the green voice button in the row named by mPerformMode. Both start at 0, so
     * the first switch repaints the first local button.
     */
    private int mPerformPosition;
    private int mPerformMode;
    /**
     * The L arrays fill the local row and the O arrays fill the online row. Ids and names are
     * paired by index, so each names array must be at least as long as its ids array.
     */
    private String[] mVoiceIdsO, mVoiceNamesO, mVoiceIdsL, mVoiceNamesL;
    /**
     * build shows the supplier view only when this is 1.
     */
    private int mSupplier;
    /**
     * Timer length in minutes. Zero or less means no timer.
     */
    private int mTimeOut;
    /**
     * Mode of the voice most recently selected: 0 is local, 1 is online.
     */
    private int mMode;
    private RelativeLayout mTingView;
    private boolean mTingShow;
    private ListenerTTSControl mListenerTTSControl;
    /**
     * Dispatches on view identity. The timer icon and the timer text share one action, which also
     * logs a TTS_timing event. Every branch does nothing while no listener is set.
     */
    private View.OnClickListener mOnViewClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View arg0) {
            if (arg0 == mViewExit) {
                if (mListenerTTSControl != null) {
                    mListenerTTSControl.onExitTTS();
                }
            } else if (arg0 == mViewTTSTimeout || arg0 == mViewTTSTimeoutText) {
                if (mListenerTTSControl != null) {
                    mListenerTTSControl.onChangeExitTimeout();
                    BEvent.event("TTS_timing");
                }
            } else if (arg0 == mTingView) {
                if (mListenerTTSControl != null) {
                    mListenerTTSControl.onEnterTing();
                }
            }
        }

    };

    private View.OnClickListener mOnLineVoiceViewClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            onClickEvent(v, false);
        }
    };

    /**
     * 本地TTS playmode的点击事件
     */
    private View.OnClickListener mOnLocalVoiceViewClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View arg0) {
            onClickEvent(arg0, true);
        }
    };

    /**
     * onSeek passes the bar's total, not value, to onChangeSpeed. adjust is ignored.
     */
    private ListenerSeek mListenerSeek = new ListenerSeek() {

        @Override
        public void onSeek(View view, int total, int value, boolean fromUser) {
            if (mListenerTTSControl != null) {
                mListenerTTSControl.onChangeSpeed(total);
            }
        }

        @Override
        public void adjust(View view, int total, int value, boolean fromUser) {
        }
    };

    public WindowReadTTS(Context context) {
        super(context);
    }

    public WindowReadTTS(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public WindowReadTTS(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Only stores values and draws nothing, so it must run before build for the voices, speed,
     * timer and supplier view to appear.
     */
    public void init(int speed, int timeout, String[] voiceIdsL, String[] voiceNamesL, String[] voiceIdsO,
            String[] voiceNamesO, int supplier) {
        mSpeed = speed;
        mTimeOut = timeout;
        mVoiceIdsL = voiceIdsL;
        mVoiceIdsO = voiceIdsO;
        mVoiceNamesL = voiceNamesL;
        mVoiceNamesO = voiceNamesO;
        mSupplier = supplier;
    }

    /**
     * The reader's form: names before ids, and each engine's default voice, which
     * setTTSCheckText marks after build. The timeout and supplier stay as they are.
     */
    public void init(int speed, String[] voiceNamesL, String[] voiceIdsL, String[] voiceNamesO,
            String[] voiceIdsO, String voiceDefaultL, String voiceDefaultO) {
        // This overload receives names before ids and the other receives ids before names, so the
        // arguments are reordered here.
        init(speed, mTimeOut, voiceIdsL, voiceNamesL, voiceIdsO, voiceNamesO, mSupplier);
    }

    @Override
    public void build(int id) {
        super.build(id);
        enableAnimation();
        ViewGroup vParent = (ViewGroup) mInflater.inflate(R.layout.pop_read_tts, null);
        // Only the left padding is set, taken from the first entry of the screen-shape padding
        // array.
        vParent.setPadding(DiffShapeScreenUtil.getPaddingArray()[0], 0, 0, 0);
        mTingView = (RelativeLayout) vParent.findViewById(R.id.tts_text_ting_view);
        mViewTTSVoiceLayout = (LinearLayout) vParent.findViewById(R.id.tts_voices);
        mViewTTSVoiceQualityLayout = (LinearLayout) vParent.findViewById(R.id.tts_voices_quality);
        mViewTTSTimeout = (ImageView) vParent.findViewById(R.id.tts_timeout);
        mViewTTSSpeed = (Line_SeekBar) vParent.findViewById(R.id.tts_speed);
        mViewExit = vParent.findViewById(R.id.tts_exit);

        if (mSupplier == 1) {
            vParent.findViewById(R.id.supplier).setVisibility(View.VISIBLE);
        }

        mViewTTSTimeoutText = (TextView) vParent.findViewById(R.id.tts_timeout_str);
        // The slow (慢) and fast (快) labels carry values -1 and 1 for the two ends of the bar,
        // which is built from 100, 1 and the stored mSpeed.
        Aliquot aliquot_L = new Aliquot("慢", 0, 1);
        Aliquot aliquot_R = new Aliquot("快", 0, 0);
        aliquot_L.mAliquotValue = -1;
        aliquot_R.mAliquotValue = 1;
        mViewTTSSpeed.build(100, 1, mSpeed, aliquot_L, aliquot_R, false);
        // Both calls use views found above, so they must follow the findViewById steps.
        initVoiceView();
        refreshTime();
        addButtom(vParent);
        // mTingShow is read only here, so showRelationTing or hideRelationTing has no effect until
        // the next build.
        if (mTingShow) {
            mTingView.setVisibility(View.VISIBLE);
        } else {
            mTingView.setVisibility(View.GONE);
        }

        mTingView.setOnClickListener(mOnViewClickListener);
        mViewTTSTimeoutText.setOnClickListener(mOnViewClickListener);
        mViewTTSTimeout.setOnClickListener(mOnViewClickListener);
        mViewTTSSpeed.setListenerSeek(mListenerSeek);
        mViewExit.setOnClickListener(mOnViewClickListener);
    }

    private void initVoiceView() {
        // 加载本地TTS
        initVoiceView(mVoiceIdsL, mVoiceNamesL, 0);
        // 加载在线TTS
        initVoiceView(mVoiceIdsO, mVoiceNamesO, 1);
    }

    /**
     * Inflates one button for each index i and tags it with i, the id and the name, which
     * onClickEvent reads back. Mode 0 adds buttons to the local row with the local listener, and
     * any other mode adds them to the quality row. Nothing is added if either array is null.
     */
    private boolean initVoiceView(String[] ids, String[] names, int ttsMode) {
        boolean result = false;
        if (ids != null && names != null) {
            int voiceSize = ids.length;
            for (int i = 0; i < voiceSize; i++) {
                ViewGroup viewVoice = (ViewGroup) mInflater.inflate(R.layout.tts_block_voices, null);
                TextView voice = (TextView) viewVoice.findViewById(R.id.tts_voice);
                viewVoice.setTag(R.id.tts_voice_index_key, Integer.valueOf(i));
                viewVoice.setTag(R.id.tts_voice_ids_key, ids[i]);
                viewVoice.setTag(R.id.tts_voice_name_key, names[i]);
                voice.setText(names[i]);
                if (ttsMode == 0) {
                    viewVoice.setOnClickListener(mOnLocalVoiceViewClickListener);
                    mViewTTSVoiceLayout.addView(viewVoice);
                } else {
                    viewVoice.setOnClickListener(mOnLineVoiceViewClickListener);
                    mViewTTSVoiceQualityLayout.addView(viewVoice);
                }
            }
        }
        return result;
    }

    public void setListener(ListenerTTSControl listener) {
        mListenerTTSControl = listener;
    }

    /**
     * Analytics are logged only for a positive value. For example, 30 sends set="30", while 0 only
     * resets the display.
     */
    public void setTTSTimeout(int minute) {
        mTimeOut = minute;
        refreshTime();
        if (minute > 0) {
            ArrayMap<String, String> map = new ArrayMap<>();
            map.put("set", String.valueOf(minute));
            BEvent.event("TTS_timing_select", map);
        }
    }

    /**
     * The mode selects which id array is searched. An unknown id gives index 0, so the first voice
     * of that row is highlighted.
     */
    public void setTTSCheckText(int ttsMode, String voiceIdL, String voiceIdO) {
        int voicePosition = 0;
        mMode = ttsMode;
        if (mMode == 0) {
            voicePosition = getVoiceIndex(voiceIdL, mVoiceIdsL);
        } else {
            voicePosition = getVoiceIndex(voiceIdO, mVoiceIdsO);
        }
        switchVoiceUI(voicePosition);
    }

    /**
     * The old button is restored to the normal color in its own row before the new row is painted,
     * which clears the highlight correctly when the mode changes. The clamped position returned by
     * updateVoiceColor is stored.
     */
    private void switchVoiceUI(int voicePosition) {
        int clrNormal = getResources().getColor(R.color.menu_setting_text);
        int clrFoucs = getResources().getColor(R.color.color_green_tts);
        updateVoiceColor(mPerformMode == 0 ? mViewTTSVoiceLayout : mViewTTSVoiceQualityLayout, mPerformPosition,
                clrNormal);
        mPerformPosition = updateVoiceColor(mMode == 0 ? mViewTTSVoiceLayout : mViewTTSVoiceQualityLayout,
                voicePosition, clrFoucs);
        mPerformMode = mMode;
    }

    /**
     * Returns the first index whose id equals voiceId. A null voiceId, a null array or no match
     * all return 0.
     */
    private int getVoiceIndex(String voiceId, String[] ids) {
        int idsSize = 0;
        if (voiceId != null && ids != null) {
            idsSize = ids.length;
        }
        for (int i = 0; i < idsSize; i++) {
            if (ids[i].equals(voiceId)) {
                return i;
            }
        }
        return 0;
    }

    /**
     * A position at or past the end becomes 0. For example, with 3 children, position 5 colors
     * child 0 and returns 0. An empty row colors nothing and returns 0. A null parent returns the
     * position unchanged.
     */
    private int updateVoiceColor(ViewGroup parent, int position, int Color) {
        if (parent != null && position >= parent.getChildCount()) {
            position = 0;
        }
        if (parent != null && position < parent.getChildCount()) {
            View voice = parent.getChildAt(position);
            TextView ttsVoice = (TextView) voice.findViewById(R.id.tts_voice);
            ttsVoice.setTextColor(Color);
        }
        return position;
    }

    /**
     * 本地和在线切换的点击事件
     *
     * @param view
     * @param isLocalClick true是本地点击事件，false是在线点击事件
     */
    private void onClickEvent(View view, boolean isLocalClick) {
        // The whole handler is skipped when no listener is set.
        if (mListenerTTSControl != null) {
            int index = ((Integer) view.getTag(R.id.tts_voice_index_key)).intValue();
            String voiceStr = (String) view.getTag(R.id.tts_voice_ids_key);
            String nameStr = (String) view.getTag(R.id.tts_voice_name_key);
            boolean switchSuccess = true;
            if (isLocalClick) {
                if (mListenerTTSControl != null)
                    switchSuccess = mListenerTTSControl.onChangeMode(0, voiceStr);
            } else {
                if (mListenerTTSControl != null)
                    switchSuccess = mListenerTTSControl.onChangeMode(1, voiceStr);
            }
            // Only an accepted onChangeMode updates the mode, reports the voice and moves the
            // highlight. A refused switch leaves the UI unchanged.
            if (switchSuccess) {
                mMode = isLocalClick ? 0 : 1;
                mListenerTTSControl.onChangeVoice(mMode, voiceStr, nameStr);
                switchVoiceUI(index);
            }
        }
    }

    @SuppressLint("SetTextI18n")
    private void refreshTime() {
        // Shows the minutes followed by ":00", so 15 becomes "15:00". Zero or less shows "00:00"
        // in a dim color with the plain clock icon.
        if (mTimeOut <= 0) {
            mViewTTSTimeoutText.setText("00:00");
            mViewTTSTimeoutText.setTextColor(getResources().getColor(R.color.color_font_light_555555));
            mViewTTSTimeout.setImageResource(R.drawable.img_clock_selector);
        } else {
            mViewTTSTimeoutText.setText(mTimeOut + ":00");
            mViewTTSTimeoutText.setTextColor(getResources().getColor(R.color.color_dark_text_secondary));
            mViewTTSTimeout.setImageResource(R.drawable.img_clock_focus);
        }
    }

    public void showRelationTing() {
        mTingShow = true;
    }

    public void hideRelationTing() {
        mTingShow = false;
    }

}

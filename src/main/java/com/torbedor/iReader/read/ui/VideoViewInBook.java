/*
 * Embeds a video player over a reader page and manages its controls, full-screen mode, audio focus
 * and headset events. showVideo may ask for confirmation first, then showVideoExt serves the
 * source through the local HttpServer and attaches the view tree mParent → mVideoParent →
 * mediaView plus a loading view onto mBaseView. Once the video view is shown, a popup controller
 * bar is built lazily and placed under the in-page rectangle or across the full-screen view, then
 * auto-hidden through mHandler messages. Full screen is toggled by the bar button, a pinch or the
 * back key. Entering starts an orientation listener and a progress loop, and exiting stops them.
 * stopVideo tears everything down and notifies the listeners.
 */
package com.torbedor.iReader.read.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.OrientationEventListener;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.vellelor.iReaderFree.R;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.DeviceInfor;
import com.torbedor.iReader.read.Book.BookManager;
import com.torbedor.iReader.read.Config.ConfigMgr;
import com.torbedor.iReader.theme.loader.ThemeManager;
import com.torbedor.iReader.tools.DiffShapeScreenUtil;
import com.torbedor.iReader.tools.LOG;
import com.torbedor.iReader.tools.Util;
import com.torbedor.iReader.ui.extension.view.IreaderVideoControler;
import com.torbedor.iReader.ui.extension.view.MaterialProgressBar;
import com.torbedor.iReader.ui.extension.view.MediaView;
import com.torbedor.iReader.ui.view.widget.dialog.IDefaultFooterListener;
import com.torbedor.net.INetWork;
import com.torbedor.net.httpserver.HttpServer;
import com.torbedor.video.VideoProvider;
import com.torbedor.video.util.Path;

public class VideoViewInBook {
    /**
     * Delay in milliseconds before the controller popup is dismissed; hideVideoControler uses it
     * for every positive delay it is given.
     */
    private static final int HIDE_TIME = 5000;
    /**
     * Message codes handled by mHandler: one dismisses the controller popup, the other drives a
     * 100 ms progress refresh loop.
     */
    private static final int MSG_VIDEO_CONTROLER_HIDE = 1;
    private static final int MSG_VIDEO_CONTROLER_PROGRESS_CHANGED = 2;
    private Activity mActivity = null;
    private BookManager mBook = null;
    private ViewGroup mBaseView = null;
    MediaView mediaView = null;
    Handler mHandler = null;
    IreaderVideoControler mVideoControler = null;
    private PopupWindow mVideoPopupWindow = null;
    private DialogEventListener mDialogEventListener;
    /**
     * Written by the orientation sensor listener and reset to 0 by onExitFullListener; the -1
     * start value lets the first reading in either band trigger a request.
     */
    private int mIsLandOrientation = -1;//1：横屏 0：竖屏 -1：初始状态
    private OrientationEventListener mOrientationListener;
    private VideoOnAudioFocusChangeListener mListener;
    private Listener_VideoPaly mPlayListener;
    private AudioManager mAm;
    private RelativeLayout mVideoParent = null;//视频播放的容器
    private RelativeLayout mParent = null;//视频播放容器的外层容器
    View mLoadingView;
    boolean mIsLoading;
    /**
     * ACTION_HEADSET_PLUG is a sticky broadcast, so registering delivers the current plug state at
     * once; onShow resets this flag so that delivery does not pause playback.
     */
    private boolean mIsFixHeadsetBroadcast = false;//注册后收到的第一条耳机广播忽略
    /**
     * Pinch state: set when a second finger lands more than 10 px from the first, with mOldDist
     * holding that starting distance until a finger lifts.
     */
    private boolean mIsCanScale = false;
    private float mOldDist;
    /**
     * Music stream volume saved before halving on a duck; -1 means there is nothing to restore on
     * the next focus gain.
     */
    private int mCurrentVolume = -1;
    private BroadcastReceiver mHeadSetInOutReceiver = null;
    private HttpServer mHttpServer;
    private VideoProvider mVideoProvider;
    /**
     * Height of the controller bar, 30 dp in pixels, subtracted from the bottom edge of the video
     * area to place the popup.
     */
    private int mVideoControllerHeight = Util.dipToPixel(APP.getAppContext(), 30);

    /**
     * In-page video area in mBaseView coordinates, copied so later changes to the caller's Rect do
     * not move it; its left/top become margins and its width/height the size of mVideoParent when
     * not full screen.
     */
    private Rect mVideoRect;

    /**
     * Creates the views and handler but attaches nothing; the views reach mBaseView only through
     * showVideoExt.
     */
    public VideoViewInBook(Activity activity, BookManager book, ViewGroup baseView, Rect videoRect) {
        mActivity = activity;
        mBook = book;
        mBaseView = baseView;
        mVideoRect = new Rect(videoRect);
        mAm = (AudioManager) APP.getAppContext().getSystemService(Context.AUDIO_SERVICE);
        mListener = new VideoOnAudioFocusChangeListener();
        mParent = new RelativeLayout(mActivity);
        mVideoParent = new RelativeLayout(mActivity);
        mVideoParent.setBackgroundColor(Color.BLACK);
        mediaView = new MediaView(mActivity);
        // Bound to the main looper so messages touch views on the UI thread. The progress message
        // reschedules itself every 100 ms while isPlay is true but only refreshes the time while
        // full screen; it stops once the view is no longer shown or when onExitFullListener or
        // onStartTrackingTouch removes it.
        mHandler = new Handler(mActivity.getMainLooper(), new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                switch (msg.what) {
                    case MSG_VIDEO_CONTROLER_HIDE:
                        if (isControlerShow()) {
                            mVideoPopupWindow.dismiss();
                        }
                        break;

                    case MSG_VIDEO_CONTROLER_PROGRESS_CHANGED:
                        if (isPlay()) {
                            if (isFull()) {
                                updatePlayedTime();
                                mHandler.sendEmptyMessageDelayed(MSG_VIDEO_CONTROLER_PROGRESS_CHANGED, 100);
                            } else {
                                mHandler.sendEmptyMessageDelayed(MSG_VIDEO_CONTROLER_PROGRESS_CHANGED, 100);
                            }
                        }
                    default:
                        break;
                }
                return false;
            }
        });
    }

    /**
     * 全屏显示视频
     */
    public void enterFullVideo() {
        // Builds the controller on first use; the dismiss below removes the small-mode popup
        // before the layout changes.
        initVideoControler();

        if (isControlerShow()) {
            mVideoPopupWindow.dismiss();
        }

        //重新设置播放UI
        RelativeLayout.LayoutParams videoParentParams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT,
                LayoutParams.MATCH_PARENT);
        // Makes the video container fill mParent, which itself fills mBaseView.
        mVideoParent.setLayoutParams(videoParentParams);
        int videoWidth = mediaView.getVideoWidth();
        int videoHeight = mediaView.getVideoHeight();

        Display display = mActivity.getWindowManager().getDefaultDisplay();
        if (display != null) {
            int width = display.getWidth();
            int height = display.getHeight();

            // Fits the video into the display keeping its aspect, comparing cross products to
            // avoid division. Example: video 640x480 on 1920x1080: 640*1080=691200 <
            // 1920*480=921600, so width = 1080*640/480 = 1440, giving 1440x1080. A 1280x720 video
            // gives equal products and keeps 1920x1080. Zero sizes, as before preparation, skip
            // scaling and use the full display.
            if (videoWidth > 0 && videoHeight > 0) {
                if (videoWidth * height > width * videoHeight) {
                    height = width * videoHeight / videoWidth;
                } else if (videoWidth * height < width * videoHeight) {
                    width = height * videoWidth / videoHeight;
                }
            }

            mediaView.setVideoScale(width, height);
        }
        mVideoControler.setIsFull(true);

        // The delay gives the new layout time to apply, since showVideoControler reads mParent's
        // bottom and width to place the full-screen bar.
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                showVideoControler();
            }
        }, 100);

        // Starts the orientation listener and the progress loop.
        onEnterFullListener();
    }

    /**
     * 退出全屏播放
     */
    public void exitFullVideo() {
        initVideoControler();

        if (isControlerShow()) {
            mVideoPopupWindow.dismiss();
        }
        //重新设置播放UI
        RelativeLayout.LayoutParams mediaParams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT,
                LayoutParams.MATCH_PARENT);
        // Restores the in-page geometry: mVideoParent is sized to mVideoRect and offset by its
        // left/top margins inside mParent.
        mediaParams.addRule(RelativeLayout.CENTER_IN_PARENT, -1);
        RelativeLayout.LayoutParams videoParentParams = new RelativeLayout.LayoutParams(mVideoRect.right - mVideoRect.left,
                mVideoRect.bottom - mVideoRect.top);
        videoParentParams.setMargins(mVideoRect.left, mVideoRect.top, 0, 0);
        mVideoParent.setLayoutParams(videoParentParams);

        mediaView.setLayoutParams(mediaParams);
        mVideoControler.setIsFull(false);

        // Returns to the reader's configured orientation, undoing any sensor orientation requested
        // while full screen.
        mActivity.setRequestedOrientation(ConfigMgr.getInstance().getReadConfig().mScreenDirection);

        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                showVideoControler();
            }
        }, 200);

        // Disables the orientation listener, resets the orientation state to 0 and stops the
        // progress loop.
        onExitFullListener();
    }

    /**
     * 播放指定地址的视频
     *
     * @param videoUrl
     */
    public void showVideo(final String videoUrl) {
        // Only URLs with a host are treated as network video; paths without a host skip the
        // prompt. When the network type is neither -1 nor 3 a confirmation dialog is shown: tag 11
        // continues into showVideoExt and any other tag stops playback.
        Uri uri = Uri.parse(videoUrl);
        if (!TextUtils.isEmpty(uri.getHost())) {
            uri = Uri.parse(Util.urlEncode(videoUrl));
            if (DeviceInfor.getNetType(mActivity) != -1
                    && DeviceInfor.getNetType(mActivity) != 3) {
                APP.showDialog_custom(APP.getString(R.string.play_tip),
                        APP.getString(R.string.video_network_not_wifi),
                        R.array.alert_btn_d, new IDefaultFooterListener() {

                            @Override
                            public void onEvent(int Tag, Object data) {
                                if (Tag == 11) {
                                    showVideoExt(videoUrl);
                                } else {
                                    stopVideo();
                                }
                            }
                        }, false, null);
                // Playback continues only from the dialog callback.
                return;
            }
        }
        showVideoExt(videoUrl);
    }

    private void showVideoExt(final String videoUrl) {
        Path.init(mActivity);
        Uri uri = Uri.parse(videoUrl);

        // The HttpServer singleton serves both kinds of source over a local HTTP address, so
        // MediaView always plays an HTTP URI.
        if (mHttpServer == null) {
            mHttpServer = HttpServer.getInstance();
        }
        // A host URL with network type -1 aborts with an error toast. Otherwise a VideoProvider is
        // created once and reused, querying DeviceInfor on each call, and the original URL is
        // URL-encoded into the path parameter of "/app".
        if (!TextUtils.isEmpty(uri.getHost())) {
            if (DeviceInfor.getNetType(mActivity) == -1) {
                APP.showToast(R.string.video_network_error);
                stopVideo();
                return;
            }
            if (mVideoProvider == null) {
                mVideoProvider = new VideoProvider(new INetWork() {

                    @Override
                    public int getNetWorkType() {
                        return DeviceInfor.getNetType(mActivity);
                    }
                });
            }
            HttpServer.getInstance().start(mVideoProvider, 0);
            uri = Uri.parse(HttpServer.getInstance().getHttpAddr() + "/app?path=" + Util.urlEncode(videoUrl));
        } else {
            // Local paths are read from the book's media stream, served under "/?path=" with the
            // path URL-encoded.
            mHttpServer.start(mBook.getMediaStream(), 0);
            uri = Uri.parse(mHttpServer.getHttpAddr() + "/?path=" + Util.urlEncode(videoUrl));
        }

        mIsLoading = false;

        // Audio focus is requested before any view is built; on refusal a toast is shown and
        // nothing is attached.
        int result = mAm.requestAudioFocus(mListener, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);
        if (result != AudioManager.AUDIOFOCUS_REQUEST_GRANTED) {
            APP.showToast(R.string.book_video_trun_off_other);
            return;
        }

        // Same in-page geometry as exitFullVideo uses.
        RelativeLayout.LayoutParams videoParentParams = new RelativeLayout.LayoutParams(mVideoRect.right - mVideoRect.left,
                mVideoRect.bottom - mVideoRect.top);
        videoParentParams.setMargins(mVideoRect.left, mVideoRect.top, 0, 0);

        RelativeLayout.LayoutParams mediaParams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT,
                LayoutParams.MATCH_PARENT);
        mediaParams.addRule(RelativeLayout.CENTER_IN_PARENT, -1);
        try {
            FrameLayout.LayoutParams parentParams = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT,
                    LayoutParams.MATCH_PARENT);

            // Puts the video surface above the window's other content with a transparent pixel
            // format.
            mediaView.setZOrderOnTop(true);
            mediaView.getHolder().setFormat(PixelFormat.TRANSPARENT);

            // Turns the duration into the seek bar maximum and a label. Example: 3725000 ms → 3725
            // s; minute = 62, hour = 1, second = 5, minute %= 60 → 2, so "01:02:05"; 95000 ms
            // gives "01:35". If the controller was never built, only the loading view is hidden
            // before starting.
            mediaView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {

                @SuppressLint("DefaultLocale")
                @Override
                public void onPrepared(MediaPlayer mp) {
                    if (mVideoControler != null) {
                        int time = mediaView.getDuration();
                        mVideoControler.videoSeekbar.setMax(time);
                        time /= 1000;
                        int hour;
                        int minute;
                        int second;
                        minute = time / 60;
                        hour = minute / 60;
                        second = time % 60;
                        minute %= 60;
                        if (hour == 0) {
                            mVideoControler.setDurationTime(String.format("%02d:%02d", minute, second));
                        } else {
                            mVideoControler.setDurationTime(String.format("%02d:%02d:%02d", hour, minute, second));
                        }
                        mVideoControler.videoPlayButton.setImageResource(R.drawable.book_video_controler_pause);
                    }
                    // mLoadingView is assigned further down in this same call on first show,
                    // before preparation can complete.
                    mLoadingView.setVisibility(View.GONE);
                    mIsLoading = false;
                    mp.start();
                }

            });
            mediaView.setVideoURI(uri);
            // Completion and error both end in stopVideo, which detaches the player and notifies
            // listeners.
            mediaView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

                @Override
                public void onCompletion(MediaPlayer mp) {
                    stopVideo();
                }

            });

            mediaView.setOnErrorListener(new MediaPlayer.OnErrorListener() {

                @Override
                public boolean onError(MediaPlayer mp, int what, int extra) {
                    mIsLoading = false;
                    stopVideo();
                    APP.showToast(APP.getString(R.string.book_video_failure));
                    return false;
                }
            });

            // Installs the touch, click and show/hide listeners on every call, replacing any
            // earlier ones.
            setListener();
            // The view tree is built only the first time, while mVideoParent is empty; later calls
            // reuse mediaView and the loading view and only reset the media layout.
            if (mVideoParent.getChildCount() == 0) {
                mVideoParent.addView(mediaView, mediaParams);

                RelativeLayout.LayoutParams loadingViewParams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT,
                        LayoutParams.MATCH_PARENT);
                loadingViewParams.addRule(RelativeLayout.CENTER_IN_PARENT, -1);
                mLoadingView = View.inflate(mActivity, R.layout.base_text_progress, null);
                int vdi = R.drawable.pop_list_shadow;
                if (ConfigMgr.getInstance().getGeneralConfig().isReadNightMode()) {
                    vdi = R.drawable.pop_list_shadow_neight;
                }
                mLoadingView.setBackgroundResource(vdi);
                MaterialProgressBar pro = mLoadingView.findViewById(R.id.alert_progressBar_id);
                pro.setProgressColor(Util.getNightColor(ThemeManager.getInstance().getColor(R.color.theme_color_font)));
                mLoadingView.setBackgroundColor(Color.BLACK);
                TextView tv = (TextView) mLoadingView.findViewById(R.id.alert_text_show_id);
                tv.setTextColor(Util.getNightColor(APP.getResources().getColor(R.color.color_common_window_background)));
                tv.setText(APP.getString(R.string.dealing_tip));
                mVideoParent.addView(mLoadingView, loadingViewParams);
                mLoadingView.setVisibility(View.VISIBLE);

                // While true, a tap on the video does not open the controller; onPrepared clears
                // it.
                mIsLoading = true;
                mParent.addView(mVideoParent, videoParentParams);
            } else {
                mediaView.setLayoutParams(mediaParams);
            }

            // Attaches mParent only when it has no parent, since adding a view that already has
            // one throws IllegalStateException.
            if (mParent.getParent() == null) {
                mBaseView.addView(mParent, parentParams);
            }

            mediaView.start();
            mediaView.requestFocus();

            if (mPlayListener != null) {
                mPlayListener.onPlayStart();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 停止播放,删除当前播放，并且删除全屏事件
     */
    public void stopVideo() {
        //删除播放的view，并且还原横竖屏事件
        if (mediaView != null && mediaView.isShown()) {
            mediaView.stopPlayback();
            mAm.abandonAudioFocus(mListener);
            if (mVideoPopupWindow != null && mVideoPopupWindow.isShowing()) {
                mVideoPopupWindow.dismiss();
            }

            //删除播放层
            mBaseView.removeView(mParent);
            if (mVideoControler != null) {
                // Clearing the full flag makes the next showVideoControler use small-mode
                // placement.
                mVideoControler.setIsFull(false);
            }

            onExitFullListener();

            if (mPlayListener != null) {
                mPlayListener.onPlayExit();
            }
            if (mDialogEventListener != null) {
                mDialogEventListener.onDismiss();
            }
        }
    }

    /** Told when the video goes away. */
    public void setListener(DialogEventListener listener) {
        // Holds a single listener; a later call replaces the earlier one.
        mDialogEventListener = listener;
    }

    /**
     * 暂停当前播放的视频，并显示控制栏
     */
    public void pauseVideo() {
        // Pauses only when actually playing but shows the controller in either case; called on
        // headset unplug and audio focus loss.
        if (mediaView != null && mediaView.isShown()) {
            if (mediaView.isPlaying()) {
                mediaView.pause();
                if (mPlayListener != null) {
                    mPlayListener.onPlayPause();
                }
            }
            showVideoControler();
        }
    }

    /**
     * Places the bar in one of two ways. Full screen: y = mParent bottom minus bar height, plus
     * the status bar height when the system bar is shown and not in bottom multi-window, minus the
     * decor view's bottom frame offset. Small mode: y = mVideoRect.bottom minus bar height, same
     * status bar rule; e.g. bottom 808, bar 90 → 718. Either way a new 5 s auto-hide is scheduled.
     */
    @SuppressLint("RtlHardcoded")
    public void showVideoControler() {
        try {
            if (mediaView != null && mediaView.isShown()) {
                initVideoControler();
                if (mVideoControler == null) {
                    return;
                }
                if (mVideoControler.getIsFull()) {
                    if (mediaView.isPlaying()) {
                        mVideoControler.videoPlayButton.setImageResource(R.drawable.book_video_controler_pause);
                    } else {
                        mVideoControler.videoPlayButton.setImageResource(R.drawable.book_video_controler_play);
                    }
                    int y = mParent.getBottom() - mVideoControllerHeight;
                    if (ConfigMgr.getInstance().getReadConfig().mEnableShowSysBar && !APP.isInMultiWindowBottom) {
                        y += Util.getStatusBarHeight();
                    }
                    //减去窗口底部的帧偏移
                    try {
                        View decorView = mActivity.getWindow().getDecorView();
                        // Reads the decor view's private mFrameOffsets field by reflection;
                        // failures are only logged and leave y unchanged.
                        Rect rect = (Rect) Util.getField(decorView, "mFrameOffsets");
                        if (mParent.getBottom() == decorView.getBottom() && rect != null) {
                            y -= rect.bottom;
                        }
                    } catch (Exception e) {
                        LOG.e(e);
                    }
                    mVideoPopupWindow.setWidth(mParent.getWidth());
                    mVideoPopupWindow.showAtLocation(mVideoParent, Gravity.NO_GRAVITY, 0, y);
                    // On odd-shaped screens the popup is inset by the status bar height on both
                    // sides, so width shrinks by twice that height.
                    int DiffScreenHeight = 0;
                    if (DiffShapeScreenUtil.mIsDiffScreen) {
                        DiffScreenHeight = Util.getStatusBarHeight();
                    }
                    mVideoPopupWindow.update(0 + DiffScreenHeight, y, mVideoParent.getWidth() - DiffScreenHeight * 2, mVideoPopupWindow.getHeight());
                } else {
                    if (mediaView.isPlaying()) {
                        mVideoControler.videoPlayButton.setImageResource(R.drawable.book_video_controler_pause);
                    } else {
                        mVideoControler.videoPlayButton.setImageResource(R.drawable.book_video_controler_play);
                    }
                    int y = mVideoRect.bottom - mVideoControllerHeight;
                    if (ConfigMgr.getInstance().getReadConfig().mEnableShowSysBar && !APP.isInMultiWindowBottom) {
                        y += Util.getStatusBarHeight();
                    }
                    mVideoPopupWindow.setWidth(mVideoRect.right - mVideoRect.left);
                    mVideoPopupWindow.showAtLocation(mVideoParent, Gravity.NO_GRAVITY, mVideoRect.left, y);
                }
                hideVideoControler(HIDE_TIME);
            }
        } catch (Throwable e) {
        }
    }

    /**
     * Any positive delay removes the pending hide and schedules a new one HIDE_TIME later; zero or
     * negative hides on the next handler turn.
     */
    public void hideVideoControler(int delay) {
        if (delay > 0) {
            mHandler.removeMessages(MSG_VIDEO_CONTROLER_HIDE);
            mHandler.sendEmptyMessageDelayed(MSG_VIDEO_CONTROLER_HIDE, HIDE_TIME);
        } else {
            mHandler.removeMessages(MSG_VIDEO_CONTROLER_HIDE);
            mHandler.sendEmptyMessage(MSG_VIDEO_CONTROLER_HIDE);
        }
    }

    public boolean isFull() {
        return (mVideoControler != null && mVideoControler.getIsFull());
    }

    /**
     * True while the video view is shown, including while paused; not an indication that playback
     * is running.
     */
    public boolean isPlay() {
        return (mediaView != null && mediaView.isShown());
    }

    /**
     * Reapplies full-screen layout after a display change, using the same aspect fit as
     * enterFullVideo, then reshows the popup for the new size. Does nothing outside full screen.
     */
    public void resetViewSize() {
        //重新设置播放UI
        if (mediaView != null && mediaView.isShown() && mVideoControler != null && mVideoControler.getIsFull()) {
            RelativeLayout.LayoutParams videoParentParam = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT,
                    LayoutParams.MATCH_PARENT);
            mVideoParent.setLayoutParams(videoParentParam);

            RelativeLayout.LayoutParams mediaParam = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
            mediaParam.addRule(RelativeLayout.CENTER_IN_PARENT, -1);
            mediaView.setLayoutParams(mediaParam);

            int videoWidth = mediaView.getVideoWidth();
            int videoHeight = mediaView.getVideoHeight();
            int width = mActivity.getWindowManager().getDefaultDisplay().getWidth();
            int height = mActivity.getWindowManager().getDefaultDisplay().getHeight();

            if (videoWidth > 0 && videoHeight > 0) {
                if (videoWidth * height  > width * videoHeight) {
                    height = width * videoHeight / videoWidth;
                } else if (videoWidth * height < width * videoHeight) {
                    width = height * videoWidth / videoHeight;
                }
            }

            mediaView.setVideoScale(width, height);
            mVideoPopupWindow.dismiss();
            showVideoControler();
        }
    }

    /**
     * Menu toggles the controller; back exits full screen first and stops playback on the next
     * press; volume keys are consumed only while the video is shown; search is always consumed.
     * Unhandled keys return false.
     */
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_MENU:
                if (isControlerShow()) {
                    hideVideoControler(0);
                } else {
                    showVideoControler();
                }
                return true;

            case KeyEvent.KEYCODE_BACK:
                if (isFull()) {
                    exitFullVideo();
                    return true;
                } else if (isPlay()) {
                    stopVideo();
                    return true;
                }
                break;

            case KeyEvent.KEYCODE_VOLUME_UP:
                if (isPlay()) {
                    AudioManager am = (AudioManager) mActivity
                            .getSystemService(Context.AUDIO_SERVICE);

                    am.adjustStreamVolume(AudioManager.STREAM_MUSIC,
                            AudioManager.ADJUST_RAISE, AudioManager.FLAG_SHOW_UI);
                    return true;
                }
                break;

            case KeyEvent.KEYCODE_VOLUME_DOWN:
                if (isPlay()) {
                    AudioManager am = (AudioManager) mActivity
                            .getSystemService(Context.AUDIO_SERVICE);

                    am.adjustStreamVolume(AudioManager.STREAM_MUSIC,
                            AudioManager.ADJUST_LOWER, AudioManager.FLAG_SHOW_UI);
                    return true;
                }
                break;

            case KeyEvent.KEYCODE_SEARCH:
                return true;

            default:
                break;
        }
        return false;
    }

    /**
     * Consumes every key release.
     */
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        return true;
    }

    public void setVideoPlayListener(Listener_VideoPaly listener) {
        mPlayListener = listener;
    }

    @SuppressLint("DefaultLocale")
    private void initVideoControler() {
        // 控制面板已存在，不再初始化
        if (mVideoControler == null) {
            if (mediaView != null && mediaView.isShown()) {
                mVideoControler = new IreaderVideoControler(mActivity);

                int time = mediaView.getDuration();
                mVideoControler.videoSeekbar.setMax(time);
                // Dragging removes pending hide and progress messages so the loop does not move
                // the thumb; release seeks, schedules a hide and restarts the progress loop.
                mVideoControler.videoSeekbar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                    public void onStopTrackingTouch(SeekBar seekBar) {
                        mediaView.seekTo(seekBar.getProgress());
                        mHandler.sendEmptyMessageDelayed(
                                MSG_VIDEO_CONTROLER_HIDE, HIDE_TIME);
                        mHandler.sendEmptyMessage(MSG_VIDEO_CONTROLER_PROGRESS_CHANGED);
                    }

                    public void onStartTrackingTouch(SeekBar seekBar) {
                        mHandler.removeMessages(MSG_VIDEO_CONTROLER_HIDE);
                        mHandler.removeMessages(MSG_VIDEO_CONTROLER_PROGRESS_CHANGED);
                    }

                    @Override
                    public void onProgressChanged(SeekBar seekBar, int progress,
                                                  boolean fromUser) {
                    }
                });
                // Returning false leaves touch handling to the seek bar itself.
                mVideoControler.videoSeekbar.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        return false;
                    }
                });

                time /= 1000;
                int hour;
                int minute;
                int second;
                minute = time / 60;
                hour = minute / 60;
                second = time % 60;
                minute %= 60;
                if (hour == 0) {
                    mVideoControler.setDurationTime(String.format("%02d:%02d", minute, second));
                } else {
                    mVideoControler.setDurationTime(String.format("%02d:%02d:%02d", hour, minute, second));
                }

                mVideoControler.setIsFull(false);

                // Pausing updates the icon here; resuming goes through resumeVideo, which requests
                // audio focus again.
                mVideoControler.videoPlayButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (mediaView.isPlaying()) {
                            mediaView.pause();
                            mVideoControler.videoPlayButton.setImageResource(R.drawable.book_video_controler_play);
                        } else {
                            resumeVideo();
                        }
                        hideVideoControler(HIDE_TIME);
                    }
                });

                mVideoControler.videoFixButton.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        if (mVideoControler.getIsFull()) {
                            exitFullVideo();
                        } else {
                            enterFullVideo();
                        }
                    }

                });

                //初始化为正确的状态
                if (mediaView.isPlaying()) {
                    mVideoControler.videoPlayButton.setImageResource(R.drawable.book_video_controler_pause);
                } else {
                    mVideoControler.videoPlayButton.setImageResource(R.drawable.book_video_controler_play);
                }

                // Width starts as the in-page width; showVideoControler sets the width again for
                // each mode before showing.
                mVideoPopupWindow = new PopupWindow(mVideoControler, mVideoRect.right - mVideoRect.left, WindowManager.LayoutParams.WRAP_CONTENT);
            }
        }
    }

    /**
     * 恢复播放
     */
    private void resumeVideo() {
        // Requires the view to be shown and audio focus granted; without focus a toast is shown
        // and playback stays paused.
        if (mediaView != null && mediaView.isShown()) {
            // 未获得音频焦点时不恢复播放
            int result = mAm.requestAudioFocus(mListener,
                    AudioManager.STREAM_MUSIC,
                    AudioManager.AUDIOFOCUS_GAIN);
            if (result != AudioManager.AUDIOFOCUS_REQUEST_GRANTED) {
                APP.showToast(R.string.book_video_trun_off_other);
                return;
            }
            mediaView.start();
            mVideoControler.videoPlayButton.setImageResource(R.drawable.book_video_controler_pause);
        }
    }

    /**
     * 退出全屏的监听
     */
    private final void onExitFullListener() {
        if (mOrientationListener != null) {
            mOrientationListener.disable();
        }

        mIsLandOrientation = 0;

        //删除播放进度更新
        mHandler.removeMessages(MSG_VIDEO_CONTROLER_PROGRESS_CHANGED);
    }

    /**
     * 进入全屏的监听
     */
    private final void onEnterFullListener() {
        if (mOrientationListener == null) {
            mOrientationListener = new OrientationEventListener(mActivity) {

                @Override
                public void onOrientationChanged(int rotation) {
                    if (mediaView != null && mediaView.isShown() && mVideoControler != null) {
                        // The sensor's unknown value -1 stays -1 after % 360 in Java, matches
                        // neither band and is ignored.
                        rotation %= 360;//0~360
                        if ((rotation >= 0 && rotation <= 45) || (rotation >= 315)
                                || (rotation >= 135 && rotation <= 225)) {//竖
                            if (mIsLandOrientation == 1 || mIsLandOrientation == -1) {
                                mIsLandOrientation = 0;
                                if (mVideoControler.getIsFull()) {
                                    if (mActivity instanceof Activity_BookBrowser_TXT) {
                                        ((Activity_BookBrowser_TXT) mActivity).setRequestedOrientationBySuper(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
                                    } else {
                                        mActivity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
                                    }
                                }
                            }
                        } else if (((rotation > 225 && rotation < 315)
                                || (rotation > 45 && rotation < 135))
                                && ((mIsLandOrientation == 0 || mIsLandOrientation == -1))) {//横
                            mIsLandOrientation = 1;
                            if (mVideoControler.getIsFull()) {
                                if (mActivity instanceof Activity_BookBrowser_TXT) {
                                    ((Activity_BookBrowser_TXT) mActivity).setRequestedOrientationBySuper(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
                                } else {
                                    mActivity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
                                }
                            }
                        }
                    }
                }
            };
        } else {
            // When the listener already exists and the last state was landscape, landscape is
            // requested at once, since the listener acts only on band changes.
            if (mIsLandOrientation == 1) {
                if (mediaView == null || !mediaView.isShown() || mVideoControler == null) {
                    return;
                }

                if (mVideoControler.getIsFull()) {
                    if (mActivity instanceof Activity_BookBrowser_TXT) {
                        ((Activity_BookBrowser_TXT) mActivity).setRequestedOrientationBySuper(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
                    } else {
                        mActivity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
                    }
                }
            }
        }

        // Enabled on every entry and disabled by onExitFullListener; the progress loop is started
        // here too.
        mOrientationListener.enable();
        //开始播放时间的监听
        mHandler.sendEmptyMessage(MSG_VIDEO_CONTROLER_PROGRESS_CHANGED);
    }

    /**
     * Wires gestures and lifecycle hooks. A pinch that ends more than 20 px wider than it started
     * enters full screen and one 20 px narrower exits. Example: start 300 px, lift at 340 enters,
     * at 270 exits, at 310 does nothing.
     */
    private void setListener() {
        mVideoParent.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                int action = event.getAction() & MotionEvent.ACTION_MASK;
                int ptCount = event.getPointerCount();

                switch (action) {
                    case MotionEvent.ACTION_POINTER_DOWN:
                        mOldDist = spacing(event);

                        if (mOldDist > 10f) {
                            mIsCanScale = true;
                        }
                        break;

                    case MotionEvent.ACTION_POINTER_UP:
                    case MotionEvent.ACTION_CANCEL:
                    case MotionEvent.ACTION_UP:
                        if (mIsCanScale) {
                            // On ACTION_POINTER_UP the pointer count still includes the lifting
                            // finger, so two means a two-finger pinch is ending.
                            if (ptCount == 2) {
                                if (spacing(event) > mOldDist + 20) {
                                    enterFullVideo();
                                } else if (spacing(event) < mOldDist - 20) {
                                    exitFullVideo();
                                }
                            }

                            mIsCanScale = false;
                        }
                        break;

                    default:
                        break;
                }
                // Returning false lets the view's own touch handling run, so the click listener
                // still fires.
                return false;
            }
        });
        // A tap hides a visible controller or shows a hidden one; taps are ignored while the
        // loading view is up.
        mVideoParent.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                initVideoControler();
                if (isControlerShow()) {
                    try {
                        if (mVideoPopupWindow != null && mVideoPopupWindow.isShowing()) {
                            mVideoPopupWindow.dismiss();
                        }
                    } catch (Throwable e) {
                    }
                } else if (mIsLoading) {
                } else {
                    showVideoControler();
                }

            }

        });

        // The headset receiver is registered with the app context each time the video is shown and
        // unregistered when hidden; an unplug, state 0, pauses playback. Hiding also stops the
        // full-screen listeners and restores the reader's orientation.
        mediaView.setVideoShowHideListener(new MediaView.VideoShowHideListener() {

            @Override
            public void onShow() {
                if (mHeadSetInOutReceiver == null) {
                    mHeadSetInOutReceiver = new BroadcastReceiver() {

                        @Override
                        public void onReceive(Context context, Intent intent) {
                            if (intent != null) {
                                String action = intent.getAction();
                                if (!TextUtils.isEmpty(action)
                                        && action.equals(Intent.ACTION_HEADSET_PLUG)) {
                                    if (!mIsFixHeadsetBroadcast) {
                                        mIsFixHeadsetBroadcast = true;
                                    } else {
                                        int state = intent.getIntExtra("state", -1);
                                        if (state == 0) {
                                            pauseVideo();
                                        }
                                    }
                                }
                            }
                        }
                    };
                }

                IntentFilter filter = new IntentFilter();
                filter.addAction(Intent.ACTION_HEADSET_PLUG);
                APP.getAppContext().registerReceiver(mHeadSetInOutReceiver, filter);
                mIsFixHeadsetBroadcast = false;
            }

            @Override
            public void onHide() {
                onExitFullListener();
                mActivity.setRequestedOrientation(ConfigMgr.getInstance().getReadConfig().mScreenDirection);
                APP.getAppContext().unregisterReceiver(mHeadSetInOutReceiver);
            }
        });
    }

    /**
     * 获取两指之间的距离
     */
    private float spacing(MotionEvent event) {
        float x = event.getX(0) - event.getX(1);
        float y = event.getY(0) - event.getY(1);
        return (float) Math.sqrt(x * x + y * y);
    }

    /**
     * 更新播放进度
     */
    @SuppressLint("DefaultLocale")
    private void updatePlayedTime() {
        int i = mediaView.getCurrentPosition();
        mVideoControler.setProgress(i);
        i /= 1000;
        int hour;
        int minute;
        int second;
        minute = i / 60;
        hour = minute / 60;
        second = i % 60;
        minute %= 60;
        if (hour == 0) {
            mVideoControler.setPlayedTime(String.format("%02d:%02d", minute, second));
        } else {
            mVideoControler.setPlayedTime(String.format("%02d:%02d:%02d", hour, minute, second));
        }
    }

    /**
     * The popup exists only after initVideoControler has run with the video shown.
     */
    private boolean isControlerShow() {
        return mVideoPopupWindow != null && mVideoPopupWindow.isShowing();
    }

    /**
     * Loss, permanent or transient, pauses playback. A duck saves the current music volume and
     * halves it while playing, e.g. 10 → 5; the next full gain restores 10 and clears the saved
     * value.
     */
    private class VideoOnAudioFocusChangeListener implements
            AudioManager.OnAudioFocusChangeListener {

        @Override
        public void onAudioFocusChange(int focusChange) {
            switch (focusChange) {
                case AudioManager.AUDIOFOCUS_LOSS:
                    // 永久失去焦点
                case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
                    pauseVideo();
                    break;
                case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK:
                    // 短暂失去焦点，可以继续播放，但是音量降低
                case AudioManager.AUDIOFOCUS_GAIN_TRANSIENT_MAY_DUCK:
                    if (mediaView.isPlaying()) {
                        mCurrentVolume = mAm.getStreamVolume(
                                AudioManager.STREAM_MUSIC);
                        mAm.setStreamVolume(AudioManager.STREAM_MUSIC,
                                mCurrentVolume / 2, 0);
                    }
                    break;
                case AudioManager.AUDIOFOCUS_GAIN:
                    // 获取到焦点
                    if (mCurrentVolume != -1) {
                        mAm.setStreamVolume(AudioManager.STREAM_MUSIC,
                                mCurrentVolume, 0);
                        mCurrentVolume = -1;
                    }
                    break;
            }
        }
    }
}

/*
 * Status moves from Stop to Play through start, between Play and Pause through pause, resume and
 * onUserTouch, and back to Stop through stop, exit or release. setStatus tells the status listener
 * only on a real change and only while notices are on. The plugin instance is made once and kept.
 * The stop timer runs on a main-looper handler, so its runnable runs on the main thread whatever
 * thread set it.
 */
package com.torbedor.iReader.read.Tts;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.torbedor.iReader.JNI.core;
import com.torbedor.iReader.JNI.ui.JNIMessageStrs;
import com.torbedor.iReader.Plug.Tts.ITts;
import com.torbedor.iReader.Plug.Tts.TTSStatus;
import com.torbedor.iReader.Platform.Collection.behavior.BID;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.IreaderApplication;
import com.torbedor.iReader.fileDownload.DownloadTask;
import com.torbedor.iReader.fileDownload.FileDownloadManager;
import com.torbedor.iReader.hotfix.Plug_Manifest;
import com.torbedor.iReader.plugin.PlatForm;
import com.torbedor.iReader.plugin.PluginContext;
import com.torbedor.iReader.plugin.PluginFactory;
import com.torbedor.iReader.plugin.PluginTTS;
import com.torbedor.iReader.plugin.SnapshotCallback;
import com.torbedor.iReader.read.Book.BookManager;
import com.torbedor.iReader.read.Config.ConfigMgr;
import com.torbedor.iReader.ui.view.widget.dialog.IDefaultFooterListener;
import com.torbedor.read.iReader.plugin.R;

/**
 * 朗读控制: 朗读由 plugin_tts 插件(主类实现 ITts)完成。插件未安装时开始朗读只提示下载插件。
 * 朗读当前页的文字; 插件念完 (ITts.MSG_DONE, 阅读页交给 next) 后翻到下一页接着念, 到书末停止。
 * 状态变化通过 TtsListener 告知阅读页, 定时结束时向当前 Handler 发送 90041。
 */
public class TtsController
{
	public static final String PLUGIN_ID = "plugin_tts";
	private static final int MSG_TIMEOUT = 90041;

	private Context mContext;
	private core mCore;
	private BookManager mBook;
	private TtsListener mStatusListener;
	private TtsListener mTtsListener;
	private TTSStatus mStatus = TTSStatus.Stop;
	private ITts mTts;
	private boolean mStatusNotify = true;
	private boolean mShowNotice = true;
	private int mMode;
	private int mSpeed;
	private String mVoice;
	/** 定时, 分钟; 0 为不定时 */
	private int mTimeout;
	private Handler mHandler = new Handler(Looper.getMainLooper());
	private Runnable mTimeoutRunnable = new Runnable()
	{
		@Override
		public void run()
		{
			// Cleared first so getTimeout reads 0 when the page handles the message; with no
			// current handler, reading stops here and the window stays open.
			mTimeout = 0;
			Handler h = APP.getCurrHandler();
			if (h != null)
			{
				h.sendEmptyMessage(MSG_TIMEOUT);
			}
			else
			{
				stop(BID.StopReason.notRecord, false);
			}
		}
	};

	public TtsController(Context context, core layoutCore, BookManager book)
	{
		mContext = context;
		mCore = layoutCore;
		mBook = book;
		mMode = ConfigMgr.getInstance().getReadConfig().mTTSMode;
		mSpeed = ConfigMgr.getInstance().getReadConfig().mTTSSpeed;
	}

	public void setLayoutCore(core layoutCore)
	{
		mCore = layoutCore;
	}

	public void setStatusListener(TtsListener listener)
	{
		mStatusListener = listener;
	}

	public void setTtsListener(TtsListener listener)
	{
		mTtsListener = listener;
		// Clearing the TTS listener also drops the status listener, so no callbacks reach a page
		// that is gone.
		if (listener == null)
		{
			mStatusListener = null;
		}
	}

	public void setStatusNotify(boolean notify)
	{
		mStatusNotify = notify;
	}

	public void setShowNotice(boolean show)
	{
		mShowNotice = show;
	}

	public boolean isInStatus(TTSStatus status)
	{
		return mStatus == status;
	}

	public boolean isPlaying()
	{
		return mStatus == TTSStatus.Play;
	}

	public boolean isStatus(TTSStatus status)
	{
		return mStatus == status;
	}

	public TTSStatus getStatus()
	{
		return mStatus;
	}

	/** 正在朗读或暂停中 */
	public boolean isSpeaking()
	{
		return mStatus != TTSStatus.Stop;
	}

	/**
	 * 引擎交给朗读的文字 (str1, str2) 与位置。引擎的替身不发这条消息: 朗读取当前页的文字 (speakPage)。
	 */
	public void onJNIMessage(JNIMessageStrs msg, int x, int y)
	{
	}

	public boolean isPluginInstalled()
	{
		// Checked on every start, so a plugin installed in the meantime is found.
		return new PluginTTS(PLUGIN_ID).isInstall(0, false);
	}

	/** 开始朗读当前页 */
	public void start()
	{
		// loadTts runs only when the plugin is installed; a load that fails also offers the
		// download.
		if (!isPluginInstalled() || loadTts() == null)
		{
			offerPlugin(APP.getString(R.string.plugin_install));
			return;
		}
		if (mStatusListener != null)
		{
			mStatusListener.onShowTtsWindow();
		}
		// Status is set before speaking so listeners see Play first.
		setStatus(TTSStatus.Play);
		speakPage();
	}

	/** 用插件的类加载器创建插件主类的实例 */
	private ITts loadTts()
	{
		// A failed load leaves mTts null, so the next start tries again.
		if (mTts != null)
		{
			return mTts;
		}
		Plug_Manifest meta = PluginFactory.createPlugin(PLUGIN_ID).getPluginMeta();
		if (meta == null || meta.mainClass.length() == 0)
		{
			return null;
		}
		try
		{
			PluginContext context = new PluginContext(IreaderApplication.getInstance());
			context.setmPluginName(PLUGIN_ID);
			Object tts = context.getClassLoader().loadClass(meta.mainClass).newInstance();
			if (tts instanceof ITts)
			{
				mTts = (ITts) tts;
				mTts.init(new PlatForm(PLUGIN_ID));
				// The speed chosen before the plugin loaded is applied now, since changeSpeed only
				// stored it.
				mTts.setSpeed(mSpeed);
			}
		}
		catch (Throwable e)
		{
			// Any Throwable, including class or linkage errors, is logged and leaves mTts null.
			e.printStackTrace();
		}
		return mTts;
	}

	/** 把当前页的文字交给插件 */
	private void speakPage()
	{
		if (mTts != null && mCore != null)
		{
			mTts.speak(mCore.getPositionContent());
		}
	}

	/** 旧版插件需重装 */
	public void promptReinstall()
	{
		offerPlugin(APP.getString(R.string.plugin_install));
	}

	/** 插件有新版本 */
	public void promptUpdate()
	{
		offerPlugin(APP.getString(R.string.plugin_install));
	}

	private void offerPlugin(String text)
	{
		// 下载地址未知时先向服务端查询, 用户确认时下载任务已备好
		SnapshotCallback.getInstance().getDownloadTask(PLUGIN_ID);
		APP.showDialog(text, new IDefaultFooterListener()
		{
			@Override
			public void onEvent(int type, Object param)
			{
				// Only footer event type 11 starts the download; other events are ignored here.
				if (type != 11)
				{
					return;
				}
				DownloadTask task = SnapshotCallback.getInstance().getDownloadTask(PLUGIN_ID);
				if (task != null)
				{
					FileDownloadManager.getInstance().changeStatus(task.getKey());
				}
			}
		}, null);
	}

	public void pause()
	{
		if (mStatus == TTSStatus.Play)
		{
			// Play is reached only after the plugin loaded, so mTts is set here.
			mTts.pause();
			setStatus(TTSStatus.Pause);
		}
	}

	public void resume()
	{
		if (mStatus == TTSStatus.Pause)
		{
			mTts.resume();
			setStatus(TTSStatus.Play);
		}
	}

	/** 读下一页; 已是最后一页时停止 */
	public void next()
	{
		if (mStatus == TTSStatus.Stop || mCore == null)
		{
			return;
		}
		// With no page left in this chapter and no next chapter, reading ends and the window
		// hides.
		if (!mCore.hasNextPageThisChap() && !mCore.hasNextChap())
		{
			stop(BID.StopReason.reachEnd, true);
			return;
		}
		// The chapter index is taken before the turn to tell whether the turn crossed into a new
		// chapter.
		int chapter = mCore.getChapIndexCur();
		mCore.onNextPage(0, 0);
		if (mStatusListener != null)
		{
			mStatusListener.onPageChanged();
			if (chapter != mCore.getChapIndexCur())
			{
				mStatusListener.onChapterChanged();
			}
		}
		// While paused, the page turns silently; restart speaks the new page.
		if (mStatus == TTSStatus.Play)
		{
			speakPage();
		}
	}

	public void restart(boolean fromPageStart)
	{
		if (mStatus == TTSStatus.Stop)
		{
			return;
		}
		// From Pause or Play, this hands the current page's text to the plugin again.
		setStatus(TTSStatus.Play);
		speakPage();
	}

	/** 停止朗读 */
	public void stopPlay()
	{
		if (mTts != null)
		{
			mTts.stop();
		}
		setStatus(TTSStatus.Stop);
	}

	public void stop()
	{
		stop(BID.StopReason.notRecord, true);
	}

	public void stop(BID.StopReason reason, boolean hideWindow)
	{
		// A second stop returns at once, so listeners hear of the stop only once.
		if (mStatus == TTSStatus.Stop)
		{
			return;
		}
		// The timer is cancelled before playback stops, so it cannot fire after the stop.
		cancelTimeout();
		stopPlay();
		if (hideWindow && mStatusListener != null)
		{
			mStatusListener.onHideTtsWindow();
		}
	}

	public void exit()
	{
		exit(BID.StopReason.notRecord, true);
	}

	public void exit(BID.StopReason reason, boolean hideWindow)
	{
		stop(reason, hideWindow);
		// Exit also clears the timer minutes, which stop leaves as they were.
		mTimeout = 0;
	}

	/** 用户触摸页面: 朗读中则暂停 */
	public void onUserTouch()
	{
		if (mStatus == TTSStatus.Play)
		{
			pause();
		}
	}

	public void changeMode(int mode)
	{
		mMode = mode;
		if (mStatusListener != null)
		{
			mStatusListener.onTtsModeChanged(mode);
		}
	}

	public void changeSpeed(int speed)
	{
		mSpeed = speed;
		if (mTts != null)
		{
			mTts.setSpeed(speed);
		}
	}

	public void changeVoice(String voice)
	{
		mVoice = voice;
	}

	public int getMode()
	{
		return mMode;
	}

	public int getSpeed()
	{
		return mSpeed;
	}

	public String getVoice()
	{
		return mVoice;
	}

	public int getTimeout()
	{
		return mTimeout;
	}

	/** 定时停止, minute 为 0 时取消定时 */
	public void setTimeout(int minute)
	{
		// Cancelling first keeps at most one timer pending.
		cancelTimeout();
		mTimeout = minute;
		if (minute > 0)
		{
			// The long multiply keeps large minute counts from overflowing; for example, 30
			// minutes posts after 1,800,000 ms.
			mHandler.postDelayed(mTimeoutRunnable, minute * 60000L);
		}
		if (mStatusListener != null)
		{
			mStatusListener.onTimeoutChanged(minute);
		}
	}

	private void cancelTimeout()
	{
		mHandler.removeCallbacks(mTimeoutRunnable);
	}

	/** 语音列表来自插件, 未安装时为空 */
	public String[] getLocalVoiceNames()
	{
		return new String[0];
	}

	public String[] getLocalVoiceIds()
	{
		return new String[0];
	}

	public String[] getOnlineVoiceNames()
	{
		return new String[0];
	}

	public String[] getOnlineVoiceIds()
	{
		return new String[0];
	}

	public String getLocalVoiceDefault()
	{
		return ConfigMgr.getInstance().getReadConfig().mTTSVoiceL;
	}

	public String getOnlineVoiceDefault()
	{
		return ConfigMgr.getInstance().getReadConfig().mTTSVoiceO;
	}

	public void release()
	{
		cancelTimeout();
		if (mTts != null)
		{
			mTts.stop();
		}
		// Status is set directly, so no listener hears of this stop.
		mStatus = TTSStatus.Stop;
	}

	public void destroy()
	{
		// Removes every pending callback of this handler, the timer included; with the core gone,
		// next and speakPage do nothing afterwards.
		mHandler.removeCallbacksAndMessages(null);
		mCore = null;
		mBook = null;
	}

	private void setStatus(TTSStatus status)
	{
		// No notice is sent when the status is unchanged.
		if (mStatus == status)
		{
			return;
		}
		mStatus = status;
		if (mStatusNotify && mStatusListener != null)
		{
			mStatusListener.onStatusChanged(status);
		}
	}
}

/*
 * Keeps one shared audio-play entry (request type, book id, bundle and a playing flag) in static
 * state and shows it on registered PlayTrendsView widgets. updateSubscribeAudioPlayEntry creates
 * the entry, stores the subscribe type and bundle, then refreshes. addView registers a view and
 * refreshes, and theme changes force a refresh through a listener attached when the entry is first
 * made. A refresh runs only on the main thread and, while the player is playing, only when its
 * request type matches the entry. It then shows each live view, sets its animation from the
 * playing flag and attaches one shared click listener that opens the player screen or a plugin
 * page.
 */
package com.torbedor.iReader.voice;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;

import com.vellelor.iReaderFree.R;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.plugin.dync.DyncEnterManager;
import com.torbedor.iReader.reject.VersionCode;
import com.torbedor.iReader.theme.listener.OnThemeChangedListener;
import com.torbedor.iReader.theme.loader.ThemeManager;
import com.torbedor.iReader.tools.STR;
import com.torbedor.iReader.tools.Util;
import com.torbedor.iReader.ui.activity.ClubPlayerActivity;
import com.torbedor.iReader.ui.view.widget.PlayTrendsView;
import com.torbedor.iReader.voice.media.VoicePlayController;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

public class AudioPlayEntryUtils {

	/**
	 * Mutable holder for the single entry. The click listener uses mType to choose between the
	 * subscribe bundle url and the player screen, and isPlaying decides whether the views animate.
	 */
	static class AudioPlayEntry {

		public static final int	TYPE_SUBSCRIBE	= 99;

		public int				mType;
		public int				mBookId;
		public Bundle			mBundle;
		public boolean			isPlaying;
	}

	private static AudioPlayEntry		sAudioPlayEntry;
	private static OnThemeChangedListener sOnThemeChangedListener;
	private static View.OnClickListener sOnClickListener;
	/**
	 * Weak references, so registering a view does not keep it from being garbage collected.
	 * addView keeps this list to at most one entry.
	 */
	private static List<WeakReference<PlayTrendsView>> sListView;

	public static void updateAudioPlayEntry(int type,int bookId){
	}

	/**
	 * Non-forcing refresh: the views change only when the stored flag or the player shows playing.
	 */
	public static void updateAudioPlayEntry() {
		updateAudioPlayEntry(false);
	}

	/**
	 * With refresh false, views are updated only when the stored flag or the player reports
	 * playing. With refresh true, they are always updated.
	 */
	private static void updateAudioPlayEntry(final boolean refresh) {
		// The entry exists only after updateSubscribeAudioPlayEntry has run, so refresh requests
		// made before that do nothing.
		if (sAudioPlayEntry == null) {
			return;
		}
		
		// View updates must happen on the main thread; calls from other threads are dropped, not
		// posted.
		if (!isInMainThread()) {
			return;
		}
		
		// While the player is busy with a different request type, the views are left as they are.
		if(VoicePlayController.getInstance().isPlaying()){
			if(sAudioPlayEntry.mType != VoicePlayController.getInstance().getReqType()){
				return;
			}
		}
		
		// Example: with the stored flag false, the player idle and refresh false, this returns. If
		// the stored flag was still true, the views update so the animation can be stopped.
		if(!sAudioPlayEntry.isPlaying && !VoicePlayController.getInstance().isPlaying()){
			if(!refresh){
				return;
			}
		}

		// The flag is read from the player, not from the caller, so initView sees the current
		// state.
		sAudioPlayEntry.isPlaying = VoicePlayController.getInstance().isPlaying();

		initView();

	}

	/**
	 * The boolean is passed on as the refresh flag, while the stored playing state still comes
	 * from the player. Creating the entry here also attaches the theme listener on first use.
	 */
	@VersionCode(720)
	public static void updateSubscribeAudioPlayEntry(boolean isPlaying,Bundle bundle){
		initAudioPlayEntry();
		sAudioPlayEntry.mType = AudioPlayEntry.TYPE_SUBSCRIBE;
		sAudioPlayEntry.mBundle = bundle;
		updateAudioPlayEntry(isPlaying);
	}

	/**
	 * Compares each referent by identity, so cleared references never match.
	 */
	private static boolean containsKey(PlayTrendsView view) {
		for (WeakReference<PlayTrendsView> viewItem : sListView) {
			if (viewItem != null && viewItem.get() == view) {
				return true;
			}
		}
		return false;
	}

	public static void addView(PlayTrendsView view) {
	    if(view == null){
            return;
        }

	    if(sListView == null){
            sListView = Collections.synchronizedList(new ArrayList<WeakReference<PlayTrendsView>>());
        }

        // Only one view is tracked. Once the list holds any entry, further views are ignored until
        // removeView takes that entry out, even if its reference has been cleared.
        if(sListView.size() >= 1){
            return;
        }

        if(!containsKey((view))){
            WeakReference<PlayTrendsView> viewItem = new WeakReference<PlayTrendsView>(view);
            sListView.add(viewItem);
        }

		// Refreshes right away so the new view shows the current state and gets the click
		// listener.
		updateAudioPlayEntry();
    }

	public static void removeView(final PlayTrendsView view) {
	    if(sListView == null || view == null){
	    	return;
		}

		// The explicit iterator allows removal during the loop, and only the first matching entry
		// is removed.
		for (Iterator<WeakReference<PlayTrendsView>> itr = sListView.iterator(); itr.hasNext(); ) {
			WeakReference<PlayTrendsView> viewItem = itr.next();
			if (viewItem != null && viewItem.get() == view) {
				itr.remove();
				break;
			}
		}
	}

	/**
	 * While a fragment transition runs, all animations stop. Afterwards they restart only if the
	 * entry was last seen playing.
	 */
	public static void fixViewAnim(boolean isFragmentAnimating){
        if(sListView == null || sAudioPlayEntry == null){
            return;
        }
		if(isFragmentAnimating){
            for (WeakReference<PlayTrendsView> view : sListView) {
				if(view.get() != null){
                    view.get().endAnim();
                }
            }
		}else if(sAudioPlayEntry.isPlaying){
            for (WeakReference<PlayTrendsView> view : sListView) {
				if(view.get() != null){
                    view.get().startAnim();
                }
            }
		}
	}

	private static void initView() {
		if(sListView == null){
			return;
		}

		if(sListView.size() < 1){
            return;
        }

        // Cleared references are skipped, not pruned from the list.
        for (WeakReference<PlayTrendsView> view : sListView) {
            if(view.get() == null){
                continue;
            }
            
            if (sAudioPlayEntry == null) {
				view.get().setVisibility(View.GONE);
			} else {
			    view.get().setVisible();
				view.get().updateThemeColor();

				if (sAudioPlayEntry.isPlaying) {
					view.get().startAnim();
				} else {
					view.get().endAnim();
				}

				// All views share the same listener instance.
				view.get().setOnClickListener(getOnClickListener());
			}
        }
	}

	private static View.OnClickListener getOnClickListener() {
		if (sOnClickListener == null) {
			sOnClickListener = new View.OnClickListener() {
				@Override
				public void onClick(final View v) {
					// Repeated fast taps are ignored.
					if (Util.inQuickClick()) {
						return;
					}

					// The view's own event listener is notified before navigation, even when no
					// activity is found afterwards.
					if (v instanceof PlayTrendsView) {
						final PlayTrendsView.IEventListener listener = ((PlayTrendsView)v).getEventListener();
						if (listener != null) {
							listener.onClick();
						}
					}

					// The app's current activity is preferred, and the view's context is the
					// fallback.
					Activity activity = null;
					if (APP.getCurrActivity() != null) {
						activity = APP.getCurrActivity();
					} else if (v.getContext() instanceof Activity) {
						activity = (Activity) v.getContext();
					}
					if (activity == null) {
						return;
					}

					// sAudioPlayEntry is non-null here: the listener is attached only in
					// initView's non-null branch, and nothing in this class clears the entry.
					if (AudioPlayEntry.TYPE_SUBSCRIBE == sAudioPlayEntry.mType) { // 订阅
						// For subscribe entries, a view carrying the jump tag does nothing.
						// Otherwise the bundle's url, if present and non-empty, is opened with the
						// bundle.
						if (v.getTag(R.id.playentryview_jump_activity) == null) {
							if (sAudioPlayEntry.mBundle != null) {
								String strUrl = sAudioPlayEntry.mBundle.getString("url");
								if (!STR.isEmptyNull(strUrl)) {
									DyncEnterManager.startActivityOrFragment(activity, strUrl, sAudioPlayEntry.mBundle);
								}
							}
						}
					} else {
						// For other types, a jump tag opens ClubPlayerActivity with the type and
						// book id. Without the tag, the ClubPlayerFragment page of the bookstore
						// plugin opens with the same values.
						if (v.getTag(R.id.playentryview_jump_activity) != null) {
							Intent intent = new Intent(activity, ClubPlayerActivity.class);
							intent.putExtra(Constants.DATA_REQTYPE, sAudioPlayEntry.mType);
							intent.putExtra(Constants.DATA_ALBUM_ID, sAudioPlayEntry.mBookId);
							activity.startActivityForResult(intent, 8452);
							Util.overridePendingTransition(APP.getCurrActivity(), R.anim.push_bottom_in, 0);
						} else {
							Bundle bundle = new Bundle();
							bundle.putInt(Constants.DATA_ALBUM_ID, sAudioPlayEntry.mBookId);
							bundle.putInt(Constants.DATA_REQTYPE, sAudioPlayEntry.mType);
							bundle.putInt("plugin_version", 0);
							String pluginId = DyncEnterManager.makePluginUrl("pluginweb_pub_bookstore");
							DyncEnterManager.startActivityOrFragment(activity, pluginId + "/ClubPlayerFragment", bundle);
						}
					}


				}
			};
		}

		return sOnClickListener;
	}

	/**
	 * The theme listener is created and attached once, together with the entry, so every theme
	 * change forces a refresh.
	 */
	private static void initAudioPlayEntry() {
		if (sAudioPlayEntry == null) {
			sAudioPlayEntry = new AudioPlayEntry();

			if (sOnThemeChangedListener == null) {
				sOnThemeChangedListener = new OnThemeChangedListener() {

					@Override
					public void onThemeChanged(boolean refreshAll) {
						updateAudioPlayEntry(true);
					}
				};
			}
			ThemeManager.getInstance().attach(sOnThemeChangedListener);
		}
	}

	/**
	 * True when the calling thread's looper is the main looper; a thread without a looper gets
	 * null and so false.
	 */
	private static boolean isInMainThread() {
		return Looper.getMainLooper() == Looper.myLooper();
	}
}

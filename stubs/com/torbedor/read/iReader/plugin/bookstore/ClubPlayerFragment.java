/*
 * Stand-in for the audio book player page (ClubPlayerFragment) of the bookstore plugin
 * pluginweb_pub_bookstore (outside code, downloaded by the app), which the store's
 * startVoicePlayer command (PlayAudioTask), the player screen (ClubPlayerActivity: the play
 * notification, the jump from a related book), the play entry and the /voiceplayer link open.
 * A plain page: the album's name, the chapter, a play/pause button and the progress. It works
 * through the app's own code: the album and its chapters come through the album's Processor, the
 * chapter's play right through its fee (ClubFeeHelper; a chapter to be bought goes to the app's
 * fee handling) and is kept with the album downloader; play and pause are VoiceService commands;
 * the page follows VoicePlayController. Arguments: albumId (or id, a link's query), audioId
 * (none: the album's chapter that is loaded, else its first), reqType, isPlay (plays at once).
 */
package com.torbedor.read.iReader.plugin.bookstore;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.torbedor.iReader.core.download.logic.DownloaderManager;
import com.torbedor.iReader.core.download.logic.ProcesserFactory;
import com.torbedor.iReader.core.download.logic.Processor;
import com.torbedor.iReader.plugin.PluginRely;
import com.torbedor.iReader.service.VoiceService;
import com.torbedor.iReader.ui.fragment.base.BaseFragment;
import com.torbedor.iReader.voice.base.VoiceActionCallback;
import com.torbedor.iReader.voice.entity.AlbumAssetBean;
import com.torbedor.iReader.voice.entity.ChapterBean;
import com.torbedor.iReader.voice.fee.FeeResponse;
import com.torbedor.iReader.voice.media.PlayerState;
import com.torbedor.iReader.voice.media.VoicePlayController;
import com.torbedor.iReader.voice.media.VoicePlayListener;
import com.torbedor.net.HttpChannel;
import com.torbedor.read.iReader.plugin.R;

import java.util.List;
import java.util.Locale;

public class ClubPlayerFragment extends BaseFragment implements VoicePlayListener {

    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private TextView mTitle;
    private TextView mChapterName;
    private Button mPlay;
    private ProgressBar mProgress;
    private TextView mTime;
    private int mAlbumId;
    private int mReqType;
    private Processor mProcessor;
    private List<ChapterBean> mChapters;
    private ChapterBean mChapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Bundle args = getArguments() == null ? new Bundle() : getArguments();
        LinearLayout page = PageColumn.create(inflater.getContext());
        mTitle = text(page, 20);
        mChapterName = text(page, 16);
        mProgress = new ProgressBar(inflater.getContext(), null, android.R.attr.progressBarStyleHorizontal);
        mProgress.setMax(100);
        page.addView(mProgress);
        mTime = text(page, 14);
        mPlay = new Button(inflater.getContext());
        mPlay.setText(R.string.audio_play);
        mPlay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (VoicePlayController.getInstance().isPlaying()) {
                    command(VoiceService.ACTION_PAUSE, null);
                } else if (mChapter != null) {
                    play();
                }
            }
        });
        page.addView(mPlay);

        VoicePlayController controller = VoicePlayController.getInstance();
        mAlbumId = args.getInt("albumId", args.getInt("id"));
        mReqType = args.getInt("reqType", ProcesserFactory.TYPE_VOICE);
        if (mAlbumId <= 0 && controller.getCurrentChapter() != null) {
            mAlbumId = controller.getCurrentChapter().mBookId;
            mReqType = controller.getCurrentChapter().mType;
        }
        show(controller.getChapter(mAlbumId));
        controller.addListener(this);
        mProcessor = ProcesserFactory.createProcesser(mReqType, mAlbumId);
        if (mAlbumId > 0 && mProcessor != null) {
            load(args.getInt("audioId"), args.getBoolean("isPlay"));
        }
        return page;
    }

    private TextView text(LinearLayout page, int size) {
        TextView text = new TextView(page.getContext());
        text.setTextColor(Color.BLACK);
        text.setTextSize(size);
        page.addView(text);
        return text;
    }

    /** The album's name and chapters; then the chapter audioId (or the one loaded, or the first). */
    private void load(final int audioId, final boolean isPlay) {
        mProcessor.loadBookInfo(audioId, new PluginRely.OnLoadBookInfoListener() {
            @Override
            public void onFinish(int downloadType, int reqType, final String json) {
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        mTitle.setText(JSON.parseObject(json).getString("name"));
                    }
                });
            }

            @Override
            public void onError(Exception e) {
            }
        });
        mProcessor.loadChapterList(HttpChannel.CacheMode.NET_ONLY.ordinal(), new PluginRely.OnChapterLoadListener() {
            @Override
            public void onFinish(int downloadType, int reqType, String json, final List beanList) {
                mHandler.post(new Runnable() {
                    @Override
                    @SuppressWarnings("unchecked")
                    public void run() {
                        mChapters = beanList;
                        int wanted = audioId > 0 ? audioId : mChapter != null ? mChapter.mChapterId : 0;
                        ChapterBean chosen = mChapters.isEmpty() ? null : mChapters.get(0);
                        for (ChapterBean chapter : mChapters) {
                            if (chapter.mChapterId == wanted) {
                                chosen = chapter;
                            }
                        }
                        // the chapter that is loaded keeps its progress
                        show(mChapter != null && chosen != null && mChapter.mChapterId == chosen.mChapterId ? mChapter : chosen);
                        if (isPlay && mChapter != null) {
                            play();
                        }
                    }
                });
            }

            @Override
            public void onError(Exception e) {
            }
        });
    }

    private void show(ChapterBean chapter) {
        if (chapter == null) {
            return;
        }
        mChapter = chapter;
        mChapterName.setText(chapter.mChapterName);
        ChapterBean current = VoicePlayController.getInstance().getCurrentChapter();
        boolean playing = VoicePlayController.getInstance().isPlaying() && current != null
                && current.mBookId == chapter.mBookId && current.mChapterId == chapter.mChapterId;
        mPlay.setText(playing ? R.string.audio_pause : R.string.audio_play);
        mProgress.setProgress((int) (chapter.percent * 100));
        mTime.setText(time(chapter.mPosition) + " / " + time(chapter.mDuration));
    }

    private static String time(int seconds) {
        return String.format(Locale.US, "%02d:%02d", seconds / 60, seconds % 60);
    }

    /** Plays the chapter shown: the one loaded resumes; another gets its play right first. */
    private void play() {
        final ChapterBean chapter = mChapter;
        ChapterBean loaded = VoicePlayController.getInstance().getChapter(mAlbumId);
        if (loaded != null && loaded.mChapterId == chapter.mChapterId) {
            command(VoiceService.ACTION_PLAY, loaded);
            return;
        }
        mProcessor.fee(false, chapter.mChapterId, "ClubPlayerFragment", 0, new VoiceActionCallback<FeeResponse>() {
            @Override
            public void onActionSuccess(FeeResponse data) {
                AlbumAssetBean asset = new AlbumAssetBean();
                asset.mAlbumId = mAlbumId;
                asset.mAudioId = chapter.mChapterId;
                asset.mToken = data.mToken;
                asset.mTokenType = data.mTokenType;
                asset.mQuality = data.mQuality;
                asset.mUrl = data.mDownloadUrl;
                DownloaderManager.getInstance().getAlbumDownloader(mReqType).saveAsset(asset);
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (mChapters != null) {
                            VoicePlayController.getInstance().setChapterList(mChapters);
                        }
                        command(VoiceService.ACTION_PLAY, chapter);
                    }
                });
            }

            @Override
            public void onActionFailed(final FeeResponse data) {
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        mTime.setText(data.mError == null ? "" : data.mError.getMessage());
                    }
                });
            }

            @Override
            public void onActionCancel(FeeResponse data) {
            }
        });
    }

    private void command(String action, ChapterBean task) {
        if (getActivity() == null) {
            return;
        }
        Intent intent = new Intent(getActivity(), VoiceService.class).setAction(action);
        if (task != null) {
            intent.putExtra("task", task);
        }
        getActivity().startService(intent);
    }

    @Override
    public void onDestroyView() {
        VoicePlayController.getInstance().removeListener(this);
        super.onDestroyView();
    }

    private boolean isMine(ChapterBean chapter) {
        return chapter != null && chapter.mBookId == mAlbumId;
    }

    @Override
    public void loadPlayTaskerFinish(ChapterBean chapter, String path) {
        if (isMine(chapter)) {
            show(chapter);
        }
    }

    @Override
    public void onMediaParepared(ChapterBean chapter, int duration) {
        if (isMine(chapter)) {
            show(chapter);
        }
    }

    @Override
    public void onPlayPositionChanged(ChapterBean chapter, int percent) {
        if (isMine(chapter)) {
            show(chapter);
        }
    }

    @Override
    public void onPlayerStateChanged(ChapterBean chapter, String extra, int playState) {
        if (isMine(chapter)) {
            show(chapter);
            mPlay.setText(playState == PlayerState.STATE_PLAYING ? R.string.audio_pause : R.string.audio_play);
        }
    }

    @Override
    public void onMediaError(int bookId, int chapterId, Exception e) {
        if (bookId == mAlbumId) {
            mTime.setText(e.getMessage());
        }
    }

    @Override
    public void cancel(int bookId, int chapterId) {
    }

    @Override
    public int getWeight() {
        return 1;
    }

    @Override
    public void setWeight(int weight) {
    }

    @Override
    public void loadFeeTasker(ChapterBean chapter) {
    }

    @Override
    public void loadFeeTaskerFinish(ChapterBean chapter) {
    }

    @Override
    public void loadPlayTasker(int bookId, int chapterId) {
    }

    @Override
    public void onBufferingProgressChanged(ChapterBean chapter, int progress) {
    }

    @Override
    public void onCompletion(ChapterBean chapter) {
    }
}

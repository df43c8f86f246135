/*
 * Builds a side panel with a title, a tab strip and a pager of views the caller supplies, sized to
 * a share of the parent width and coloured from values set before building. Callers set the book
 * name, colours, tab string ids and pager views first, because build(id) reads them once to fill
 * the title, tabs, adapter and background. The selected tab is kept in a static field, so a new
 * panel reopens on the last tab, and each page change rebuilds the bottom action bar. For book
 * items of type 24, build also attaches a download progress listener. Its callbacks run on the UI
 * thread and update the bottom bar text and an optional progress callback.
 */
package com.torbedor.iReader.ui.window;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.vellelor.iReaderFree.R;
import com.torbedor.iReader.JNI.core;
import com.torbedor.iReader.View.box.IreaderViewPager;
import com.torbedor.iReader.View.box.ZYTabView;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.cache.VolleyLoader;
import com.torbedor.iReader.core.serializedEpub.task.ChapPackDownloadTask;
import com.torbedor.iReader.core.serializedEpub.task.ReadOrderTaskDispatcher;
import com.torbedor.iReader.read.Book.BookManager;
import com.torbedor.iReader.read.Book.BookItem;
import com.torbedor.iReader.read.Config.ConfigMgr;
import com.torbedor.iReader.read.ui.chap.ListenerBookChapNote;
import com.torbedor.iReader.tools.DiffShapeScreenUtil;
import com.torbedor.iReader.tools.STR;
import com.torbedor.iReader.tools.Util;

import java.util.List;

public class WindowUIChapList extends AbsGestureWindow {

	/**
	 * Panel width as a fraction of parent width: a 1080 px portrait parent gives (int)(1080 *
	 * 0.8875) = 958 px; landscape uses 0.618.
	 */
	private static final float PORTRAIT_PERSENT = 0.8875f;
	private static final float LAND_PERSENT = 0.618f;
	public static int CHAPTER_INDEX = 2;
	/**
	 * Static, so the tab chosen in one panel survives into the next instance; it starts on
	 * CHAPTER_INDEX (2).
	 */
	public static int gTabIndex = CHAPTER_INDEX;
	public static int gMarkLastIndex = 0;
	public static int gMarkLastOffset = 0;
	public static int gNotesLastIndex = 0;
	public static int gNotesLastOffset = 0;
	private List<View> mPagerViews;
	private ZYTabView mTab;
	private IreaderViewPager mViewPager;
	private PagerAdapter mAdapterPager;
	private ViewGroup mGroup;
	private String mBookName;
	private TextView mTitleView;
	public int mFontColor;
	public int mBGColor;
	public String mBGPath;
	private int[] mTabStringID;
	/**
	 * Current pager page; initBottom and the progress callback branch on it (0, 1 or 2).
	 */
	private int mPageSelected = 0;
	private ListenerBookChapNote mChapNoteListener;// 监视底部点击状况事件
	private InvalidateChapCacheProgress mChapCacheProgress;
	private BookManager mBook;
	public LinearLayout mBottomLayout;
	/**
	 * Zero or negative values make build fall back to the display metrics.
	 */
	private int mParentWidth, mParentHeight;

	/**
	 * The two attribute constructors below leave mBook and the parent size unset.
	 */
	public WindowUIChapList(Context context, BookManager book, int parentWidth,
			int parentHeight) {
		super(context);
		mBook = book;
		mParentWidth = parentWidth;
		mParentHeight = parentHeight;
	}

	public WindowUIChapList(Context context, AttributeSet paramAttributeSet, int paramInt) {
		super(context, paramAttributeSet, paramInt);
	}

	public WindowUIChapList(Context context, AttributeSet paramAttributeSet) {
		super(context, paramAttributeSet);
	}

	@Override
	public void build(int id) {
		super.build(id);
		disableFocus();
        enableAnimation(); // 添加popwindow的打开动画
		ViewGroup view = (ViewGroup) mInflater.inflate(R.layout.pop_read_chap_list2,
				null);

		// Only the first entry of the padding array is applied, as left padding.
		view.setPadding(DiffShapeScreenUtil.getPaddingArray()[0], 0, 0, 0);

		mGroup = (ViewGroup) view.findViewById(R.id.chap_list_group);
		mTitleView = (TextView) view.findViewById(R.id.chap_list_title);

		if (DiffShapeScreenUtil.isNeedTopPadding()) {
            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) mTitleView.getLayoutParams();
            // Adds to the margin already set by the layout, not replacing it.
            layoutParams.topMargin += DiffShapeScreenUtil.mDefaultPadding;
        }

		if (ConfigMgr.getInstance().getReadConfig().mLanguage) {
			mBookName = core.convertStrFanJian(mBookName, 1);
		}
		mTitleView.setText(mBookName);
		mTitleView.setTextColor(mFontColor);
		mViewPager = (IreaderViewPager) view.findViewById(R.id.chapViewPager);
		mBottomLayout = (LinearLayout) view.findViewById(R.id.exportNotes);
		mAdapterPager = new CPPagerAdapter();
		mViewPager.setAdapter(mAdapterPager);
		// The page listener is attached later, so this initial selection fires no onPageSelected;
		// mPageSelected is therefore set by hand.
		mViewPager.setCurrentItem(gTabIndex);
		mPageSelected = gTabIndex;
		mTab = (ZYTabView) view.findViewById(R.id.aliquot_ex);
		mTab.setTabTextSize(16);
		mTab.setUnSelectedTabColor(mFontColor);
		mTab.buildTab(mTabStringID);
		// Divider colour keeps the font RGB and scales its alpha to 10%: 0xFF333333 gives alpha
		// 255, then (int)25.5 = 25, so 0x19333333. The unsigned shift keeps the alpha
		// non-negative.
		int alpha = mFontColor >>> 24;
		int nowAlpha = (int) ((float) alpha * 0.1f);
		int divColor = (nowAlpha << 24) + (mFontColor & 0x00FFFFFF);
		mTab.setDivColor(divColor);
		view.findViewById(R.id.chap_list_div).setBackgroundColor(divColor);
		mTab.setIndexSelected(gTabIndex);
		mTab.setOnTabClickedListener(new ZYTabView.OnHeadTabClickedListener() {

			@Override
			public void onTabClicked(int index, View view) {
				// The click only moves the pager; the page listener then updates the tab, the
				// static index and the bottom bar.
				mViewPager.setCurrentItem(index);
			}
		});
		initBG();

		mViewPager.setOnPageChangeListener(mOnPageChangeListener);
		int width = mParentWidth > 0 ? mParentWidth : getResources()
				.getDisplayMetrics().widthPixels;
		int height = mParentHeight > 0 ? mParentHeight : getResources()
				.getDisplayMetrics().heightPixels;
		float persent = PORTRAIT_PERSENT;
		// Wider than tall counts as landscape and uses the narrower fraction.
		if (width > height) {
			persent = LAND_PERSENT;
		}

		// -1 is MATCH_PARENT, so the panel takes the full height.
		addRoot(view, new LinearLayout.LayoutParams((int) (width * persent), -1));
		invalidateChapDownloadProgress();
		initBottom();
	}

	/**
	 * Must be called before build, since buildTab reads this array there.
	 */
	public void intTab(int[] stringID) {
		mTabStringID = stringID;
	}

	/**
	 * Needs build to have run first, because mBottomLayout is assigned in build.
	 */
	public void setOnBottomClickListener(ListenerBookChapNote l,
			InvalidateChapCacheProgress chapCacheProgress) {
		mChapNoteListener = l;
		mChapCacheProgress = chapCacheProgress;
		mBottomLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (mChapNoteListener != null) {
					// The tag is set by initBottom: 2 on page 1 and 0 on page 2. The switch turns
					// 0 into 1 and keeps 1 and 2, so the export action reports 2 and the chapter
					// action reports 1.
					int index = (Integer) v.getTag();
					switch (index) {
					case 0:
						index = 1;
						break;
					case 1:
						break;
					case 2:
						index = 2;
						break;
					}
					mChapNoteListener.onBookChapNote(index);
				}
			}
		});
	}

	class CPPagerAdapter extends PagerAdapter {
		@Override
		public int getCount() {
			// With no views set, the pager shows no pages.
			return mPagerViews == null ? 0 : mPagerViews.size();
		}

		@Override
		public boolean isViewFromObject(View arg0, Object arg1) {
			// instantiateItem returns the page view itself, so identity is the key.
			return arg0 == arg1;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView(mPagerViews.get(position));
		}

		@Override
		public int getItemPosition(Object object) {
			return super.getItemPosition(object);
		}

		@Override
		public CharSequence getPageTitle(int position) {
			return "".toString();
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			final View view = mPagerViews.get(position);
			if (view == null) {
				return null;
			}
			// A view may have only one parent; adding it while still attached elsewhere makes
			// addView throw IllegalStateException.
			if (view.getParent() != null) {
				((ViewGroup) view.getParent()).removeView(view);
			}
			container.addView(view);
			return view;
		}
	}

	public void setPagers(List<View> pagers) {
		// Only the reference is stored; call notifyDataSetChanged after changing the list.
		mPagerViews = pagers;
	}

	public void notifyDataSetChanged() {
		if (mAdapterPager != null) {
			mAdapterPager.notifyDataSetChanged();
		}
		// The bottom bar is refreshed as well, since its contents depend on the book state.
		initBottom();
	}

	private ViewPager.OnPageChangeListener mOnPageChangeListener = new ViewPager.OnPageChangeListener() {
		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {
			// Moves the tab indicator in step with the pager's scroll offset.
			mTab.updateSelectDive(arg0, arg1);
		}

		@Override
		public void onPageSelected(int arg0) {
			// Stored statically so the next panel opens on this page.
			gTabIndex = arg0;
			mTab.setIndexSelected(arg0);
			mPageSelected = arg0;
			initBottom();
		}

		@Override
		public void onPageScrollStateChanged(int arg0) {

		}
	};

	/**
	 * Must precede build: build, initBG and initBottom read these values.
	 */
	public void initShowInfor(int backgroundColor, int fontColor, String bgpath) {
		mBGColor = backgroundColor;
		mFontColor = fontColor;
		mBGPath = bgpath;
	}

	public void setBookName(String bookName) {
		mBookName = bookName;
	}

	@Override
	protected boolean contains(float x, float y) {
		// Every touch point counts as inside the window.
		return true;
	}

	private void initBG() {
		try {
			// With no path, a flat colour is used; with a path but no loaded bitmap, the
			// background is left unchanged.
			if (TextUtils.isEmpty(mBGPath)) {
				mGroup.setBackgroundColor(mBGColor);
				return;
			}
			Bitmap bgBitmap_thumb = VolleyLoader.getInstance().get(
					APP.getAppContext(), mBGPath);
			if (null == bgBitmap_thumb) {
				return;
			}
			DisplayMetrics dm = getResources().getDisplayMetrics();
			Bitmap bgBitmap = Bitmap.createBitmap(dm.widthPixels,
					dm.heightPixels, Bitmap.Config.ARGB_8888);
			Canvas canvas = new Canvas(bgBitmap);
			BitmapDrawable mBgDrawable = new BitmapDrawable(bgBitmap_thumb);
			// 对于小纹理, 进行平铺处理
			if (bgBitmap_thumb.getWidth() < 400) { // 根据图片数据区的宽度进行判断是否需要拉伸铺满屏幕
				mBgDrawable
						.setTileModeXY(Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
			}
			mBgDrawable.setBounds(new Rect(0, 0, dm.widthPixels,
					dm.heightPixels));
			mBgDrawable.draw(canvas);
			mGroup.setBackgroundDrawable(mBgDrawable);
		} catch (Throwable e) {
			e.printStackTrace();
		}

	}

	private void initBottom() {
		if (mBottomLayout == null) {
			return;
		}
		// Relies on layout order: child 0 is the divider line and child 1 is the label.
		TextView tView = (TextView) mBottomLayout.getChildAt(1);
		View divView = mBottomLayout.getChildAt(0);
		int alpha = mFontColor >>> 24;
		int nowAlpha = (int) ((float) alpha * 0.1f);
		int divColor = (nowAlpha << 24) + (mFontColor & 0x00FFFFFF);
		divView.setBackgroundColor(divColor);
		tView.setTextColor(APP.getResources().getColor(R.color.color_common_text_accent));
		BookItem item = mBook.getBookItem();
		// Page 0 hides the bar, page 1 shows the export action, and page 2 shows the chapter
		// download action only for type 24 items with a chapter list.
		switch (mPageSelected) {
		case 0:
			mBottomLayout.setVisibility(View.INVISIBLE);
			break;
		case 1:
			mBottomLayout.setTag(2);
			mBottomLayout.setVisibility(View.VISIBLE);
			tView.setText(R.string.cloud_my_notebook_edit_daochu);
			Drawable drawable = getContext().getResources().getDrawable(
					R.drawable.export_note);

			// The same night-adjusted colour tints the icon (SRC_ATOP) and the label, so they
			// match.
			int color = Util.getNightColor(getResources().getColor(
					R.color.theme_color_font));
			drawable.setColorFilter(color, PorterDuff.Mode.SRC_ATOP);
			tView.setTextColor(color);

			// setCompoundDrawables draws nothing without bounds, so the minimum size is set here.
			drawable.setBounds(0, 0, drawable.getMinimumWidth(),
					drawable.getMinimumHeight());
			tView.setCompoundDrawables(drawable, null, null, null);
			break;
		case 2:
			mBottomLayout.setVisibility(View.INVISIBLE);
			// The tag is reset before the type check, so a later click maps to 1 even if the bar
			// stays hidden.
			mBottomLayout.setTag(0);
			if (mBook != null && item.mType == 24
					&& mBook.getChapterList(true) != null) {
				mBottomLayout.setVisibility(View.VISIBLE);
				tView.setText(R.string.chap_download_ordered);
				drawable = getContext().getResources().getDrawable(
						R.drawable.chap_download_ordered);
				color = Util.getNightColor(getResources().getColor(
						R.color.theme_color_font));
				drawable.setColorFilter(color, PorterDuff.Mode.SRC_ATOP);
				tView.setTextColor(color);
				drawable.setBounds(0, 0, drawable.getMinimumWidth(),
						drawable.getMinimumHeight());

				tView.setCompoundDrawables(drawable, null, null, null);
				// Re-attaches the progress listener each time the chapter page is shown.
				invalidateChapDownloadProgress();
			}
			break;
		}
	}

	public void invalidateChapDownloadProgress() {
		if (mBook != null) {
			BookItem item = mBook.getBookItem();
			// Only type 24 items register for chapter pack progress.
			if (item.mType != 24) {
				return;
			}
			ReadOrderTaskDispatcher manager = ReadOrderTaskDispatcher
					.getInstance();
			manager.attachDownloadPurchasedChapTask( ""+item.mBookID,
					new ChapPackDownloadTask.ChapPackDownloadProgressListener() {
						@Override
						public void onEventProgress(ChapPackDownloadTask.ProgressInfo progressInfo,
								boolean isFinished) {
							// The last argument is the last finished chapter: a next start of 61
							// is reported as 60.
							updateChapDownloadProgress(isFinished,
									progressInfo.mMaxChapId,
									progressInfo.mStartChapId,
									progressInfo.mNextStartChapId - 1);
						}
					});
		}
	}

	public void updateChapDownloadProgress(final boolean isFinished,
			final int  maxChapId, final int startChapId,
			final int nextStartChapId) {
		// With no current activity, nothing can post to the UI thread, so the update is dropped.
		if (APP.getCurrActivity() == null) {
			return;
		}
		//列表页面两个地方需要更新  1章节列表  2 下载章节
		APP.getCurrActivity().runOnUiThread(new Runnable() {
			@Override
			public void run() {
			    // Updates arriving while another page is selected are ignored.
			    if(mPageSelected == 2) {
                    if (isFinished) {
                        APP.showToast(R.string.chap_download_success);
                        // 除去选中外，需要恢复默认了
                        initBottom();
                    }
                    else {
                        mBottomLayout.setVisibility(View.VISIBLE);
                        TextView tView = (TextView) mBottomLayout.getChildAt(1);
                        String tmp = APP.getString(R.string.chap_download_progress);
                        tView.setText(String.format(tmp,
                                downloadProgress(maxChapId, startChapId, nextStartChapId)));
                    }
                    if (mChapCacheProgress != null) {
                        // Receives the value this method got as nextStartChapId, which is already
                        // the next start minus one.
                        mChapCacheProgress.onProgress(nextStartChapId);
                    }
                }
			}
		});
	}

	private String downloadProgress(int  maxChapId, int from,
			int to) {
		// Range sizes for the percentage: maxChapId 100, from 20 and to 60 give num 80 and
		// progress 40, which STR.onProgress turns into the text shown before "%".
		int num = maxChapId - from;
		int progress = to - from;
		return STR.onProgress(num, progress) + "%";
	}

	/**
	 * 下载章节的进度回调监听接口
	 */
	public interface InvalidateChapCacheProgress {

		/**
		 * Called on the UI thread, and only while the chapter page is selected.
		 */
		public void onProgress(int nextChapId);
	}
}

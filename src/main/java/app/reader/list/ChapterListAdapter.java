/*
 * ListView adapter for a table of contents that indents each chapter by its level, marks the
 * current chapter with an accent-colored dot and greys out missing chapters. It can also show a
 * per-chapter status string. getView fills the title and indent, then the holder's refresh applies
 * color, dot and status. refresh reads adapter state that setCurrentChapter and
 * setChapterCountProvider can change between refreshes. Colors are chosen once in the constructor
 * from the night-mode setting.
 */
package app.reader.list;

import android.annotation.SuppressLint;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import app.reader.helper.BookCatalogLoader;
import com.torbedor.iReader.JNI.core;
import com.torbedor.iReader.JNI.parser.ChapterItem;
import com.torbedor.iReader.View.box.RectImageView;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.read.Book.BookManager;
import com.torbedor.iReader.read.Book.EpubBook;
import com.torbedor.iReader.read.Config.ConfigMgr;
import com.torbedor.iReader.tools.Util;
import com.torbedor.read.iReader.plugin.R;

import java.util.List;

public class ChapterListAdapter extends SimpleListAdapter {
	
	private ChapterItem currentChapter;
	private BookCatalogLoader chapterCountProvider;
	private BookManager book;
	/**
	 * 15dp in pixels, computed once; one step of indent for each level below level 1.
	 */
	private int indentPixels = Util.dipToPixel(APP.getAppContext(), 15);
	private int accentColor;
	private int disabledColor;
	
	public ChapterListAdapter(List items, ChapterItem current, int layoutId, BookManager doc) {
		super(items, layoutId);
		this.currentChapter = current;
		this.book = doc;
		// Night mode is read only here, so these colors follow a later mode change only if a new
		// adapter is built.
		if (ConfigMgr.getInstance().getGeneralConfig()
				.isReadNightMode()) {
			this.disabledColor = APP.getResources().getColor(
					R.color.nightReadMenuTextDisable);
			this.accentColor = APP.getResources().getColor(R.color.nightColorTextAccent);
		} else {
			this.disabledColor = APP.getResources().getColor(
					R.color.colorTextLightMinorDisable);
			this.accentColor = Util.getNightColor((APP.getResources().getColor(
					R.color.color_common_text_accent)));
		}
	}
	
	public void setChapterCountProvider(BookCatalogLoader provider) {
		this.chapterCountProvider = provider;
	}
	
	public void setCurrentChapter(ChapterItem current) {
		this.currentChapter = current;
	}
	
	@SuppressLint("InflateParams")
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ChapterViewHolder holder;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.pop_read_chap_item, null);
            TextView textView = (TextView) convertView.findViewById(R.id.item_content_id);
            holder = new ChapterViewHolder();
            holder.titleView = textView;
            holder.dotView = (RectImageView) convertView.findViewById(R.id.item_dot);
            holder.progressView = (TextView) convertView.findViewById(R.id.item_progress);
        } else {
            holder = (ChapterViewHolder) convertView.getTag();
        }
        
        ChapterItem chapItem = (ChapterItem) getItem(position);
        holder.chapter = chapItem;
        if(chapItem != null) {
        	String title = chapItem.mName;
        	title = ConfigMgr.getInstance().getReadConfig().mLanguage ? core.convertStrFanJian(title, 1) : title;
        	holder.titleView.setText(title);
        	// Level 1 gets no padding and level 3 gets 2 × 15dp of left padding.
        	convertView.setPadding((chapItem.mLevel - 1 )* indentPixels, 0, 0, 0);
        	// This visibility is provisional: refresh below may set the dot to VISIBLE or
        	// INVISIBLE again.
        	if(chapItem.mLevel > 1) {
        		holder.dotView.setVisibility(View.GONE);
        	} else {
        		holder.dotView.setVisibility(View.VISIBLE);
        	}
        	// refresh reads the holder's chapter, so that field must be set first, as done above.
        	holder.refresh();
        }
    
        convertView.setTag(holder);
        return convertView;
    }
	
	public class ChapterViewHolder {
		public ChapterItem chapter;
		TextView titleView;
		TextView progressView;
		RectImageView dotView;
		
		public void refresh() {
			// Checks run in order: a chapter flagged mMissing, then the current chapter matched by
			// id, then an EpubBook chapter that the book reports missing, then the normal style.
			if(chapter.mMissing) {
				titleView.setTextColor(disabledColor);
				dotView.setVisibility(View.INVISIBLE);
				
			} else if(currentChapter != null  && currentChapter.getId() == chapter.getId()) {
				if(itemLayoutId != 0) {
					titleView.setTextColor(itemLayoutId);
				}
			    dotView.setDotColor(accentColor);
				dotView.setVisibility(View.VISIBLE);
			} else {
				if(book instanceof EpubBook && ((EpubBook) book).isChapterMissing(chapter.getId())) {
					titleView.setTextColor(disabledColor);
					dotView.setVisibility(View.INVISIBLE);
				} else {
					// With itemLayoutId 0 neither the color nor the dot is touched, so both keep
					// whatever getView or an earlier bind left on the view.
					if(itemLayoutId != 0) {
						titleView.setTextColor(itemLayoutId);
						dotView.setVisibility(View.INVISIBLE);
					}
				}
			}
			refreshProgress();
		}

		public void refreshProgress() {
			// Without a provider the status column is hidden entirely.
			if(chapterCountProvider == null) {
				progressView.setVisibility(View.GONE);
			} else {
				progressView.setVisibility(View.VISIBLE);
				if(itemLayoutId != 0) {
					progressView.setTextColor(itemLayoutId);
				}
				// The text comes straight from the provider for this chapter's id.
				String chapterCnt = chapterCountProvider.getChapterStatus(chapter.getId());
				progressView.setText(chapterCnt);
			}
		}
	}
}

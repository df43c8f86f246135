/*
 * Note panel built on LineNoteMenuLayout that fills in three hooks: the title shows the current
 * note count, the empty state shows an annotation tip with a day or night image, and the more menu
 * comes from IMenu.initBookNoteMoreMenu.
 */
package com.torbedor.iReader.ui.view;

import android.content.Context;

import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.ui.IMenu;
import com.torbedor.iReader.read.Book.BookManager;
import com.torbedor.iReader.read.Config.ConfigMgr;
import com.torbedor.iReader.read.Core.RenderConfig;
import com.torbedor.iReader.ui.extension.pop.item.MenuItem;
import com.torbedor.read.iReader.plugin.R;

import java.util.ArrayList;

/**
 * 书籍笔记页面
 */
public class BookNoteView extends LineNoteMenuLayout {

	public BookNoteView(Context context, BookManager book, RenderConfig renderConfig) {
		super(context, book, renderConfig);
	}

	@Override
	public void onNoteCountChanged(int noteCount) {
		// The string resource is a format pattern that takes the count as its only argument.
		String notes = this.getResources().getString(R.string.my_note_info);
		titleView.setText(String.format(notes, noteCount));
	}

	@Override
	public void onEmpty() {
		int backgroundId = ConfigMgr.getInstance().getGeneralConfig().isReadNightMode() ? R.drawable.empty_user_related_night : R.drawable.empty_user_related;
		emptyView.showEmpty(APP.getString(R.string.tips_empty_annotate), backgroundId);
	}

	@Override
	public ArrayList<MenuItem> createMenuItems() {
		return IMenu.initBookNoteMoreMenu();
	}
}

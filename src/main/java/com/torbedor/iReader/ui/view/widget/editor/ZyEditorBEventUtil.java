/*
 * Builds analytics event records for the publisher editor and hands them to Util.showEvent or
 * Util.clickEvent. Each public method fills a fresh EventMapData with the same page_type and
 * page_name plus its own cli_res_type. Methods that take an entry code and the isIdeaInBook flag
 * also attach a one-key ext map from getSource, while the formatting and insert buttons send no
 * ext. Sticker and sticker-pack clicks add the item's name and id, and send nothing when the item
 * is null.
 */
package com.torbedor.iReader.ui.view.widget.editor;

import android.support.v4.util.ArrayMap;

import com.torbedor.iReader.Platform.Collection.behavior.EventMapData;
import com.torbedor.iReader.tools.Util;
import com.torbedor.iReader.ui.view.widget.editor.bean.EmotInfo;
import com.torbedor.iReader.ui.view.widget.editor.bean.EmotPackInfo;

public class ZyEditorBEventUtil
{
	/** 根据入口生成事件的 source 属性 */
	private static ArrayMap<String, String> getSource(int entrace, boolean isIdeaInBook)
	{
		// Entry codes with no case, such as 0 or 9, fall through the switch and keep "other";
		// codes 2 and 6 share the reply value.
		String source = "other";
		switch (entrace)
		{
			case 1:
				source = "add_post";
				break;

			case 2:
			case 6:
				source = "reply_post";
				break;

			case 3:
				source = "danmaku";
				break;

			case 4:
				// Entry 4 is the only case that reads isIdeaInBook: true gives "note", false gives
				// "note_edit".
				source = isIdeaInBook ? "note" : "note_edit";
				break;

			case 5:
				source = "com_audio";
				break;

			case 7:
				source = "com_banli";
				break;

			case 8:
				source = "comment";
				break;
		}

		// A new map is built on every call, so each event gets its own ext instance.
		ArrayMap<String, String> ext = new ArrayMap<>();
		ext.put("source", source);

		return ext;
	}

	/** 进入编辑器 */
	public static void showEntrace(int entrace, boolean isIdeaInBook)
	{
		EventMapData eventMapData = new EventMapData();
		eventMapData.ext = getSource(entrace, isIdeaInBook);
		eventMapData.page_type = "publisher";
		eventMapData.page_name = "发布器";
		eventMapData.cli_res_type = "show";
		// This is the only method here that reports through showEvent; every other one uses
		// clickEvent.
		Util.showEvent(eventMapData);
	}

	public static void clickSwitchToEmot(int entrace, boolean isIdeaInBook)
	{
		EventMapData eventMapData = new EventMapData();
		eventMapData.ext = getSource(entrace, isIdeaInBook);
		eventMapData.page_type = "publisher";
		eventMapData.page_name = "发布器";
		eventMapData.cli_res_type = "expression";
		Util.clickEvent(eventMapData);
	}

	public static void clickSubmit(int entrace, boolean isIdeaInBook)
	{
		EventMapData eventMapData = new EventMapData();
		eventMapData.ext = getSource(entrace, isIdeaInBook);
		eventMapData.page_type = "publisher";
		eventMapData.page_name = "发布器";
		eventMapData.cli_res_type = "publish";
		Util.clickEvent(eventMapData);
	}

	public static void clickEmotPack(int entrace, boolean isIdeaInBook, EmotPackInfo packInfo)
	{
		// A null pack is not reported at all, rather than being sent without a name and id.
		if (packInfo == null)
		{
			return;
		}

		EventMapData eventMapData = new EventMapData();
		eventMapData.ext = getSource(entrace, isIdeaInBook);
		eventMapData.page_type = "publisher";
		eventMapData.page_name = "发布器";
		eventMapData.cli_res_type = "sticker_package";
		eventMapData.cli_res_name = packInfo.name;
		// The numeric id is sent as its decimal string, e.g. 12 becomes "12".
		eventMapData.cli_res_id = String.valueOf(packInfo.id);
		Util.clickEvent(eventMapData);
	}

	public static void clickEmot(int entrace, boolean isIdeaInBook, EmotInfo emotInfo)
	{
		if (emotInfo == null)
		{
			return;
		}

		EventMapData eventMapData = new EventMapData();
		eventMapData.ext = getSource(entrace, isIdeaInBook);
		eventMapData.page_type = "publisher";
		eventMapData.page_name = "发布器";
		eventMapData.cli_res_type = "sticker";
		eventMapData.cli_res_name = emotInfo.name;
		eventMapData.cli_res_id = String.valueOf(emotInfo.id);
		Util.clickEvent(eventMapData);
	}

	public static void clickBtnStyle()
	{
		// The toolbar clicks from here to the end take no entry code, so their events carry no ext
		// source.
		EventMapData eventMapData = new EventMapData();
		eventMapData.page_type = "publisher";
		eventMapData.page_name = "发布器";
		eventMapData.cli_res_type = "font";
		Util.clickEvent(eventMapData);
	}

	public static void clickBtnBold()
	{
		EventMapData eventMapData = new EventMapData();
		eventMapData.page_type = "publisher";
		eventMapData.page_name = "发布器";
		eventMapData.cli_res_type = "bold";
		Util.clickEvent(eventMapData);
	}

	/** 红色 */
	public static void clickBtnRed()
	{
		EventMapData eventMapData = new EventMapData();
		eventMapData.page_type = "publisher";
		eventMapData.page_name = "发布器";
		eventMapData.cli_res_type = "color";
		Util.clickEvent(eventMapData);
	}

	public static void clickBtnInsertImg()
	{
		EventMapData eventMapData = new EventMapData();
		eventMapData.page_type = "publisher";
		eventMapData.page_name = "发布器";
		eventMapData.cli_res_type = "add_pic";
		Util.clickEvent(eventMapData);
	}

	public static void clickBtnInsertBook()
	{
		EventMapData eventMapData = new EventMapData();
		eventMapData.page_type = "publisher";
		eventMapData.page_name = "发布器";
		eventMapData.cli_res_type = "add_bk";
		Util.clickEvent(eventMapData);
	}
}

/*
 * Subclass of BookNoteMerger whose bookmark and highlight steps only parse server JSON into
 * noteData, with no lock, transaction, delete-list handling or database write. Since mergeIdeas is
 * not overridden, loadFromServer on this class still runs the parent's idea merge, which writes
 * through PercentIdeaDAO; loadLocal is inherited unchanged.
 */
package note.sync;

import com.torbedor.iReader.JNI.runtime.BookHighLight;
import com.torbedor.iReader.idea.bean.ParagraphIdeaBean;
import com.torbedor.iReader.read.Book.BookMark;

import java.util.Collections;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 只解析书签和亮点，不写入数据库，不处理startChapterIndex、endChapterIndex章节偏移
 */
class SimpleNoteMerger extends BookNoteMerger {

	public SimpleNoteMerger() {}

	@Override
	protected void mergeBookmarks(JSONArray markList) {
		// Every bookmark item is kept: there is no uniquecheck check, and bookId and chapter name
		// are left unset; a non-numeric markpercent drops just that item.
		int marksLen = markList == null ? 0 : markList.length();
		for (int i = 0; i < marksLen; ++i)
		{
    		try 
    		{
    			JSONObject item = markList.getJSONObject(i);
        		item.optString("uniquecheck", "");
                String summary = item.optString("marksummary","");
                String BookMarkposion = item.optString("markpostion","");
                String markpercent = item.optString("markpercent","0.0");
    			int style = item.optInt("markstyle",0);
	    		long date = item.optLong("marktime", 0);
                BookMark mark = new BookMark();
                mark.mDate = date; 
                mark.mPercent = Float.parseFloat(markpercent);
                mark.mPositon = BookMarkposion;
                mark.mStyle = style;
                mark.mSummary = summary;
                noteData.addBookMark(mark);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}		
	}

	@Override
	protected void mergeHighLights(JSONArray lightList) {

		// Highlights are taken as they are: the summary marker is not blanked, and no chapter
		// index or percent fields are read.
		int lightLen = lightList == null ? 0 : lightList.length();
		for (int i = 0; i < lightLen; ++i)
		{
    		try
    		{
    			JSONObject item = lightList.getJSONObject(i);
        		item.optString("uniquecheck", "");
    			item.optInt("style",0);
	    		int backcolor = item.optInt("color", 0);
	    		int color = backcolor;
	    		String summary = item.optString("summary", "");
	    		String remark = item.optString("remark", "");
	    		
	    		String positionStart = item.optString("positionstart","");
	    		String positionEnd = item.optString("positionend","");
	    		long positionEndL = item.optLong("positionendl",0);
	    		long positionStartL = item.optLong("positionstartl",0);
	    		long date = item.optLong("marktime", 0);
	    		BookHighLight lightPoint = new BookHighLight();
				lightPoint.color = color;
				lightPoint.positionE = positionEnd;
				lightPoint.positionS = positionStart;
				lightPoint.positionEL = positionEndL;
				lightPoint.positionSL = positionStartL;
				lightPoint.remark=remark;
				lightPoint.summary = summary;
				// style is the raw marktime, 0 when absent, with no fallback to the current time.
				lightPoint.style =  date;
				lightPoint.mIdea = new ParagraphIdeaBean();
				// optInt without a default gives 0 for a missing field.
				lightPoint.mIdea.notesType=item.optInt("notesType");
				lightPoint.mIdea.chapterId = item.optInt("chapterId");
				lightPoint.mIdea.paragraphId = item.optInt("paragraphId");
				lightPoint.mIdea.paragraphOffset = item.optInt("paragraphOffset");
				lightPoint.mIdea.paragraphOffset = item.optInt("paragraphOffset");
				
				noteData.addHighLight(lightPoint);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	
		// Sorted with highLightComparator only when two or more highlights are held.
		int len = noteData.highLights==null?0:noteData.highLights.size();	
		if (len>1)
		{
			Collections.sort(noteData.highLights, BookIdeaKeys.highLightComparator());
		}
	}
	
}

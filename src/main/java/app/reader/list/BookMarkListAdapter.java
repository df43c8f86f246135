/*
 * ListView adapter that draws each bookmark with its summary, date and reading percentage, reusing
 * row views through a holder kept as the view's tag. The itemLayoutId value from SimpleListAdapter
 * is used here as an ARGB color. The summary gets it unchanged, while the divider and secondary
 * texts get the same RGB with a tenth and a half of its alpha.
 */
package app.reader.list;

import android.annotation.SuppressLint;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.torbedor.iReader.JNI.core;
import com.torbedor.iReader.read.Book.BookMark;
import com.torbedor.iReader.read.Config.ConfigMgr;
import com.torbedor.iReader.tools.Util;
import com.torbedor.read.iReader.plugin.R;

import java.util.List;

public class BookMarkListAdapter extends SimpleListAdapter {
	

	
	public BookMarkListAdapter(List marks, int colorId) {
		super(marks, colorId);
	}

	@SuppressLint({ "DefaultLocale", "InflateParams" })
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		BookMarkItemHolder holder;
		// A new row has no tag yet; setTag at the end of this method stores the holder so the else
		// branch can read it when the view is reused.
		if(convertView == null) {
			convertView = inflater.inflate(R.layout.pop_read_mark_item, null);
			TextView content = (TextView) convertView.findViewById(R.id.item_content_id);
			TextView date = (TextView) convertView.findViewById(R.id.item_content_date_id);
			TextView progress = (TextView) convertView.findViewById(R.id.item_content_p_id);
			ImageView divider = (ImageView) convertView.findViewById(R.id.item_div);
			holder = new BookMarkItemHolder();
			holder.contentView = content;
			holder.dateView = date;
			holder.percentView = progress;
			holder.divider = divider;
		} else {
			holder = (BookMarkItemHolder) convertView.getTag();
		}
		
		BookMark mark = (BookMark) getItem(position);
		if(mark != null) {
			// The static Util date object and formatter are reused for each row instead of
			// allocating new ones.
			Util.mDate.setTime(mark.mDate);
			String date = Util.mDateFormatter.format(Util.mDate);
			
			String summary = mark.mSummary;
			if(ConfigMgr.getInstance().getReadConfig().mLanguage) {
				summary = core.convertStrFanJian(summary, 1);
			}
			holder.contentView.setText(summary);
			holder.dateView.setText(date);
			// mPercent is scaled by 100 and shown with two decimals, so 0.1234 prints as 12.34%.
			holder.percentView.setText(String.format("%.2f%%", mark.mPercent * 100));
		}
		
		// A value of 0 leaves the colors defined in the row layout.
		if(itemLayoutId != 0) {
			int color = itemLayoutId;
			// Top byte of the color as 0 to 255; the unsigned shift avoids sign extension for
			// opaque colors.
			float alpha = (color >>> 24) ;
			// For 0xFF333333 the alpha is 255, so the divider gets alpha 25 (0x19333333) and the
			// text alpha 127 (0x7F333333). Adding acts like OR because the low 24 bits are masked.
			int dividerColor = ((int) (0.1f * alpha) << 24)  + (color & 0x00FFFFFF);
			int textColor = ((int) (0.5f * alpha) << 24) + (color & 0x00FFFFFF);
			
			holder.divider.setBackgroundColor(dividerColor);
			holder.contentView.setTextColor(color);         
			holder.dateView.setTextColor(textColor);         
			holder.percentView.setTextColor(textColor);         
		}
		
		convertView.setTag(holder);
		
		return convertView;
	}
	
	class BookMarkItemHolder {
		TextView contentView;
		TextView dateView;
		TextView percentView;
		ImageView divider;
		
	}

}

/*
 * Stand-in for the sign-in calendar page (CalendarFragment) of the calendar plugin
 * pluginweb_pub_calendar (outside code, downloaded by the app), which the shelf's day button opens
 * (BookShelfPresenter.openCalendar). A plain page: this month, its days under the days of the
 * week, with today marked (selected); today is the day the shelf's button shows (the server's
 * time, else the phone's).
 */
package com.torbedor.read.iReader.plugin.calendar;

import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.torbedor.iReader.tools.Util;
import com.torbedor.iReader.ui.fragment.base.BaseFragment;

import java.util.Calendar;

public class CalendarFragment extends BaseFragment {

    private static final String WEEK = "日一二三四五六";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LinearLayout page = new LinearLayout(inflater.getContext());
        page.setOrientation(LinearLayout.VERTICAL);
        page.setBackgroundColor(Color.WHITE);
        int padding = Util.dipToPixel2(16);
        page.setPadding(padding, padding, padding, padding);

        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(Util.getServerTimeOrPhoneTime());
        int today = calendar.get(Calendar.DAY_OF_MONTH);
        TextView title = newCell(page, calendar.get(Calendar.YEAR) + "年" + (calendar.get(Calendar.MONTH) + 1) + "月");
        title.setTextSize(20);
        page.addView(title);
        LinearLayout row = newRow(page);
        for (int i = 0; i < WEEK.length(); i++) {
            row.addView(newCell(row, WEEK.substring(i, i + 1)), new LinearLayout.LayoutParams(0, -2, 1));
        }
        calendar.set(Calendar.DAY_OF_MONTH, 1);
        int blanks = calendar.get(Calendar.DAY_OF_WEEK) - Calendar.SUNDAY;
        int days = calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
        for (int cell = 0; cell < blanks + days; cell++) {
            if (cell % WEEK.length() == 0) {
                row = newRow(page);
            }
            int day = cell - blanks + 1;
            TextView text = newCell(row, day > 0 ? String.valueOf(day) : "");
            if (day == today) {
                text.setSelected(true);
                text.setTextColor(Color.WHITE);
                text.setBackgroundColor(Color.rgb(0xE8, 0x55, 0x4D));
            }
            row.addView(text, new LinearLayout.LayoutParams(0, -2, 1));
        }
        return page;
    }

    private static LinearLayout newRow(LinearLayout page) {
        LinearLayout row = new LinearLayout(page.getContext());
        row.setWeightSum(WEEK.length());
        page.addView(row);
        return row;
    }

    private static TextView newCell(ViewGroup parent, String text) {
        TextView cell = new TextView(parent.getContext());
        cell.setText(text);
        cell.setTextColor(Color.BLACK);
        cell.setTextSize(16);
        cell.setGravity(Gravity.CENTER);
        int padding = Util.dipToPixel2(8);
        cell.setPadding(0, padding, 0, padding);
        return cell;
    }
}

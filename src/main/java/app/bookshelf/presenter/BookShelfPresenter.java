/*
 * Presenter for the main bookshelf screen: it supplies the fragment's current book as the
 * selection for the inherited delete flow, and opens the calendar plugin and the all-books screen.
 * It also shows a bottom menu whose delete entry leads to the base class's delete-all dialog. The
 * menu helper is built once on first use and reused, and BottomMenuItemClickListener handles its
 * taps.
 */
package app.bookshelf.presenter;

import android.os.Bundle;
import android.support.v4.util.ArrayMap;

import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.bookshelf.ui.fragment.BookShelfAllFragment;
import com.torbedor.iReader.bookshelf.ui.fragment.BookShelfFragment;
import com.torbedor.iReader.plugin.PluginUtil;
import com.torbedor.iReader.plugin.dync.DyncEnterManager;
import com.torbedor.iReader.tools.Util;
import com.torbedor.iReader.ui.view.widget.dialog.helper.BottomMenuDialogHelper;
import com.torbedor.read.iReader.plugin.R;

import model.BookItem2;

import java.util.Calendar;
import java.util.Map;

public class BookShelfPresenter extends BaseBookShelfPresenter<BookShelfFragment> {
    /**
     * BottomMenuItemClickListener treats id 1 as delete, the same value as MENU_ITEM_DELETE.
     */
    private static final int MENU_ITEM_DELETE = 1;
    private static final int MENU_ITEM_TWO = 2;

    private static final int MENU_ITEM_THREE = 3;
    private static final int MENU_ITEM_CANCEL = 4;
    BottomMenuDialogHelper menuHelper;

    public BookShelfPresenter(BookShelfFragment view) {
        super(view);
    }

    @Override
    public BookItem2 getSelectedBook() {
        return getFragment().getCurrentBook();
    }

    public void openCalendar() {
        if (!isViewAttached()) return;
        String packageName = "pluginweb_pub_calendar";
        String activity = "CalendarFragment";
        // Gestures are disabled through the URL query, and the bundle's newActivity flag is passed
        // alongside it.
        String url = PluginUtil.makePluginUrl(packageName, activity) + "?enableGesture=false";
        Bundle bundle = new Bundle();
        bundle.putBoolean("newActivity", true);
        DyncEnterManager.startActivityOrFragment(getFragment().getActivity(), url, bundle);
    }

    /**
     * Sliding the shelf to the left: the all-books screen, where the shelf is edited.
     */
    public void enterEditMode() {
        openAllBooks();
    }

    public void openAllBooks() {
        if (!isViewAttached()) return;
        getFragment().getCoverFragmentManager().startFragment(new BookShelfAllFragment());
    }

    /**
     * Day of month, 1 to 31, from the time Util.getServerTimeOrPhoneTime returns, read in the
     * device's default time zone.
     */
    public int getDayOfMonth() {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(Util.getServerTimeOrPhoneTime());
        return calendar.get(Calendar.DAY_OF_MONTH);
    }

    public void showBottomMenu() {
        // Built on the first call only and reused afterwards; just the delete and cancel entries
        // are added.
        if (menuHelper == null) {
            Map<Integer, String> menuImp = new ArrayMap<Integer, String>();
            menuImp.put(MENU_ITEM_DELETE, APP.getString(R.string.bookshelf_main_bottom_del));
            menuImp.put(MENU_ITEM_CANCEL, APP.getString(R.string.cancel));
            menuHelper = new BottomMenuDialogHelper(menuImp);
            menuHelper.buildDialog(getFragment().getActivity(), new BottomMenuItemClickListener(this));
        }
        menuHelper.setDisableLst(null);
        menuHelper.showDialog();
    }
}

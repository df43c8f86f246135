/*
 * Click handler for the main shelf's bottom menu: it always dismisses the menu first, then for id
 * 1 opens the delete-all confirmation; any other id, such as cancel, only closes the menu.
 */
package app.bookshelf.presenter;

import android.view.View;
import android.widget.AdapterView;

import com.torbedor.iReader.ui.view.widget.dialog.OnZYItemClickListener;
import com.torbedor.iReader.ui.view.widget.dialog.ZYDialog;

class BottomMenuItemClickListener implements OnZYItemClickListener {
    final BookShelfPresenter presenter;

    BottomMenuItemClickListener(BookShelfPresenter presenter) {
        this.presenter = presenter;
    }

    @Override
    public void onItemClick(ZYDialog dialog, AdapterView<?> parent, View v, int position, long id) {
        presenter.menuHelper.dismissDialog();
        switch ((int) id) {
        case 1:
            // action delete
            presenter.showDeleteAllDialog();
            break;
        }
    }
}

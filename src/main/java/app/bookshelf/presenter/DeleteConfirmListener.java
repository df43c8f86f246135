/*
 * Footer listener registered by showDeleteAllDialog; on event 11 it calls initActionHelper to
 * build and attach the BookShelfOperator, and other events are ignored.
 */
package app.bookshelf.presenter;

import com.torbedor.iReader.ui.view.widget.dialog.IDefaultFooterListener;

class DeleteConfirmListener implements IDefaultFooterListener {
    final BaseBookShelfPresenter presenter;

    DeleteConfirmListener(BaseBookShelfPresenter presenter) {
        this.presenter = presenter;
    }

    @Override
    public void onEvent(int what, Object msg) {
        switch (what) {
        case 11:// delete book
            presenter.initActionHelper();
            break;
        }
    }
}

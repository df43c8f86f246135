/*
 * Cancel callback for the shelf dialog host: it cancels the operator only when the tag equals
 * DIALOG_TAG and an operator exists, but clears actionHelper on every cancel.
 */
package app.bookshelf.presenter;

import com.torbedor.iReader.app.APP;

class DialogCancelListener implements APP.CancelCallback {
    final BaseBookShelfPresenter presenter;

    DialogCancelListener(BaseBookShelfPresenter presenter) {
        this.presenter = presenter;
    }

    @Override
    public void onCancel(Object tag) {
        if (tag.equals(BaseBookShelfPresenter.DIALOG_TAG) && presenter.actionHelper != null) {
            presenter.actionHelper.cancel();
        }
        presenter.actionHelper = null;
    }

}

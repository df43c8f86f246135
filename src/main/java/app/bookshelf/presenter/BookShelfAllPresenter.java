/*
 * Concrete presenter for the all-books fragment; it adds no behavior, and onViewCreated only
 * forwards to BookShelfAllPresenterBase, which deselects everything and refreshes the list.
 */
package app.bookshelf.presenter;

import android.os.Bundle;
import android.view.View;

import com.torbedor.iReader.bookshelf.ui.fragment.BookShelfAllFragment;

public class BookShelfAllPresenter extends BookShelfAllPresenterBase<BookShelfAllFragment> {
    
    public BookShelfAllPresenter(BookShelfAllFragment view) {
        super(view);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

}

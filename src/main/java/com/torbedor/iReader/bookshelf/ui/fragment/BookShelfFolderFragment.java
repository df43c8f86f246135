package com.torbedor.iReader.bookshelf.ui.fragment;

import android.os.Bundle;
import android.os.Message;

import app.bookshelf.presenter.BookShelfFolderPresenter;
import bookshelf.BookShelfManager;

/**
 * The books of one shelf folder.
 */
public class BookShelfFolderFragment extends BookShelfAllFragmentBase<BookShelfFolderPresenter> {

    public BookShelfFolderFragment() {
        setPresenter(new BookShelfFolderPresenter(this));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        folderId = mPresenter.folderId;
    }

    @Override
    protected boolean isInFolder() {
        return true;
    }

    @Override
    protected String getTitle() {
        return mPresenter.folderName == null ? "" : mPresenter.folderName;
    }

    @Override
    public String getFolderName() {
        return mPresenter.folderName;
    }

    public void refreshTitle() {
        if (titleView != null) {
            titleView.setText(getTitle());
        }
    }

    @Override
    public void refreshList() {
        // The manager shows one folder at a time; coming back from another folder's screen
        // brings this one back.
        BookShelfManager.getInstance().loadFolder(folderId);
        super.refreshList();
    }

    @Override
    public boolean handleMessage(Message msg) {
        if (msg.what == MSG_RENAME_FINISH && msg.obj instanceof String) {
            mPresenter.setFolderName((String) msg.obj);
            refreshList();
            return true;
        }
        return super.handleMessage(msg);
    }

    @Override
    public String getEventPageName() {
        return "bookshelf_folder";
    }
}

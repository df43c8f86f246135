package com.torbedor.iReader.module.idriver.business;

import android.content.res.Configuration;

/**
 * 阅读挂件，由业务模块提供，挂在阅读页上
 */
public interface IReadWidget {
    void initDataManager(String bookId, int chapterIndex);

    void setBookName(String bookName);

    void setFileName(String fileName);

    void onPaging();

    void refresh(String bookId);

    void showReadingPendantView();

    void hideReadingPendantView();

    void closeMenu();

    void onConfigurationChanged(Configuration configuration);

    void onCustomMultiWindowChanged(boolean isInMultiWindowMode);

    void finish();
}

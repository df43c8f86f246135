package com.torbedor.iReader.ui.view;

/**
 * MVP中的页面：Presenter通过getView()拿到它，BaseFragment实现它
 */
public interface BaseView {
}

/*
 * Callback that lets a component ask its holder to close navigation.
 */
package com.torbedor.iReader.read.ui;

public interface INavigationWrapper {
    public void closeNavigation();
}

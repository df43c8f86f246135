/*
 * Declares a package-private class that has no fields or methods.
 */
package com.torbedor.iReader.setting.ui;

class SettingPlaceholder {

}

/*
 * Names the entry points from which an account flow can be started; the constants carry no data or
 * behavior.
 */
package com.torbedor.iReader.account;

public enum AccountEntrance {

	Unknow,
	Person,
	ExitApp,
	Cloud,
	QRCode,
	JSAuthor,
	JSSwitchUser,
	OpenAuthor,
	AppLock,
	OnlineShop,
	Welcome,
	JSChangePwd,
	JSBindPhone,
	MESSAGE,
	SEAT,
	SEARCH,
	ACCOUNTSAFE,
	SwitchUser,
	RESETSOFTPSW,
	ORDER,
	mLauncherBy,
	UserGift,
	CloudSync

}

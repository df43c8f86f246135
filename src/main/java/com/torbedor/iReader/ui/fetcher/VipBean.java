/*
 * Filled by fastjson from a reply body, so field names must match its JSON keys.
 */
package com.torbedor.iReader.ui.fetcher;

/**
 * 付费章节的会员购买信息：vBuy为1时本书可用会员购买
 */
public class VipBean {
    public int vBuy;
    public boolean isVipUser;
    public boolean isVipBook;
    /** 超级会员的同样信息，没有时为null */
    public VipBean svip;
}

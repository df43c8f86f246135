package com.torbedor.iReader.Plug.Fee;

/**
 * 插件订单信息
 */
public interface IPlugFee {
}

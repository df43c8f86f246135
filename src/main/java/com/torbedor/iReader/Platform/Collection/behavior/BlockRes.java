/*
 * Plain data holder that keeps a block's name, number, position and type, all as strings.
 */
package com.torbedor.iReader.Platform.Collection.behavior;

import com.torbedor.iReader.reject.VersionCode;

@VersionCode(780)
@Deprecated
public class BlockRes {

    public String name;// 位置名字
    public String id;// block 编号
    public String pos;// 序号
    public String type;// 特殊用途
}

/*
 * Holds one exposed block as public mutable fields: its page position, type, id and name, plus the
 * list of resources it shows.
 */
package com.torbedor.iReader.Platform.Collection.behavior;

import com.torbedor.iReader.reject.VersionCode;

import java.util.List;

@Deprecated
@VersionCode(780)
public class ExposeBlock {

    /**
     * 当前页面位置
     */
    public String pos;

    /**
     * 当前曝光位置类型
     */
    public String type;

    /**
     * 当前曝光位置ID
     */

    public String id;
    /**
     * 当前曝光位置名称
     */

    public String name;

    /**
     * 当前曝光位置的所有资源ID
     */
    public List<BlockRes> res;

}

/*
 * A web plugin whose asset install, when it succeeds, also loads its diff plugin through
 * PluginManager.
 */
package com.torbedor.iReader.plugin;

public class PluginCommon extends PluginWeb
{
    public PluginCommon(String plugName)
    {
        super(plugName);
    }

    @Override
    public boolean installAssetPlugin()
    {
        boolean bRet = super.installAssetPlugin();
        if(bRet)
            PluginManager.loadDiffPlugin(mPluginId);
        return bRet;
    }
}

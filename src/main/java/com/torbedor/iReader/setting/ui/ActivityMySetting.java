/*
 * Hosts the settings screen. onCreate inflates the layout and places a new FragmentSetting into
 * the activity_setting container. After that, getHandler hands out that fragment's handler instead
 * of the activity's own. Closing the activity slides it out to the right, and a night-mode change
 * applies the theme again and redraws the night shadow view.
 */
package com.torbedor.iReader.setting.ui;

import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;

import com.torbedor.iReader.app.ui.ActivityBase;
import com.torbedor.iReader.tools.Util;
import com.torbedor.read.iReader.plugin.R;

import theme.ThemeApplier;

public class ActivityMySetting extends ActivityBase
{
	private FragmentSetting settingFragment = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_setting);
		
		settingFragment = new FragmentSetting();
		
		FragmentManager fm = getFragmentManager();
		FragmentTransaction ft = fm.beginTransaction();
		ft.replace(R.id.activity_setting, settingFragment);
		ft.commit();
		
	}	
	
	@Override
	public Handler getHandler()
	{
	    // settingFragment is only assigned in onCreate after super.onCreate returns, so any
	    // earlier call gets the base activity's handler.
	    if (settingFragment != null)
	    {
	        return settingFragment.getHandler();
	    }
	    else
	    {
	        return super.getHandler();
	    }

	}
	
	@Override
	public void onNavigationClick(View v)
	{
		super.onNavigationClick(v);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	@Override
	public void assembleToolbar()
	{
		mToolbar.setTitle(R.string.dialog_menu_setting);
	}
	
	@Override
	public void finish()
	{
		super.finish();
		// The transition is overridden after super.finish, so the right-slide exit animation
		// replaces the default one.
		Util.overridePendingTransition(this, R.anim.push_right_in, R.anim.push_right_out);
	}

    @Override
    public void onNightChanged()
    {
        super.onNightChanged();
        ThemeApplier.apply(this, true);
        try
        {
        	// The cast and the invalidate are wrapped so that any failure around the night shadow
        	// view is swallowed and cannot break the theme switch that already ran above.
        	View view = (View) getNightShadowView();
        	if(view!=null)
        		view.invalidate();
        }
        catch (Throwable e) { }
    }
}

package com.torbedor.iReader.ui.view.widget.editor;

import org.json.JSONObject;

/**
 * Emot VIP order result from the web page: ownership of the packs changes as a whole, so the
 * user's asset list is fetched again.
 */
final class EmotVipOrderRunnable implements Runnable {
	final JSONObject jsonObj;
	
	EmotVipOrderRunnable(JSONObject jsonObj)
	{
		this.jsonObj = jsonObj;
	}
	
	@Override
	public void run()
	{
		ZyEditorHelper.updateCurUsrAsset();
	}
}

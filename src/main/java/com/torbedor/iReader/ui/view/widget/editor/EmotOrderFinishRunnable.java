package com.torbedor.iReader.ui.view.widget.editor;

import org.json.JSONObject;

/**
 * Emot pack purchase result from the web page: Data.id is the bought pack, which is then marked
 * owned and refreshed.
 */
final class EmotOrderFinishRunnable implements Runnable {
	final JSONObject jsonObj;
	
	EmotOrderFinishRunnable(JSONObject jsonObj)
	{
		this.jsonObj = jsonObj;
	}
	
	@Override
	public void run()
	{
		JSONObject data = jsonObj == null ? null : jsonObj.optJSONObject("Data");
		if (data != null)
		{
			ZyeditorFetcher.handleEmotOrderFinish(data.optInt("id", -1));
		}
	}
}

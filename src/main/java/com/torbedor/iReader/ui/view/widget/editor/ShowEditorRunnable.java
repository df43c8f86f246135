/*
 * Shows the reply editor on the top cover fragment of the current activity and is posted to the
 * main thread by ZyEditorHelper.showEditorView. The editor view is created once per fragment. It
 * is sized by maxCount, labelled by submitText, added hidden to the fragment's root view and
 * stored in the fragment's mEditorView. Every run then applies the hint, cache key, listeners,
 * fixed prefix and initial text from the bundle and makes the view visible. Any exception is
 * caught and ignored, so a failure leaves the editor as far as it got.
 */
package com.torbedor.iReader.ui.view.widget.editor;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.ui.ActivityBase;
import com.torbedor.iReader.tools.StringUtil;
import com.torbedor.iReader.ui.fragment.base.BaseFragment;
import com.torbedor.read.iReader.plugin.R;

final class ShowEditorRunnable
	implements Runnable
{
	final Bundle bundle;
	final ZyEditorHelper.IInteractListener interactListener;
	final ZyEditorHelper.IUIListener uiListener;
	
	ShowEditorRunnable(Bundle bundle, ZyEditorHelper.IInteractListener interactListener, ZyEditorHelper.IUIListener uiListener)
	{
		this.bundle = bundle;
		this.interactListener = interactListener;
		this.uiListener = uiListener;
	}
	
	@Override
	public void run()
	{
		try
		{
			// The cover fragment manager comes from ActivityBase, so any other activity, or none,
			// shows nothing.
			if ((APP.getCurrActivity() == null) || (!(APP.getCurrActivity() instanceof ActivityBase))) {
				return;
			}
			BaseFragment topFragment = ((ActivityBase)APP.getCurrActivity()).getCoverFragmentManager().getTopFragment();
			if (topFragment != null)
			{
				// The view is reused on later runs for the same fragment, so maxCount and
				// submitText only take effect the first time.
				if (topFragment.mEditorView == null)
				{
					topFragment.mEditorView = new ZyEditorView(APP.getCurrActivity());
					String submitText = APP.getString(R.string.editor_submit);
					int maxCount;
					// A missing bundle or key gives 140 characters and the submit label from
					// resources.
					if (bundle != null)
					{
						maxCount = bundle.getInt("maxCount", 140);
						submitText = bundle.getString("submitText", submitText);
					}
					else
					{
						maxCount = 140;
					}
					((ZyEditorView) topFragment.mEditorView).initControlBarNotFullScreen(ZyEditorHelper.ENTRANCE_NOT_FULLSCREEN, maxCount, false, submitText, "", interactListener);
					((ZyEditorView) topFragment.mEditorView).setVisibility(View.INVISIBLE);
					((ViewGroup)topFragment.getView()).addView(topFragment.mEditorView);
					APP.getCurrActivity().getWindow().setSoftInputMode(32);
				}
				// These literal keys are the values of the BUNDLE_* constants in ZyEditorHelper,
				// and the defaults apply when the bundle or a key is missing.
				String cacheKey = "cacheKey";
				String textHint = "";
				String editTextContent = "";
				String fixPreStr = "";
				int fixPreColor;
				if (bundle != null)
				{
					cacheKey = bundle.getString("cacheKey", "cacheKey");
					textHint = bundle.getString("textHint", "");
					editTextContent = bundle.getString("editTextContent", "");
					fixPreStr = bundle.getString("edittextFixPreStr", "");
					fixPreColor = bundle.getInt("edittextFixPreColor", 0);
				}
				else
				{
					fixPreColor = 0;
				}
				((ZyEditorView) topFragment.mEditorView).updateEditTextHint(cacheKey, textHint);
				((ZyEditorView) topFragment.mEditorView).setUIListener(uiListener);
				((ZyEditorView) topFragment.mEditorView).setInteractListener(interactListener);
				((ZyEditorView) topFragment.mEditorView).setVisibility(View.VISIBLE);
				// An empty hint or initial text keeps what the view already has. The fixed prefix
				// is set on every run, even as an empty string with color 0, so it replaces any
				// earlier prefix.
				if (!StringUtil.isEmpty(textHint)) {
					((ZyEditorView) topFragment.mEditorView).getViewEditText().setHint(textHint);
				}
				((ZyEditorView) topFragment.mEditorView).getViewEditText().setFixPre(fixPreStr, fixPreColor);
				if (!StringUtil.isEmpty(editTextContent)) {
					((ZyEditorView) topFragment.mEditorView).getViewEditText().setTextFormated(editTextContent);
				}
			}
		}
		catch (Exception e) {}
	}
}

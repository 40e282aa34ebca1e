/*
 * Keeps one LoadingDialog per activity, creating it on the first showProgress and afterwards
 * reusing it with a new message.
 */
package com.talbefen.activity;

import android.app.Activity;

import com.alrivel.lib.view.gallery.LoadingDialog;

public class BaseActivity extends Activity
{
	LoadingDialog progressDialog;

	public void showProgress(String message)
	{
		if (progressDialog == null)
		{
			progressDialog = new LoadingDialog(this, message);
		}
		else
		{
			progressDialog.updateMessage(message);
		}
		progressDialog.show();
	}

	/**
	 * Requires an earlier showProgress, since progressDialog stays null until then.
	 */
	public void hideProgress()
	{
		progressDialog.dismiss();
	}
}

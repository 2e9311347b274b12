package com.elvania.and.resto.app.tasks;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;

import com.elvania.and.common.util.RestoProgressBar;

/**
 * Background work started from a screen. appContext goes to the services, actContext is the
 * screen. With showProgressDialog a progress dialog shows while the task runs; cancelable says
 * whether the user may dismiss it.
 */
public abstract class RestoCommonTask extends AsyncTask<Void, Void, Void> {

	protected Context appContext;
	protected Activity actContext;
	private boolean showProgressDialog;
	private boolean cancelable;
	private RestoProgressBar progressBar;

	public RestoCommonTask(Activity activity, boolean showProgressDialog) {
		this(activity, showProgressDialog, true);
	}

	public RestoCommonTask(Activity activity, boolean showProgressDialog, boolean cancelable) {
		this.actContext = activity;
		this.appContext = activity.getApplicationContext();
		this.showProgressDialog = showProgressDialog;
		this.cancelable = cancelable;
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		if (showProgressDialog && !actContext.isFinishing()) {
			progressBar = new RestoProgressBar(actContext);
			progressBar.setCancelable(cancelable);
		}
	}

	@Override
	protected void onPostExecute(Void result) {
		super.onPostExecute(result);
		dismissProgress();
	}

	@Override
	protected void onCancelled() {
		super.onCancelled();
		dismissProgress();
	}

	private void dismissProgress() {
		if (progressBar != null && !actContext.isFinishing()) {
			progressBar.stop();
		}
		progressBar = null;
	}
}

/*
 * Opens a project page in FusionActivity: start always opens the page named main, and startPage
 * opens any named page.
 */
package com.android.aluaide.project;

import android.app.Activity;

import com.android.aluaide.core.FusionActivity;

public class PageLauncher {
	
	public static void start(Activity ctx,String projectName) {
		startPage(ctx,projectName,"main");
	}
	
	public static void startPage(Activity ctx,String projectName,String page) {
		ctx.startActivity(FusionActivity.getIntent(ctx,projectName,page));
	}
}

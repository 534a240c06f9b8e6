/*
 * Base class for screens: it holds a Context that subclasses assign themselves, a log tag from the
 * runtime class's simple name, two setup hooks and a layout back handler that finishes.
 */
package com.torrator.oa.base;

import android.app.Activity;
import android.content.Context;
import android.view.View;

/**
 * 所有界面的基类：子类在onCreate中设置mContext，并实现initViews和initData
 */
public abstract class BaseActivity extends Activity {

	protected Context mContext;
	protected final String TAG = getClass().getSimpleName();

	/** 查找并初始化控件 */
	protected abstract void initViews();

	/** 加载界面数据 */
	protected abstract void initData();

	/**
	 * 布局中返回控件的点击事件（android:onClick="back"）
	 */
	public void back(View view) {
		finish();
	}
}

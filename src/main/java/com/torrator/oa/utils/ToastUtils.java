/*
 * Shows messages in one shared, centered toast built from the layout_toast layout. Each show call
 * inflates a new view holding the text and reuses the static Toast, so a new message replaces the
 * previous one. dismiss cancels the toast and clears the instance, so the next show builds a new
 * Toast.
 */
package com.torrator.oa.utils;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.torrator.oa.R;

public class ToastUtils {
	
	private static Toast instance = null;
	
	private static Context mContext = null;
	
	private static void getInstance(Context context, String msg, int flag){
		mContext = context;
		
		LayoutInflater inflate = LayoutInflater.from(context);
		View view = inflate.inflate(R.layout.layout_toast, null);
		TextView tvMsg = view.findViewById(R.id.toast_msg);
		tvMsg.setText(msg);
		
		if(null == instance){
			// The Toast keeps the context it was first created with; later calls only use their
			// context to inflate the view.
			instance = new Toast(mContext);
		}
		instance.setGravity(Gravity.CENTER, 0, 0);
		instance.setDuration(flag);
		instance.setView(view);
	}
	
	/**
	 * 显示Toast提示信息
	 * 
	 * @param context
	 * @param msg
	 */
	public static void show(Context context, String msg){
		if(null != context){
			getInstance(context, msg, Toast.LENGTH_SHORT);
			instance.show();
		}
	}
	
	/**
	 * 显示Toast提示信息
	 * 
	 * @param context
	 * @param msg
	 */
	public static void show(Context context, String msg, int flag){
		if(null != context){
			getInstance(context, msg, flag);
			instance.show();
		}
	}
	
	/**
	 * 隐藏Toast提示框
	 */
	public static void dismiss() {
		if (null != instance){
			instance.cancel();
			instance = null;
		}
	}
	
}

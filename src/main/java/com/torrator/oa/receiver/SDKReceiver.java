/*
 * Turns the two error broadcasts that LocationActivity registers it for, a key permission check
 * failure and a network error, into short toasts on the application context; any other action does
 * nothing.
 */
package com.torrator.oa.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

public class SDKReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		if (action.equals("permission check error")) {
			Toast.makeText(context.getApplicationContext(), "key 验证出错! 请在 AndroidManifest.xml 文件中检查 key 设置", Toast.LENGTH_SHORT).show();
		} else if (action.equals("network error")) {
			Toast.makeText(context.getApplicationContext(), "网络出错", Toast.LENGTH_SHORT).show();
		}
	}
}

/*
 * Finds a view by id in an activity or a view and casts it, unchecked, to the type the caller
 * assigns it to.
 */
package com.torrator.oa.utils;

import android.app.Activity;
import android.view.View;

public class ViewUtils {

	@SuppressWarnings("unchecked")
	public static <T extends View> T f(Activity context, int id) {
		return (T) context.findViewById(id);
	}
	
	@SuppressWarnings("unchecked")
	public static <T extends View> T f(View view, int id) {
		return (T) view.findViewById(id);
	}

}

/*
 * Stand-in for the Baidu map SDK, which is not served here: a renderer and a map server are not
 * rebuilt. Only the members that the app calls; the map keeps what is set on it and draws nothing.
 */
package com.baidu.mapapi.map;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.ZoomControls;

/**
 * Holds the children the real view has, in its order: the map surface (a plain area here), the
 * logo, the zoom controls and the scale.
 */
public class MapView extends FrameLayout {

	private final BaiduMap map = new BaiduMap();
	private final ZoomControls zoomControls;

	public MapView(Context context, AttributeSet attrs) {
		super(context, attrs);
		View surface = new View(context);
		surface.setBackgroundColor(Color.rgb(0xe8, 0xe8, 0xe8));
		addView(surface);
		TextView logo = new TextView(context);
		logo.setText("Baidu");
		addView(logo, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.BOTTOM | Gravity.LEFT));
		zoomControls = new ZoomControls(context);
		addView(zoomControls, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.BOTTOM | Gravity.RIGHT));
		TextView scale = new TextView(context);
		scale.setText("100m");
		addView(scale, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.LEFT));
	}

	public BaiduMap getMap() {
		return map;
	}

	public void showZoomControls(boolean show) {
		zoomControls.setVisibility(show ? VISIBLE : GONE);
	}

	/**
	 * These lifecycle calls do nothing here. The SDK's MapView uses them to resume, pause and free
	 * its map rendering.
	 */
	public void onResume() {
	}

	public void onPause() {
	}

	public void onDestroy() {
	}
}

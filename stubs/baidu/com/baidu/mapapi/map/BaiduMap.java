/*
 * Stand-in for the Baidu map SDK, which is not served here: a renderer and a map server are not
 * rebuilt. Only the members that the app calls; the map keeps what is set on it and draws nothing.
 */
package com.baidu.mapapi.map;

import java.util.ArrayList;
import java.util.List;

/** Keeps the status and the overlays set on the map. */
public class BaiduMap {

	private MapStatus mapStatus = new MapStatus(null, 12.0f);
	private final List<OverlayOptions> overlays = new ArrayList<OverlayOptions>();

	public void setMapStatus(MapStatusUpdate update) {
		mapStatus = update.applyTo(mapStatus);
	}

	public MapStatus getMapStatus() {
		return mapStatus;
	}

	/**
	 * Returns nothing, while the SDK's addOverlay returns the Overlay it added.
	 */
	public void addOverlay(OverlayOptions options) {
		overlays.add(options);
	}

	public List<OverlayOptions> getOverlays() {
		return overlays;
	}
}

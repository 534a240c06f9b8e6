/*
 * Abstract base for location callbacks; instances are passed to LocationUtils to receive each fix.
 */
package com.torrator.oa.widget.baidu;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;

public abstract class LocationListener implements BDLocationListener {

	@Override
	public abstract void onReceiveLocation(BDLocation location);

}

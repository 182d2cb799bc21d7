// Stand-in for the Baidu location SDK's LocationClientOption. Only the scan span (ms between
// fixes; 0 = one fix) changes what the stand-in client does.
package com.baidu.location;

public class LocationClientOption {
	int scanSpan;

	public void setScanSpan(int ms) {
		scanSpan = ms;
	}

	public void setOpenGps(boolean open) {
	}

	public void setCoorType(String type) {
	}

	public void setIsNeedAddress(boolean need) {
	}

	public void setNeedDeviceDirect(boolean need) {
	}
}

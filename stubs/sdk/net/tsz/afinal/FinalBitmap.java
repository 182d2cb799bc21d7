// Stand-in for afinal's FinalBitmap image loader: the app only configures it and clears its disk
// cache; the stand-in loads nothing and keeps no cache.
package net.tsz.afinal;

import android.content.Context;

public class FinalBitmap {
	int loadingImage, loadfailImage;

	public static FinalBitmap create(Context context) {
		return new FinalBitmap();
	}

	public FinalBitmap configLoadingImage(int resId) {
		loadingImage = resId;
		return this;
	}

	public FinalBitmap configLoadfailImage(int resId) {
		loadfailImage = resId;
		return this;
	}

	public void clearDiskCache() {
	}
}

// Stand-in for the Baidu map SDK's BaiduMapNavigation: opens a web route page for both points
// through an ACTION_VIEW intent (the host is a neutral placeholder).
package com.baidu.mapapi.navi;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

public class BaiduMapNavigation {
	public static void openWebBaiduMapNavi(NaviParaOption para, Context context) {
		Uri.Builder uri = Uri.parse("https://map.example/navi").buildUpon()
				.appendQueryParameter("origin", para.start.latitude + "," + para.start.longitude)
				.appendQueryParameter("destination", para.end.latitude + "," + para.end.longitude);
		if (para.startName != null) {
			uri.appendQueryParameter("origin_name", para.startName);
		}
		if (para.endName != null) {
			uri.appendQueryParameter("destination_name", para.endName);
		}
		Intent intent = new Intent(Intent.ACTION_VIEW, uri.build());
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}
}

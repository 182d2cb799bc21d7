/*
 * Lets the user create or change one circular geofence with a name, a radius and a center picked
 * by tapping the map. onCreate reads FromMark and, for editing, the GeoFenceModel extra, then
 * fills the fields and marks the starting center. Each map tap replaces centerLatLng and redraws
 * the marker. The tick button runs save, which checks the input, builds a SaveGeofenceRequestModel
 * and sends it through AsyncSaveGeofence. The reply's message is shown as a toast, and the screen
 * closes only on success.
 */
package com.SylaLia;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.Thinkrace_Car_Machine_Logic.SaveGeofenceDAL;
import com.Thinkrace_Car_Machine_Model.GeoFenceModel;
import com.Thinkrace_Car_Machine_Model.SaveGeofenceRequestModel;
import com.Thinkrace_Car_Machine_MyView.MyTextViw;
import com.RalveTra.Constant;
import com.RalveTra.SwipeBackActivity;
import com.RalveTra.ToolsClass;
import com.ZKXT.NewAiChaChe.R;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapPoi;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.model.LatLng;

import java.util.concurrent.Executors;

/*
 * 功能:添加(FromMark=Add)或编辑(FromMark=Edit)电子围栏,点击地图设置围栏中心
 */
public class GeoFenceEditActivity extends SwipeBackActivity {
	private Context context;
	private Dialog progressDialog;
	private SharedPreferences globalVariablesp;
	private ImageView main_title_button_left, main_title_button_right;
	private MyTextViw main_title_textview_left;
	private EditText GeoFenceEdit_Name, GeoFenceEdit_Radius;
	private MapView mMapView;
	private BaiduMap mBaiduMap;
	private LatLng centerLatLng;// 围栏中心
	private String FromMark;
	private GeoFenceModel geoFenceModel;
	private SaveGeofenceRequestModel saveGeofenceRequestModel;
	private SaveGeofenceDAL saveGeofenceDAL;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.geofenceedit_view);
		context = this;
		globalVariablesp = getSharedPreferences("globalvariable", Context.MODE_PRIVATE);
		FromMark = getIntent().getStringExtra("FromMark");
		// Used only when FromMark is "Edit"; any other value, null included, takes the add branch.
		geoFenceModel = (GeoFenceModel) getIntent().getSerializableExtra("GeoFenceModel");

		progressDialog = new ToolsClass().createLoadingDialog(context,
				context.getResources().getString(R.string.app_Loding));
		progressDialog.setCancelable(true);

		main_title_button_left = (ImageView) findViewById(R.id.main_title_button_left);
		main_title_button_left.setBackgroundResource(R.drawable.title_return);
		main_title_button_left.setVisibility(View.VISIBLE);
		main_title_button_left.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		main_title_textview_left = (MyTextViw) findViewById(R.id.main_title_textview_left);
		main_title_textview_left.setVisibility(View.VISIBLE);
		main_title_button_right = (ImageView) findViewById(R.id.main_title_button_right);
		main_title_button_right.setBackgroundResource(R.drawable.app_tick);
		main_title_button_right.setVisibility(View.VISIBLE);
		main_title_button_right.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				save();
			}
		});

		GeoFenceEdit_Name = (EditText) findViewById(R.id.GeoFenceEdit_Name);
		GeoFenceEdit_Radius = (EditText) findViewById(R.id.GeoFenceEdit_Radius);
		mMapView = (MapView) findViewById(R.id.GeoFenceEdit_MapView);
		mMapView.showZoomControls(false);
		mBaiduMap = mMapView.getMap();

		if ("Edit".equals(FromMark)) {
			main_title_textview_left.setText(context.getResources().getString(R.string.GeoFenceEdit_EditTitle));
			GeoFenceEdit_Name.setText(geoFenceModel.FenceName);
			GeoFenceEdit_Radius.setText(String.valueOf(geoFenceModel.Radius));
			centerLatLng = new LatLng(geoFenceModel.Latitude, geoFenceModel.Longitude);
		} else {
			// 新围栏的中心默认为所选设备的位置
			main_title_textview_left.setText(context.getResources().getString(R.string.GeoFenceEdit_AddTitle));
			// Latitude and Longitude are stored as strings; when absent, the default "0" puts the
			// center at 0,0. parseDouble throws NumberFormatException for a stored value that is
			// not a number.
			centerLatLng = new LatLng(Double.parseDouble(globalVariablesp.getString("Latitude", "0")),
					Double.parseDouble(globalVariablesp.getString("Longitude", "0")));
		}
		drawCenter();
		// Set without animation, so the map opens already centered on the fence at zoom 16.
		mBaiduMap.setMapStatus(MapStatusUpdateFactory.newLatLngZoom(centerLatLng, 16f));

		mBaiduMap.setOnMapClickListener(new BaiduMap.OnMapClickListener() {
			@Override
			public void onMapClick(LatLng latLng) {
				centerLatLng = latLng;
				drawCenter();
			}

			@Override
			public boolean onMapPoiClick(MapPoi mapPoi) {
				// POI taps return false and do not change centerLatLng.
				return false;
			}
		});
	}

	// 在围栏中心画标记
	private void drawCenter() {
		// clear() removes every overlay on this map, so exactly one center marker is visible after
		// each redraw.
		mBaiduMap.clear();
		mBaiduMap.addOverlay(new MarkerOptions().position(centerLatLng)
				.icon(BitmapDescriptorFactory.fromResource(R.drawable.location_gps)));
	}

	private void save() {
		String name = GeoFenceEdit_Name.getText().toString().trim();
		// An empty or non-numeric radius leaves 0, which the check below rejects. " 200 " trims to
		// 200 and passes, while "abc" or "-5" shows the radius error.
		int radius = 0;
		try {
			radius = Integer.parseInt(GeoFenceEdit_Radius.getText().toString().trim());
		} catch (NumberFormatException e) {
		}
		if (name.length() == 0) {
			Toast.makeText(context, R.string.GeoFenceEdit_NameEmpty, Toast.LENGTH_SHORT).show();
			return;
		}
		if (radius <= 0) {
			Toast.makeText(context, R.string.GeoFenceEdit_RadiusError, Toast.LENGTH_SHORT).show();
			return;
		}
		// A new request is built on each save, so each attempt sends the current fields and
		// centerLatLng.
		saveGeofenceRequestModel = new SaveGeofenceRequestModel();
		saveGeofenceRequestModel.Token = globalVariablesp.getString("Access_Token", "");
		// Editing keeps the fence's own DeviceId and GeofenceId. Adding uses the DeviceID
		// preference (-1 if absent) and GeofenceId 0.
		if ("Edit".equals(FromMark)) {
			saveGeofenceRequestModel.DeviceId = geoFenceModel.DeviceId;
			saveGeofenceRequestModel.GeofenceId = geoFenceModel.GeofenceId;
		} else {
			saveGeofenceRequestModel.DeviceId = globalVariablesp.getInt("DeviceID", -1);
			saveGeofenceRequestModel.GeofenceId = 0;
		}
		saveGeofenceRequestModel.FenceName = name;
		saveGeofenceRequestModel.Latitude = centerLatLng.latitude;
		saveGeofenceRequestModel.Longitude = centerLatLng.longitude;
		saveGeofenceRequestModel.Radius = radius;
		saveGeofenceRequestModel.MapType = Constant.MapType;
		new AsyncSaveGeofence().executeOnExecutor(Executors.newCachedThreadPool());
		progressDialog.show();
	}

	class AsyncSaveGeofence extends AsyncTask<String, String, String> {

		@Override
		protected String doInBackground(String... params) {
			saveGeofenceDAL = new SaveGeofenceDAL();
			return saveGeofenceDAL.SaveGeofence(saveGeofenceRequestModel);
		}

		@Override
		protected void onPostExecute(String result) {
			// The dialog is dismissed first, before any toast or finish. The server's message is
			// shown whatever the state; only state 0 closes the screen, so after a rejection the
			// input stays for another try.
			progressDialog.dismiss();
			if (!"NetworkError".equals(result)) {
				Toast.makeText(context, saveGeofenceDAL.returnMessage(), Toast.LENGTH_SHORT).show();
				if (saveGeofenceDAL.returnState() == Constant.State_0.intValue()) {
					finish();
				}
			} else {
				Toast.makeText(context, R.string.app_NetworkError, Toast.LENGTH_SHORT).show();
			}
		}
	}
}

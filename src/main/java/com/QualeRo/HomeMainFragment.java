/*
 * Shows the user's tracked devices on a map, a bottom panel for the selected device, a pop-up info
 * window above it and menu entries that open other screens. AsyncDeviceListForMap fetches the list
 * once when the view is created and again on each periodic broadcast from TimeIntervalService
 * while the fragment is resumed. Its onPostExecute picks the selected index, and
 * DrawableCarInformation then redraws every marker and calls selectCar, which fills the panel,
 * requests the address and either fits all devices in view (cluster mode) or shows the info
 * window. The index selectorPosition points into deviceList, markList and latLngList alike, and
 * every selection is mirrored into the "globalvariable" shared preferences. onResume reads the
 * display mode from IsPolymerization and starts the refresh service; onPause stops it again.
 */
package com.QualeRo;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.SylaLia.DeviceDetailsActivity;
import com.SylaLia.ExcdeptionListActivity;
import com.SylaLia.GeoFenceListActivity;
import com.SylaLia.HistoryActivity;
import com.SylaLia.HtmlCommandListActivity;
import com.SylaLia.MainSlidingMenuActivity;
import com.SylaLia.StrokeActivity;
import com.SylaLia.TrackingActivity;
import com.Thinkrace_Car_Machine_Logic.AddressDAL;
import com.Thinkrace_Car_Machine_Logic.DeviceListForMapDAL;
import com.Thinkrace_Car_Machine_Model.DeviceListForMapModel;
import com.Thinkrace_Car_Machine_Model.DeviceListModel;
import com.Thinkrace_Car_Machine_Model.GetAddressByLatLngRequestModel;
import com.Thinkrace_Car_Machine_MyView.MyTextViw;
import com.RalveTra.Constant;
import com.RalveTra.ResolveData;
import com.RalveTra.TimeIntervalService;
import com.RalveTra.ToolsClass;
import com.ZKXT.NewAiChaChe.R;
import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.clusterutil.clustering.Cluster;
import com.baidu.mapapi.clusterutil.clustering.ClusterItem;
import com.baidu.mapapi.clusterutil.clustering.ClusterManager;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.InfoWindow;
import com.baidu.mapapi.map.MapPoi;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapViewLayoutParams;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.MyLocationData;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.map.Projection;
import com.baidu.mapapi.map.TextureMapView;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.model.LatLngBounds;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executors;

/**
 * The title menu button, the list button and onResume cast getActivity() to
 * MainSlidingMenuActivity, so this fragment has to be hosted by that activity.
 */
public class HomeMainFragment extends Fragment {

	private Context context;
	private SharedPreferences globalVariablesp;

	private View Title_layout;
	private ImageView main_title_button_left, main_title_button_right,
			main_title_button_right2, main_title_button_right3;
	private TextView main_title_textview_left;
	/**
	 * Request sent by every fetch. It is filled once in onCreate, so the user id, token and
	 * language stay as they were at creation for the fragment's whole life.
	 */
	private DeviceListForMapModel deviceListForMapModel;
	/**
	 * Always the most recently started fetch; each new fetch replaces it, so the dialog's cancel
	 * and stopTimeIntervalService reach only that latest task.
	 */
	private AsyncDeviceListForMap asyncDeviceListForMap;
	/**
	 * Devices from the last successful fetch, cleared and refilled in place so that
	 * selectorPosition, markList, latLngList and MyItem indices all point into it.
	 */
	private List<DeviceListModel> deviceList;

	private TextureMapView mMapView;
	/**
	 * Static so that the static setonGetHearthDateListener can reach the map; it holds the map of
	 * the view created last.
	 */
	private static BaiduMap mBaiduMap;
	private LatLng myLocationLatLng;
	private LatLng selectorCarLatLng;
	private Marker carMarker;
	/**
	 * Markers in deviceList order; OnCar and NextCar read the selected device's position from
	 * here.
	 */
	private List<Marker> markList;
	/**
	 * Parsed coordinates in deviceList order; setMapZoom fits the camera to all of them.
	 */
	private List<LatLng> latLngList;
	private OverlayOptions carOverlay;
	private Projection projection;

	private View CarInformationPopupWindow;
	private MyTextViw CarNo_TextView, LocationTime_TextView;
	private ImageView Track_ImageView;

	private ImageView OnCar, NextCar;
	/**
	 * Rebuilt by setInfoWindow on every single-mode selection, so it always points at the last
	 * selected device.
	 */
	private static InfoWindow CarInfoWindow;
	/**
	 * Tracks whether the info window is on screen; map clicks, marker clicks and selectCar all
	 * update it so that hide and show stay paired.
	 */
	static boolean showPopupWindow = false;
	/**
	 * -1 means nothing has been selected yet; onPostExecute then picks index 0 instead of
	 * searching for the stored SelectId.
	 */
	private Integer selectorPosition = -1;

	private MyTextViw Home_Address, Home_DeviceName, OfflineTime_TextView,
			OilAndElectricity_TextView, Status_TextView;
	private CheckBox Home_Down;
	private LinearLayout Home_LinearLayout, Bottom_LinearLayout;

	public MyLocationListenner myListener = new MyLocationListenner();
	private LocationClient mLocClient;
	/**
	 * Only the first location fix changes the zoom; later fixes just move the location marker.
	 */
	boolean isFirstLoc = true;
	private String LocationAddress = "";

	private ImageView fangda, suoxiao;
	/**
	 * Mirror of the zoom the buttons last asked for, kept between 3 and 21; setMapZoom also reads
	 * it back after fitting all devices.
	 */
	private float zoomlevel = 20;
	private boolean isFirst = true;
	/**
	 * Alternates on each long press between hiding and showing the title bar and the home panel.
	 */
	private boolean isFitstLognTouch = true;
	private boolean isOnResume = false;
	/**
	 * True selects cluster mode (every device fitted in view, no info window); false selects
	 * single mode (follow the selected device with its info window).
	 */
	private boolean isMapZoom = false;
	/**
	 * Set by a cluster-mode redraw; the next OnCar or NextCar press redraws the markers once in
	 * single mode instead of only reselecting.
	 */
	private boolean isFirstCarTouch = false;

	private LinearLayout Tracking_LinearLayout, History_LinearLayout,
			Stroke_LinearLayout, Fence_LinearLayout,
			StrokeWebView_LinearLayout, Alarm_LinearLayout,
			Setting_LinearLayout;

	private Dialog progressDialog;
	private ClusterManager<MyItem> mClusterManager;
	private List<MyItem> items;

	private Intent TimeIntervalIntent;
	private IntentFilter intentFilter;
	private TimeIntervalReceiver timeIntervalReceiver;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		context = getActivity();
		globalVariablesp = getActivity().getSharedPreferences(
				"globalvariable", Context.MODE_PRIVATE);

		deviceListForMapModel = new DeviceListForMapModel();
		asyncDeviceListForMap = new AsyncDeviceListForMap();
		deviceList = new ArrayList<DeviceListModel>();
		items = new ArrayList<MyItem>();
		// -1 is stored when no user id has been saved.
		deviceListForMapModel.UserId = globalVariablesp.getInt(
				"UserID", -1);
		deviceListForMapModel.Keyword = "";
		deviceListForMapModel.Token = globalVariablesp.getString(
				"Access_Token", "");
		deviceListForMapModel.MapType = Constant.MapType;
		deviceListForMapModel.Language = new ToolsClass().GetLanguage();

		markList = new ArrayList<Marker>();
		latLngList = new ArrayList<LatLng>();

		intentFilter = new IntentFilter();
		// The action carries the package name; TimeIntervalReceiver compares against the same
		// string, so only this package's broadcast starts a refresh.
		intentFilter.addAction("TimeIntervalService_Action"
				+ new ToolsClass().GetPackageName(context));
		timeIntervalReceiver = new TimeIntervalReceiver();
		// 定时任务 TimeIntervalService
		TimeIntervalIntent = new Intent(context, TimeIntervalService.class);
		// MonitorRefreshTime is in seconds, is read with a fallback of 10, and is sent to the
		// service in milliseconds: 10 becomes 10000.
		TimeIntervalIntent.putExtra("TimeInterval", globalVariablesp.getInt(
				"MonitorRefreshTime", globalVariablesp
						.getInt("MonitorRefreshTime",
								10)) * 1000);

		progressDialog = new ToolsClass().createLoadingDialog(context, context
				.getResources().getString(R.string.app_Loding));
		progressDialog.setCancelable(true);
		// Cancelling the loading dialog cancels the fetch in progress, so its onPostExecute does
		// not run and the map keeps what it already shows.
		progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

			@Override
			public void onCancel(DialogInterface dialog) {
				asyncDeviceListForMap.cancel(true);
			}
		});

		// super.onCreate runs only after all fields are set.
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater,
			ViewGroup container, Bundle savedInstanceState) {
		View layout = inflater.inflate(R.layout.home_main_fragment_view,
				container, false);
		// Every view and listener is wired before the fetch starts, because onPostExecute writes
		// into these views.
		getView(layout);
		asyncDeviceListForMap = new AsyncDeviceListForMap();
		// executeOnExecutor with its own pool keeps this fetch from queuing behind other
		// AsyncTasks on the default serial executor.
		asyncDeviceListForMap.executeOnExecutor(Executors.newCachedThreadPool());
		// The dialog stays up until onPostExecute dismisses it or the user cancels it.
		progressDialog.show();
		Log.i("HomeMainFragment", "onCreateView");
		return layout;
	}

	/**
	 * Finds, configures and wires every view of the layout and the car pop-up, sets up the map,
	 * its cluster manager and the location client, and ends by showing the function menu.
	 * onCreateView calls it once per view.
	 */
	public void getView(View v) {
		Title_layout = v.findViewById(R.id.Title_layout);
		main_title_button_left = (ImageView) v
				.findViewById(R.id.main_title_button_left);
		main_title_button_left.setBackgroundResource(R.drawable.title_menu);
		main_title_button_left.setVisibility(View.VISIBLE);
		main_title_button_left.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				MainSlidingMenuActivity fca = (MainSlidingMenuActivity) getActivity();
				fca.toggle();
			}
		});

		main_title_textview_left = (TextView) v
				.findViewById(R.id.main_title_textview_left);
		main_title_textview_left.setText(context
				.getResources().getString(R.string.Home_Title));
		main_title_textview_left.setVisibility(View.VISIBLE);

		main_title_button_right = (ImageView) v
				.findViewById(R.id.main_title_button_right);
		main_title_button_right.setBackgroundResource(R.drawable.title_list);
		main_title_button_right.setVisibility(View.VISIBLE);
		main_title_button_right.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Fragment deviceListHostFragment = new DeviceListHostFragment();
				((MainSlidingMenuActivity) getActivity()).switchContent(
						deviceListHostFragment, "");
			}
		});

		main_title_button_right2 = (ImageView) v
				.findViewById(R.id.main_title_button_right2);
		main_title_button_right2.setBackgroundResource(R.drawable.title_alarm);
		main_title_button_right2.setVisibility(View.VISIBLE);
		main_title_button_right2.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Records which entry point opened the alarm list: "UserMessage" from this title
				// button, "DeviceMessage" from the Alarm menu entry.
				globalVariablesp
						.edit()
						.putString("AlarmListFromMark",
								"UserMessage")
						.commit();
				ToolsClass.startNewAcyivity(context,
						ExcdeptionListActivity.class);
			}
		});

		main_title_button_right3 = (ImageView) v
				.findViewById(R.id.main_title_button_right3);
		main_title_button_right3.setBackgroundResource(R.drawable.title_all);
		main_title_button_right3.setVisibility(View.VISIBLE);
		main_title_button_right3.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Toggles the display mode. Leaving cluster mode redraws, then zooms to 20 around
				// selectorCarLatLng, which the redraw has just refreshed; entering cluster mode
				// redraws, and selectCar then fits every device in view.
				if (isMapZoom) {
					isMapZoom = false;
					showPopupWindow = true;
					DrawableCarInformation();
					setZoom(20);
					zoomlevel = 20;
				} else {
					isMapZoom = true;
					DrawableCarInformation();
				}
			}
		});

		mMapView = (TextureMapView) v.findViewById(R.id.bmapView);
		mMapView.showZoomControls(false);
		mBaiduMap = mMapView.getMap();
		mBaiduMap
				.setOnMapLoadedCallback(new BaiduMap.OnMapLoadedCallback() {
					public void onMapLoaded() {
					}
				});

		// Initial zoom before any device data arrives.
		MapStatus u = new MapStatus.Builder().zoom(20).build();
		mBaiduMap.animateMapStatus(MapStatusUpdateFactory.newMapStatus(u));
		mClusterManager = new ClusterManager<MyItem>(getActivity(), mBaiduMap);
		// The cluster manager listens for camera changes so it can regroup items after each pan or
		// zoom.
		mBaiduMap.setOnMapStatusChangeListener(mClusterManager);

		// 定位初始化
		mLocClient = new LocationClient(getActivity());
		mLocClient.registerLocationListener(myListener);
		LocationClientOption option = new LocationClientOption();
		option.setOpenGps(true);// 打开gps
		option.setCoorType("bd09ll"); // 设置坐标类型
		// Ask for a location fix every 3000 ms, with address and heading included.
		option.setScanSpan(3000);
		option.setIsNeedAddress(true);
		option.setNeedDeviceDirect(true);
		mLocClient.setLocOption(option);

		/* 车辆信息POPUPWINDOW */
		CarInformationPopupWindow = LayoutInflater.from(getActivity()).inflate(
				R.layout.car_information_popuwindow_view, null);
		CarNo_TextView = (MyTextViw) CarInformationPopupWindow
				.findViewById(R.id.CarNo_TextView);
		LocationTime_TextView = (MyTextViw) CarInformationPopupWindow
				.findViewById(R.id.LocationTime_TextView);
		Track_ImageView = (ImageView) CarInformationPopupWindow
				.findViewById(R.id.Track_ImageView);

		// A plain map tap hides the info window only when it is shown, keeping showPopupWindow in
		// step.
		mBaiduMap.setOnMapClickListener(new BaiduMap.OnMapClickListener() {
			
			@Override
			public boolean onMapPoiClick(MapPoi arg0) {
				return false;
			}
			
			@Override
			public void onMapClick(LatLng arg0) {
				if (showPopupWindow) {
					mBaiduMap.hideInfoWindow();
					showPopupWindow = !showPopupWindow;
				}
				Log.i("mBaiduMap", "onMapClick");
			}
		});
		mBaiduMap.setOnMapLongClickListener(new BaiduMap.OnMapLongClickListener() {

			@Override
			public void onMapLongClick(LatLng arg0) {
				// Long press toggles full-screen only when the IsFullScreen preference is on.
				if (globalVariablesp.getBoolean("IsFullScreen",
						false)) {
					if (isFitstLognTouch) {
						isFitstLognTouch = false;
						Title_layout.setVisibility(View.GONE);
						Home_LinearLayout.setVisibility(View.GONE);
					} else {
						isFitstLognTouch = true;
						Title_layout.setVisibility(View.VISIBLE);
						Home_LinearLayout.setVisibility(View.VISIBLE);
					}
				}

			}
		});

		mClusterManager
				.setOnClusterClickListener(new ClusterManager.OnClusterClickListener<MyItem>() {

					@Override
					public boolean onClusterClick(
							Cluster<MyItem> cluster) {
						// Tapping a cluster only recentres on it; the zoom does not change.
						moveToPoint(cluster.getPosition());
						Log.i("HomeMainFragment",
								"setOnClusterClickListener,cluster="
										+ cluster.getSize());
						return false;
					}
				});

		mClusterManager
				.setOnClusterItemClickListener(new ClusterManager.OnClusterItemClickListener<MyItem>() {

					@Override
					public boolean onClusterItemClick(MyItem item) {

						// Item click: show the info window if it is hidden, select the device
						// whose deviceList index the item carries, mirror it into preferences and
						// refresh the panel.
						if (!showPopupWindow) {
							mBaiduMap.showInfoWindow(CarInfoWindow);
							showPopupWindow = !showPopupWindow;
						}
						selectorPosition = item.getIndex();
						selectorCarLatLng = item.getPosition();
						// Each selection path in this class writes the same eight keys, with
						// DeviceID and SelectId both set to the device id.
						globalVariablesp
								.edit()
								.putInt("DeviceID",
										deviceList.get(selectorPosition).Id)
								.putInt("Status",
										deviceList.get(selectorPosition).Status)
								.putString(
										"DeviceName",
										deviceList.get(selectorPosition).Name)
								.putString(
										"Latitude",
										deviceList.get(selectorPosition).Latitude)
								.putString(
										"Longitude",
										deviceList.get(selectorPosition).Longitude)
								.putInt("DeviceModel",
										deviceList.get(selectorPosition).Model)
								.putInt("SelectId",
										deviceList.get(selectorPosition).Id)
								.putString(
										"SerialNumber",
										deviceList.get(selectorPosition).SerialNumber)
								.commit();
						selectCar();

						Log.i("HomeMainFragment",
								"setOnClusterItemClickListener,selectorCarLatLng="
										+ selectorCarLatLng
										+ "selectorPosition="
										+ selectorPosition);
						return false;
					}
				});

		// 事件监听
		mBaiduMap.setOnMarkerClickListener(new BaiduMap.OnMarkerClickListener() {
			public boolean onMarkerClick(Marker marker) {

				// The preference, not isMapZoom, decides how the tapped marker is turned into an
				// index.
				boolean isPolymerization = globalVariablesp.getBoolean(
						"IsPolymerization", false);
				if (isPolymerization) {
					if (!showPopupWindow) {
						CarInformationPopupWindow.setVisibility(View.VISIBLE);
						showPopupWindow = !showPopupWindow;
					}

					// Finds the device by exact coordinate equality with the cluster items; when
					// several devices share one position, the last match (the highest index) wins.
					for (int i = 0; i < items.size(); i++) {
						if (marker.getPosition().latitude == items.get(i)
								.getPosition().latitude
								&& marker.getPosition().longitude == items
										.get(i).getPosition().longitude) {
							selectorPosition = items.get(i).getIndex();
							selectorCarLatLng = items.get(i).getPosition();
						}
					}

					Log.i("selectorPosition",
							"mBaiduMap=" + String.valueOf(selectorPosition));
					globalVariablesp
							.edit()
							.putInt("DeviceID",
									deviceList.get(selectorPosition).Id)
							.putInt("Status",
									deviceList.get(selectorPosition).Status)
							.putString("DeviceName",
									deviceList.get(selectorPosition).Name)
							.putString("Latitude",
									deviceList.get(selectorPosition).Latitude)
							.putString("Longitude",
									deviceList.get(selectorPosition).Longitude)
							.putInt("DeviceModel",
									deviceList.get(selectorPosition).Model)
							.putInt("SelectId",
									deviceList.get(selectorPosition).Id)
							.putString("SerialNumber",
									deviceList.get(selectorPosition).SerialNumber)
							.commit();
					selectCar();
					return false;
				} else {
					// Single mode: recentre on the tapped marker before selecting it.
					moveToPoint(marker.getPosition());
					// 标记的 ZIndex 即设备在列表中的位置
					selectorPosition = marker.getZIndex();
					selectorCarLatLng = marker.getPosition();

					Log.i("selectorPosition",
							"mBaiduMap=" + String.valueOf(selectorPosition));
					globalVariablesp
							.edit()
							.putInt("DeviceID",
									deviceList.get(selectorPosition).Id)
							.putInt("Status",
									deviceList.get(selectorPosition).Status)
							.putString("DeviceName",
									deviceList.get(selectorPosition).Name)
							.putString("Latitude",
									deviceList.get(selectorPosition).Latitude)
							.putString("Longitude",
									deviceList.get(selectorPosition).Longitude)
							.putInt("DeviceModel",
									deviceList.get(selectorPosition).Model)
							.putInt("SelectId",
									deviceList.get(selectorPosition).Id)
							.putString("SerialNumber",
									deviceList.get(selectorPosition).SerialNumber)
							.commit();
					selectCar();
					return false;
				}

			}
		});

		/* MAP BUTTON */
		OnCar = (ImageView) v.findViewById(R.id.OnCar);
		OnCar.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				try {
					isMapZoom = false;
					// Steps forward with wrap-around. With 3 devices, index 2 goes to 0, and the
					// initial -1 also goes to 0; with one device the index stays 0.
					if (deviceList.size() > 1) {
						if (selectorPosition == deviceList.size() - 1) {
							selectorPosition = 0;
						} else {
							selectorPosition++;
						}
					} else {
						selectorPosition = 0;
					}

					globalVariablesp
							.edit()
							.putInt("DeviceID",
									deviceList.get(selectorPosition).Id)
							.putInt("Status",
									deviceList.get(selectorPosition).Status)
							.putString("DeviceName",
									deviceList.get(selectorPosition).Name)
							.putString("Latitude",
									deviceList.get(selectorPosition).Latitude)
							.putString("Longitude",
									deviceList.get(selectorPosition).Longitude)
							.putInt("DeviceModel",
									deviceList.get(selectorPosition).Model)
							.putInt("SelectId",
									deviceList.get(selectorPosition).Id)
							.putString(
									"SerialNumber",
									deviceList.get(selectorPosition).SerialNumber)
							.commit();
					// markList is filled in deviceList order by DrawableCarInformation, so the
					// same index gives the marker's position.
					selectorCarLatLng = markList.get(selectorPosition)
							.getPosition();
					Log.i("HomeMainFragment",
							"OnCar="
									+ String.valueOf(selectorPosition)
									+ ",Latitude="
									+ deviceList.get(selectorPosition).Latitude
									+ ",Longitude="
									+ deviceList.get(selectorPosition).Longitude
									+ ",selectorCarLatLng="
									+ String.valueOf(selectorCarLatLng));

					// After a cluster-mode redraw the first press redraws all markers in single
					// mode (isMapZoom was just cleared); later presses only reselect.
					if (isFirstCarTouch) {
						isFirstCarTouch = false;
						DrawableCarInformation();
					} else {
						selectCar();
					}
					// setZoom centres on the selectorCarLatLng set above, so the order of these
					// steps matters.
					setZoom(21);
					zoomlevel = 21;
					// Shows or hides the OBD menu entry for the newly selected device.
					showOBD();
				} catch (Exception e) {
					e.printStackTrace();
				}

			}
		});

		NextCar = (ImageView) v.findViewById(R.id.NextCar);
		NextCar.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				isMapZoom = false;
				try {
					// Steps backward with wrap-around: with 3 devices, index 1 goes to 0 and index
					// 0 goes to 2.
					if (selectorPosition != 0) {
						selectorPosition--;
					} else {
						if (deviceList.size() > 1) {
							selectorPosition = deviceList.size() - 1;
						} else {
							selectorPosition = 0;
						}
					}

					globalVariablesp
							.edit()
							.putInt("DeviceID",
									deviceList.get(selectorPosition).Id)
							.putInt("Status",
									deviceList.get(selectorPosition).Status)
							.putString("DeviceName",
									deviceList.get(selectorPosition).Name)
							.putString("Latitude",
									deviceList.get(selectorPosition).Latitude)
							.putString("Longitude",
									deviceList.get(selectorPosition).Longitude)
							.putInt("DeviceModel",
									deviceList.get(selectorPosition).Model)
							.putInt("SelectId",
									deviceList.get(selectorPosition).Id)
							.putString(
									"SerialNumber",
									deviceList.get(selectorPosition).SerialNumber)
							.commit();
					selectorCarLatLng = markList.get(selectorPosition)
							.getPosition();
					Log.i("HomeMainFragment",
							"NextCar="
									+ String.valueOf(selectorPosition)
									+ ",Latitude="
									+ deviceList.get(selectorPosition).Latitude
									+ ",Longitude="
									+ deviceList.get(selectorPosition).Longitude
									+ ",selectorCarLatLng="
									+ String.valueOf(selectorCarLatLng));

					// Same first-press rule as OnCar: one full redraw after cluster mode, then
					// plain reselection.
					if (isFirstCarTouch) {
						DrawableCarInformation();
						isFirstCarTouch = false;
					} else {
						selectCar();
					}
					setZoom(21);
					zoomlevel = 21;
					showOBD();

				} catch (Exception e) {
					e.printStackTrace();
				}

			}
		});

		fangda = (ImageView) v.findViewById(R.id.fangda);
		fangda.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// One zoom step in, capped at 21 with a toast; from 20 the first press already
				// reaches the cap and shows the toast.
				zoomlevel += 1;
				if (zoomlevel >= 21) {
					setZoom(21);
					zoomlevel = 21;
					Toast.makeText(context, context
							.getResources().getString(R.string.Home_Biggest), Toast.LENGTH_SHORT)
							.show();
				} else {
					setZoom(zoomlevel);
				}

			}
		});

		suoxiao = (ImageView) v.findViewById(R.id.suoxiao);
		suoxiao.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// One zoom step out, floored at 3; from 4 one press reaches the floor and shows
				// the toast.
				zoomlevel -= 1;
				if (zoomlevel <= 3) {
					setZoom(3);
					zoomlevel = 3;
					Toast.makeText(context, context
							.getResources().getString(R.string.Home_Least), Toast.LENGTH_SHORT)
							.show();
				} else {
					setZoom(zoomlevel);
				}

			}
		});

		/* HOME INFO VIEW */
		Home_DeviceName = (MyTextViw) v.findViewById(R.id.Home_DeviceName);
		Home_Address = (MyTextViw) v.findViewById(R.id.Home_Address);
		OfflineTime_TextView = (MyTextViw) v
				.findViewById(R.id.OfflineTime_TextView);
		Status_TextView = (MyTextViw) v.findViewById(R.id.Status_TextView);
		OilAndElectricity_TextView = (MyTextViw) v
				.findViewById(R.id.OilAndElectricity_TextView);

		Home_Down = (CheckBox) v.findViewById(R.id.Home_Down);
		Bottom_LinearLayout = (LinearLayout) v
				.findViewById(R.id.Bottom_LinearLayout);
		Home_Down.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton arg0, boolean arg1) {
				// Checked collapses the panel by hiding the address and the bottom menu.
				if (arg1) {
					Home_Address.setVisibility(View.GONE);
					Bottom_LinearLayout.setVisibility(View.GONE);
				} else {
					Home_Address.setVisibility(View.VISIBLE);
					Bottom_LinearLayout.setVisibility(View.VISIBLE);
				}

			}
		});

		Home_LinearLayout = (LinearLayout) v
				.findViewById(R.id.Home_LinearLayout);

		// MENU
		Tracking_LinearLayout = (LinearLayout) v
				.findViewById(R.id.Tracking_LinearLayout);
		Tracking_LinearLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				ToolsClass.startNewAcyivity(context, TrackingActivity.class);
			}
		});

		History_LinearLayout = (LinearLayout) v
				.findViewById(R.id.History_LinearLayout);
		History_LinearLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				ToolsClass.startNewAcyivity(context, HistoryActivity.class);
			}
		});

		Stroke_LinearLayout = (LinearLayout) v
				.findViewById(R.id.Stroke_LinearLayout);
		Stroke_LinearLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				ToolsClass.startNewAcyivity(context, StrokeActivity.class);
			}
		});

		Fence_LinearLayout = (LinearLayout) v
				.findViewById(R.id.Fence_LinearLayout);
		Fence_LinearLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				ToolsClass.startNewAcyivity(context, GeoFenceListActivity.class);
			}
		});

		StrokeWebView_LinearLayout = (LinearLayout) v
				.findViewById(R.id.StrokeWebView_LinearLayout);
		StrokeWebView_LinearLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				ToolsClass.startNewAcyivity(context, StrokeActivity.class);
			}
		});

		Alarm_LinearLayout = (LinearLayout) v
				.findViewById(R.id.Alarm_LinearLayout);
		Alarm_LinearLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				globalVariablesp.edit()
						.putString("AlarmListFromMark","DeviceMessage")
						.commit();
				ToolsClass.startNewAcyivity(context, ExcdeptionListActivity.class);
			}
		});

		Setting_LinearLayout = (LinearLayout) v
				.findViewById(R.id.Setting_LinearLayout);
		Setting_LinearLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// 999: 只读帐号
				if (context.getSharedPreferences("globalvariable", Context.MODE_PRIVATE).getInt("ThisLoginType", 0) 
						== 999) {
					Toast.makeText(context, "此账号无编辑权限",
							Toast.LENGTH_LONG).show();
				} else {
					// A UserType of 3 gets the UserType toast instead of the command list; the
					// default -1 opens the list.
					if (globalVariablesp.getInt("UserType", -1) != 3) {
						ToolsClass.startNewAcyivity(context,
								HtmlCommandListActivity.class);
					} else {
						Toast.makeText(context, R.string.UserType,
								Toast.LENGTH_LONG).show();
					}
				}

			}
		});

		// Runs last, once every menu view has been found.
		showFunctionMenu();
	}

	/**
	 * Sets the base visibility of the menu. An "OBD" device type shows the StrokeWebView entry,
	 * any other type shows Alarm, and showOBD later switches Setting and StrokeWebView per device.
	 */
	public void showFunctionMenu() {
		Tracking_LinearLayout.setVisibility(View.VISIBLE);
		Fence_LinearLayout.setVisibility(View.VISIBLE);
		History_LinearLayout.setVisibility(View.VISIBLE);
		if ("OBD".equals(Constant.DeviceType)) {
			StrokeWebView_LinearLayout.setVisibility(View.VISIBLE);

		} else {
			Alarm_LinearLayout.setVisibility(View.VISIBLE);
		}
		Setting_LinearLayout.setVisibility(View.VISIBLE);
	}

	/**
	 * Rebuilds all device markers from deviceList. Every map overlay is cleared first, and in
	 * cluster mode the cluster items are rebuilt too. latLngList and markList are refilled in
	 * deviceList order, so index i means the same device in all three lists.
	 */
	public void DrawableCarInformation() {
		// In cluster mode the old cluster items are dropped so that addItems below does not add
		// them twice.
		if (isMapZoom) {
			isFirstCarTouch = true;
			if (items.size()>0) {
				items.clear();
				mClusterManager.clearItems();
			}
		}
		try {
			markList.clear();
			// Clearing the map removes every overlay, including old markers and the info window.
			mBaiduMap.clear();
		} catch (Exception e) {
			e.printStackTrace();
		}

		try {
			latLngList.clear();
		} catch (Exception e) {
			e.printStackTrace();
		}

		int size = deviceList.size();
		for (int i = 0; i < size; i++) {
			LatLng latLngTemp;
			// A missing or malformed coordinate stays 0, so the device still gets a marker and all
			// three lists keep the same indices.
			double Latitude = 0, Longitude = 0;
			try {
				Latitude = Double.parseDouble(deviceList.get(i).Latitude);
			} catch (Exception e) {
				e.printStackTrace();
			}
			try {
				Longitude = Double.parseDouble(deviceList.get(i).Longitude);
			} catch (Exception e) {
				e.printStackTrace();
			}
			latLngTemp = new LatLng(Latitude, Longitude);
			latLngList.add(latLngTemp);

			// Cluster mode adds a MyItem for the cluster manager and also a plain marker with the
			// same icon choice.
			if (isMapZoom) {
				items.add(new MyItem(latLngTemp, i,
						deviceList.get(i).Status, deviceList.get(i).DataType));
				BitmapDescriptor bdView;
				if (deviceList.get(i).Status == 1
						|| deviceList.get(i).Status == 2) {
					if (deviceList.get(i).DataType == 1) {
						bdView = BitmapDescriptorFactory
								.fromResource(R.drawable.location_gps);
					} else {
						bdView = BitmapDescriptorFactory
								.fromResource(R.drawable.location_lbs);
					}
				} else {
					bdView = BitmapDescriptorFactory
							.fromResource(R.drawable.location_offline);
				}
				carOverlay = new MarkerOptions().position(latLngTemp).icon(
						bdView);
				carMarker = (Marker) mBaiduMap.addOverlay(carOverlay);
				// The z-index stores the deviceList index; the single-mode marker click reads it
				// back.
				carMarker.setZIndex(i);
				markList.add(carMarker);
			} else {

				BitmapDescriptor bdView;
				if (deviceList.get(i).Status == 1
						|| deviceList.get(i).Status == 2) {
					if (deviceList.get(i).DataType == 1) {
						bdView = BitmapDescriptorFactory
								.fromResource(R.drawable.location_gps);
					} else {
						bdView = BitmapDescriptorFactory
								.fromResource(R.drawable.location_lbs);
					}
				} else {
					bdView = BitmapDescriptorFactory
							.fromResource(R.drawable.location_offline);
				}

				carOverlay = new MarkerOptions().position(latLngTemp).icon(
						bdView);
				carMarker = (Marker) mBaiduMap.addOverlay(carOverlay);
				carMarker.setZIndex(i);
				markList.add(carMarker);

			}

			// Refreshes the selected position from the newly parsed coordinates.
			if (selectorPosition == i) {
				selectorCarLatLng = latLngTemp;
			}

		}

		// The items go to the cluster manager only after the loop; they are grouped on the next
		// cluster() call or camera change.
		if (isMapZoom) {
			mClusterManager.addItems(items);
		}

		// Every redraw ends by refreshing the panel and camera for the current selection.
		selectCar();
	}

	/**
	 * Fills the bottom panel for selectorPosition, requests its address, then either fits all
	 * devices (cluster mode) or shows the info window (single mode). Any exception, such as an
	 * index outside deviceList, is caught for the whole method.
	 */
	private void selectCar() {

		try {
			Home_DeviceName.setText(deviceList.get(selectorPosition).Name);
			
			// Statuses 1 and 2 use black text; any other status uses gray.
			if (deviceList.get(selectorPosition).Status == 1
					|| deviceList.get(selectorPosition).Status == 2 ) {
				Home_DeviceName.setTextColor(context
						.getResources().getColor(R.color.Color_Black));
				Status_TextView
						.setTextColor(context.getResources()
								.getColor(R.color.Color_Black));
				OfflineTime_TextView
						.setTextColor(context.getResources()
								.getColor(R.color.Color_Black));
				Home_Address.setTextColor(context
						.getResources().getColor(R.color.Color_Black));

			} else {
				Home_DeviceName.setTextColor(context
						.getResources().getColor(R.color.Color_Gray_Best));
				Status_TextView
						.setTextColor(context.getResources()
								.getColor(R.color.Color_Gray_Best));
				OfflineTime_TextView
						.setTextColor(context.getResources()
								.getColor(R.color.Color_Gray_Best));
				Home_Address.setTextColor(context
						.getResources().getColor(R.color.Color_Gray_Best));

			}
			
			// Each status sets its own label. 1 shows the speed, 2 the stop time, 3 the offline
			// time, 0 and 4 hide the time line, and any other value keeps the previous text.
			if (deviceList.get(selectorPosition).Status == 1) {
				Status_TextView.setText(context
						.getResources().getString(R.string.Home_Status1));
				OfflineTime_TextView.setVisibility(View.VISIBLE);
				// Speed value followed by the localized speed unit.
				OfflineTime_TextView.setText(" "
						+ deviceList.get(selectorPosition).Speed
						+ context
								.getResources().getString(R.string.app_Speed));

			} else if (deviceList.get(selectorPosition).Status == 2) {
				Status_TextView.setText(context
						.getResources().getString(R.string.Home_Status2));
				// When ShowStopTime is not 1, the stop-time view is hidden.
				if (deviceList.get(selectorPosition).ShowStopTime == 1) {
					OfflineTime_TextView.setVisibility(View.VISIBLE);
					OfflineTime_TextView
							.setText(" "
									+ getDataStr(String.valueOf(deviceList
											.get(selectorPosition).stopTimeMinute)));
				} else {
					OfflineTime_TextView.setVisibility(View.GONE);
				}
			} else if (deviceList.get(selectorPosition).Status == 3) {
				Status_TextView.setText(context
						.getResources().getString(R.string.Home_Status3));
				OfflineTime_TextView.setVisibility(View.VISIBLE);
				OfflineTime_TextView
						.setText(" "
								+ getDataStr(deviceList.get(selectorPosition).OfflineTime));
			} else if (deviceList.get(selectorPosition).Status == 0) {
				Status_TextView.setText(context
						.getResources().getString(R.string.Home_Status0));
				OfflineTime_TextView.setVisibility(View.GONE);
			} else if (deviceList.get(selectorPosition).Status == 4) {
				Status_TextView.setText(context
						.getResources().getString(R.string.Home_Status4));
				OfflineTime_TextView.setVisibility(View.GONE);
			}

			// The address is requested with OLat/OLng rather than the parsed Latitude/Longitude;
			// the callback stores it in LocationAddress and shows it, and any failure while
			// setting the text is ignored.
			AddressDAL addressDAL = new AddressDAL(context);
			GetAddressByLatLngRequestModel getAddressByLatLngRequestModel = new GetAddressByLatLngRequestModel();
			getAddressByLatLngRequestModel.Lat = deviceList
					.get(selectorPosition).OLat;
			getAddressByLatLngRequestModel.Lng = deviceList
					.get(selectorPosition).OLng;
			getAddressByLatLngRequestModel.Token = globalVariablesp.getString(
					"Access_Token", "");
			getAddressByLatLngRequestModel.Language = new ToolsClass()
					.GetLanguage();
			addressDAL
					.getAddress(getAddressByLatLngRequestModel,
							new AddressDAL.GetAddressListener() {
								public void onGetAddressListener(
										String AddressJsonStr) {
									LocationAddress = new ResolveData()
											.returnAddressString(AddressJsonStr);
									try {
										Home_Address.setText(LocationAddress);
									} catch (Exception e) {
									}
								}
							});

			Log.i("HomeMainFragment",
					"selectCar,selectorCarLatLng=" + selectorCarLatLng
							+ ",isFirst=" + isFirst);

			// Cluster mode fits every device in view with the pop-up flag off; single mode turns
			// the flag on and rebuilds the info window.
			if (isMapZoom) {
				isFirst = false;
				showPopupWindow = false;
				setMapZoom();
			} else {
				showPopupWindow = true;
				setInfoWindow();
			}

		} catch (Exception e) {
			e.printStackTrace();
		}

    }
	
	/**
	 * Turns a count of minutes into milliseconds and shows only the largest non-zero unit: "1500"
	 * gives 90,000,000 ms, that is 1 day and 1 hour, shown as 1 plus the day label. "45" gives 45
	 * plus the minute label. A non-numeric string throws NumberFormatException to the caller.
	 */
	public String getDataStr(String Datestr) {
		double minute = Double.parseDouble(Datestr);
		long Time = new Double(60 * minute * 1000).longValue();

		Integer ss = 1000;
		Integer mi = ss * 60;
		Integer hh = mi * 60;
		// One day in milliseconds, 86,400,000, still fits in an int.
		Integer dd = hh * 24;

		long day = Time / dd;
		long hour = (Time - day * dd) / hh;
		long min = (Time - day * dd - hour * hh) / mi;

		StringBuffer sb = new StringBuffer();
		// 60 days or more is shown as the "greater than" label with no number.
		if (day < 60) {
			if (day > 0) {
				sb.append(day
						+ context.getResources().getString(R.string.Tracking_day));
			} else if (hour > 0) {
				sb.append(hour
						+ context.getResources().getString(R.string.Tracking_hour));
			} else {
				sb.append(min
						+ context.getResources().getString(R.string.Tracking_minute));
			}
		} else {
			sb.append(context.getResources().getString(R.string.Tracking_greater_than));
		}
		return sb.toString();
	}

	/**
	 * Recentres with animation and keeps the current zoom.
	 */
	private void moveToPoint(LatLng latLng) {
		MapStatusUpdate u = MapStatusUpdateFactory.newLatLng(latLng);
		mBaiduMap.animateMapStatus(u);
	}

	/**
	 * The parameter shadows the field, so the field is not changed here; callers set zoomlevel
	 * themselves after calling.
	 */
	private void setZoom(float zoomlevel) {
		MapStatusUpdate u = MapStatusUpdateFactory.newLatLngZoom(
				selectorCarLatLng, zoomlevel);
		mBaiduMap.animateMapStatus(u);
	}

	/**
	 * Fits the camera to every entry of latLngList, including devices left at 0,0 by failed
	 * parsing, then reads the resulting zoom back so the zoom buttons step from the fitted level.
	 */
	public void setMapZoom() {
		LatLngBounds.Builder builder = new LatLngBounds.Builder();
		for (int i = 0; i < latLngList.size(); i++) {
			builder.include(new LatLng(latLngList.get(i).latitude,
					latLngList.get(i).longitude));
		}
		LatLngBounds bounds = builder.build();
		MapStatusUpdate u = MapStatusUpdateFactory.newLatLngBounds(bounds);
		// Applied without animation.
		mBaiduMap.setMapStatus(u);
		zoomlevel = mBaiduMap.getMapStatus().zoom;
	}

	/**
	 * Fills the pop-up views, renders them to a bitmap and anchors that bitmap as the info window
	 * at selectorCarLatLng. The text must be set before fromView, because the window shows a
	 * snapshot and not the live view.
	 */
	public void setInfoWindow() {

		try {
			CarNo_TextView.setText(deviceList.get(selectorPosition).Name);
			// The last communication time is formatted by getStringToCal.
			LocationTime_TextView.setText(context
					.getResources().getString(R.string.Tracking_CommunicationTime)
					+ new ToolsClass().getStringToCal(deviceList
							.get(selectorPosition).LastCommunication));

			// The height of the GPS marker icon becomes the negative y-offset, so the window sits
			// above the marker rather than over it.
			Drawable bdW = null;
			try {
				@SuppressWarnings("deprecation")
				Drawable bdWidth = getResources().getDrawable(R.drawable.location_gps);
				bdW = bdWidth;
			} catch (Exception e) {
			}

			InfoWindow.OnInfoWindowClickListener onInfoWindowClickListener = new InfoWindow.OnInfoWindowClickListener() {
				// Tapping the info window opens device details.
				public void onInfoWindowClick() {
					ToolsClass.startNewAcyivity(context,
							DeviceDetailsActivity.class);
				}
			};
			BitmapDescriptor bitmapDescriptorPopwindow = BitmapDescriptorFactory
					.fromView(CarInformationPopupWindow);
			CarInfoWindow = new InfoWindow(bitmapDescriptorPopwindow,
					selectorCarLatLng, -bdW.getIntrinsicHeight(),
					onInfoWindowClickListener);
			if (showPopupWindow) {
				// Hiding first replaces any window already shown with the newly built one.
				mBaiduMap.hideInfoWindow();
				mBaiduMap.showInfoWindow(CarInfoWindow);
			}

			moveToPoint(selectorCarLatLng);
			if (isMapZoom) {
				// Cluster mode regroups the items after the camera move.
				mClusterManager.cluster();
			}


			Log.i("HomeMainFragment", "setInfoWindow,selectorPosition="
					+ selectorPosition + ",selectorCarLatLng="
					+ selectorCarLatLng + ",showPopupWindow="
					+ showPopupWindow);
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Places a view on the map at a geographic point in map mode; it is removed first because
	 * adding a view that already has a parent throws.
	 */
	private void showCarInfoView(View view, LatLng point, int yOffset) {
		MapViewLayoutParams.Builder builder = new MapViewLayoutParams.Builder();
		builder.layoutMode(MapViewLayoutParams.ELayoutMode.mapMode);
		builder.position(point);
		builder.width(ViewGroup.LayoutParams.WRAP_CONTENT);
		builder.height(ViewGroup.LayoutParams.WRAP_CONTENT);
		builder.yOffset(yOffset);
		MapViewLayoutParams params = builder.build();
		mMapView.removeView(view);
		mMapView.addView(view, params);
	}

	/**
	 * 定位SDK监听函数
	 */
	public class MyLocationListenner implements BDLocationListener {

		@Override
		public void onReceiveLocation(BDLocation location) {
			// map view 销毁后不在处理新接收的位置
			if (location == null || mMapView == null)
				return;
			// The reported accuracy radius is kept; the heading is fixed at 100.
			MyLocationData locData = new MyLocationData.Builder()
					.accuracy(location.getRadius())
					.direction(100).latitude(location.getLatitude())
					.longitude(location.getLongitude()).build();
			mBaiduMap.setMyLocationData(locData);

			myLocationLatLng = new LatLng(location.getLatitude(),
					location.getLongitude());
			// Only the first fix sets zoom 14, so later fixes do not override zoom changes the
			// user has made.
			if (isFirstLoc) {
				isFirstLoc = false;
				MapStatus u = new MapStatus.Builder().zoom(14).build();
				mBaiduMap.animateMapStatus(MapStatusUpdateFactory.newMapStatus(u));
			}
		}

		public void onReceivePoi(BDLocation poiLocation) {
		}
	}

	/**
	 * One device-list fetch: the request runs on a background thread, and the result is applied on
	 * the main thread.
	 */
	class AsyncDeviceListForMap extends AsyncTask<String, String, String> {
		// Each fetch keeps its own DAL, so an overlapping fetch cannot replace it.
		private DeviceListForMapDAL deviceListForMapDAL;

		@Override
		protected String doInBackground(String... params) {
			deviceListForMapDAL = new DeviceListForMapDAL();
			return deviceListForMapDAL
					.DeviceListForMap(deviceListForMapModel);
		}

		@Override
		protected void onPostExecute(String result) {
			// "NetworkError" is the DAL's failure result and only shows a toast; any other state
			// than State_0 changes nothing except closing the dialog.
			if (!"NetworkError".equals(result)) {
				if (deviceListForMapDAL.returnState() == Constant.State_0.intValue()) {
					try {
						// The list is replaced in place on the main thread, so the indices held by
						// listeners stay valid against the new data.
						deviceList.clear();
						deviceList
								.addAll(deviceListForMapDAL
										.returnDeviceListReturnModel().DeviceList);

						// With no devices returned, deviceList stays empty and the map is not
						// redrawn.
						if (deviceListForMapDAL
								.returnDeviceListReturnModel().DeviceList.size() != 0) {
							try {
								// ExpandableListView is a one-shot request: it forces single mode,
								// is reset here, and selects the device whose id matches the
								// stored SelectId.
								if (globalVariablesp.getBoolean(
										"ExpandableListView",
										false)) {
									isMapZoom = false;
									globalVariablesp
											.edit()
											.putBoolean(
													"ExpandableListView",
													false).commit();
									// When no device matches, selectorPosition keeps its old
									// value.
									for (int i = 0; i < deviceList.size(); i++) {
										if (globalVariablesp.getInt(
												"SelectId", 0) == deviceList
												.get(i).Id) {
											Log.i("ExpandableListView", "SelectId="
															+ globalVariablesp
																	.getInt("SelectId",
																			0)
															+ ",i=" + i);
											selectorPosition = i;
											globalVariablesp
													.edit()
													.putInt("DeviceID",
															deviceList
																	.get(selectorPosition).Id)
													.putInt("Status",
															deviceList
																	.get(selectorPosition).Status)
													.putString(
															"DeviceName",
															deviceList
																	.get(selectorPosition).Name)
													.putString(
															"Latitude",
															deviceList
																	.get(selectorPosition).Latitude)
													.putString(
															"Longitude",
															deviceList
																	.get(selectorPosition).Longitude)
													.putInt("DeviceModel",
															deviceList
																	.get(selectorPosition).Model)
													.putInt("SelectId",
															deviceList
																	.get(selectorPosition).Id)
													.putString(
															"SerialNumber",
															deviceList
																	.get(selectorPosition).SerialNumber)
													.commit();
										}
									}

								} else if (selectorPosition != -1) {
									// On a refresh the selection follows the stored SelectId, so a
									// reordered list still keeps the same device selected.
									for (int i = 0; i < deviceList.size(); i++) {
										if (globalVariablesp.getInt(
												"SelectId", 0) == deviceList
												.get(i).Id) {
											Log.i("SelectId", "SelectId="
															+ globalVariablesp
																	.getInt("SelectId",
																			0)
															+ ",i=" + i);
											selectorPosition = i;
											globalVariablesp
													.edit()
													.putInt("DeviceID",
															deviceList
																	.get(selectorPosition).Id)
													.putInt("Status",
															deviceList
																	.get(selectorPosition).Status)
													.putString(
															"DeviceName",
															deviceList
																	.get(selectorPosition).Name)
													.putString(
															"Latitude",
															deviceList
																	.get(selectorPosition).Latitude)
													.putString(
															"Longitude",
															deviceList
																	.get(selectorPosition).Longitude)
													.putInt("DeviceModel",
															deviceList
																	.get(selectorPosition).Model)
													.putInt("SelectId",
															deviceList
																	.get(selectorPosition).Id)
													.putString(
															"SerialNumber",
															deviceList
																	.get(selectorPosition).SerialNumber)
													.commit();
										}
									}

								} else {
									// First load with nothing selected picks the first device.
									selectorPosition = 0;
									globalVariablesp
											.edit()
											.putInt("DeviceID",
													deviceList
															.get(selectorPosition).Id)
											.putInt("Status",
													deviceList
															.get(selectorPosition).Status)
											.putString("DeviceName",
													deviceList
															.get(selectorPosition).Name)
											.putString("Latitude",
													deviceList
															.get(selectorPosition).Latitude)
											.putString("Longitude",
													deviceList
															.get(selectorPosition).Longitude)
											.putInt("DeviceModel",
													deviceList
															.get(selectorPosition).Model)
											.putInt("SelectId",
													deviceList
															.get(selectorPosition).Id)
											.putString("SerialNumber",
													deviceList
															.get(selectorPosition).SerialNumber)
											.commit();
									Log.i("SelectId0000", "SelectId=" + globalVariablesp
													.getInt("SelectId",
															0));
								}

								Log.i("AsyncDeviceListForMap", "SelectId="
										+ globalVariablesp.getInt(
												"SelectId", 0));
									
								// The OBD menu is set before the redraw, which calls selectCar.
								showOBD();
								
								DrawableCarInformation();

							} catch (Exception e) {
								e.printStackTrace();
							}
						}

					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			} else {
				Toast.makeText(context, R.string.app_NetworkError,
						Toast.LENGTH_SHORT).show();
			}

			// The dialog is dismissed whatever the result was.
			progressDialog.dismiss();
		}
	}

	/**
	 * Cluster item that carries its deviceList index, status and data type, so that a click can
	 * map back to the device.
	 */
	public class MyItem implements ClusterItem {
		private final LatLng mPosition;
		private final int index;
		private final int status;
		private final int dataType;

		public MyItem(LatLng latlng, int i, int Status,int DataType) {
			mPosition = latlng;
			index = i;
			status = Status;
			dataType = DataType;
		}

		@Override
		public LatLng getPosition() {
			return mPosition;
		}

		@Override
		public int getIndex() {
			return index;
		}

		@Override
		public BitmapDescriptor getBitmapDescriptor() {
			// Same icon rule as the markers: statuses 1 and 2 get the GPS icon when DataType is 1
			// and the LBS icon otherwise; any other status gets the offline icon.
			if (status == 1
					|| status == 2) {
				if (dataType == 1) {
					return BitmapDescriptorFactory
							.fromResource(R.drawable.location_gps);
				} else {
					return BitmapDescriptorFactory
							.fromResource(R.drawable.location_lbs);
				}
			} else {
				return BitmapDescriptorFactory
						.fromResource(R.drawable.location_offline);
			}
		}
	}

	public static interface GetHearthDateListener {
		public void onGetHearthDateListener(String HearthDateStr, int Status);
	}

	/**
	 * Static so it can be called without an instance; it marks the pop-up as shown and shows the
	 * last built CarInfoWindow on the static map.
	 */
	public static void setonGetHearthDateListener(
			GetHearthDateListener mGetHearthDateListener) {
		showPopupWindow = true;
		mBaiduMap.showInfoWindow(CarInfoWindow);
	}

	public class TimeIntervalReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();

			// Only the broadcast action carrying this package name is handled.
			if (action.equals("TimeIntervalService_Action"
					+ new ToolsClass().GetPackageName(context))) {

				// With no devices yet, a visible fetch with the loading dialog runs; otherwise a
				// silent fetch runs once onResume has set isOnResume. Each broadcast starts a new
				// task and replaces the stored one without cancelling the one before it.
				if (deviceList.size() == 0) {
					asyncDeviceListForMap = new AsyncDeviceListForMap();
					asyncDeviceListForMap
							.executeOnExecutor(Executors.newCachedThreadPool());
					progressDialog.show();
				} else {
					if (isOnResume) {
						asyncDeviceListForMap = new AsyncDeviceListForMap();
						asyncDeviceListForMap
								.executeOnExecutor(Executors.newCachedThreadPool());
					}
				}
			}
		}
	}

	/**
	 * Register and start happen together; each call must be matched by stopTimeIntervalService,
	 * because unregistering a receiver that is not registered throws.
	 */
	public void startTimeIntervalService() {
		getActivity().registerReceiver(timeIntervalReceiver, intentFilter);
		getActivity().startService(TimeIntervalIntent);
	}

	public void stopTimeIntervalService() {
		getActivity().unregisterReceiver(timeIntervalReceiver);
		getActivity().stopService(TimeIntervalIntent);

		try {
			// Cancels only the task last stored; exceptions from cancelling are ignored.
			asyncDeviceListForMap.cancel(true);
		} catch (Exception e) {
		}
	}

	/**
	 * 管理生命周期
	 */
	@Override
	public void onResume() {
		// Both flags start from IsPolymerization, which defaults to cluster mode.
		isFirst = globalVariablesp.getBoolean(
				"IsPolymerization", true);
		isMapZoom = globalVariablesp.getBoolean(
				"IsPolymerization", true);
		isOnResume = true;
		startTimeIntervalService();

		// IsHomeDisplays is a one-shot flag that is reset here; any HomeDisplays value other than
		// "Map" replaces this screen with the device list.
		if (globalVariablesp.getBoolean("IsHomeDisplays",
				false)) {
			if (globalVariablesp.getString("HomeDisplays",
					"Map").equals(
					"Map")) {
				globalVariablesp.edit()
						.putBoolean("IsHomeDisplays", false)
						.commit();
			} else {
				globalVariablesp.edit()
						.putBoolean("IsHomeDisplays", false)
						.commit();
				Fragment deviceListHostFragment = new DeviceListHostFragment();
				((MainSlidingMenuActivity) getActivity()).switchContent(
						deviceListHostFragment, "");
			}
		}

		Log.i("HomeMainFragment",
				"onResume,ExpandableListView="
						+ globalVariablesp.getBoolean(
								"ExpandableListView", false)
						+ ",isFirst=" + isFirst);
		super.onResume();
	}

	/**
	 * IsShowOBD 1 swaps the Setting entry for the StrokeWebView entry; any other value does the
	 * reverse. An index outside deviceList throws to the caller.
	 */
	private void showOBD() {
		if (deviceList.get(selectorPosition).IsShowOBD == 1) {
			Setting_LinearLayout.setVisibility(View.GONE);
			StrokeWebView_LinearLayout.setVisibility(View.VISIBLE);
		} else {
			Setting_LinearLayout.setVisibility(View.VISIBLE);
			StrokeWebView_LinearLayout.setVisibility(View.GONE);
		}

	}

	@Override
	public void onPause() {
		Log.i("HomeMainFragment", "onPause");
		// Stopping here pairs with the start in onResume, so the receiver is registered only while
		// the fragment is resumed.
		stopTimeIntervalService();
		super.onPause();
	}

	@Override
	public void onDestroy() {
		Log.i("HomeMainFragment", "onDestroy");
		// The map view has to be told about fragment destruction so it can release its resources.
		mMapView.onDestroy();
		super.onDestroy();
	}

}

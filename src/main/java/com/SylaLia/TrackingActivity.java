/*
 * Shows one tracked device on a Baidu map with a popup of its status, and can also show the
 * phone's own position and the straight-line distance between the two. While the activity is
 * resumed, TrackingService is running and its broadcasts reach TrackingReceiver. The receiver
 * parses each payload into trackingReturnModel, asks AddressDAL for a street address and calls
 * DrawableCarInformation to redraw the marker and popup. A LocationClient feeds
 * MyLocationListenner, which keeps myLocationLatLng current for ranging, distance and navigation.
 * The ranging and location check boxes share that client, so each box stops it only when the other
 * box is off.
 */
package com.SylaLia;

import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnCancelListener;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.Thinkrace_Car_Machine_Logic.AddressDAL;
import com.Thinkrace_Car_Machine_Logic.AddressDAL.GetAddressListener;
import com.Thinkrace_Car_Machine_Model.GetAddressByLatLngRequestModel;
import com.Thinkrace_Car_Machine_Model.TrackingReturnModel;
import com.Thinkrace_Car_Machine_MyView.MyTextViw;
import com.RalveTra.Constant;
import com.RalveTra.ResolveData;
import com.RalveTra.ToolsClass;
import com.RalveTra.TrackingService;
import com.ZKXT.NewAiChaChe.R;
import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BaiduMap.OnMapLongClickListener;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.InfoWindow;
import com.baidu.mapapi.map.InfoWindow.OnInfoWindowClickListener;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.MyLocationConfiguration;
import com.baidu.mapapi.map.MyLocationConfiguration.LocationMode;
import com.baidu.mapapi.map.MyLocationData;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.map.PolylineOptions;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.navi.BaiduMapNavigation;
import com.baidu.mapapi.navi.NaviParaOption;
import com.baidu.mapapi.utils.DistanceUtil;

import java.io.File;
import java.net.URISyntaxException;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Map state lives in mBaiduMap. carLatLng is set only by DrawableCarInformation and
 * myLocationLatLng only by the location listener, and the ranging line needs both.
 */
public class TrackingActivity extends Activity {
	
	private Context context;
	
	/**
	 * The same intent is used by startTrackingService and stopTrackingService, so both calls
	 * address the same service.
	 */
	private Intent TrackingIntent;
	private TrackingReceiver trackingReceiver;
	/**
	 * Matches only the action built from the package name plus TrackingService_Action;
	 * TrackingReceiver checks the same string again.
	 */
	private IntentFilter intentFilter;
	private ToolsClass toolClass;
	
	/**
	 * Loading dialog that TrackingReceiver dismisses after every matching broadcast, whether it
	 * carried data or a network error.
	 */
	private Dialog progressDialog;

	private View Title_layout;
	private ImageView main_title_button_left;
	private MyTextViw main_title_textview_left;
	
	private MyTextViw Tracking_Address;
	private CheckBox Tracking_MapType_CheckBox;
	private CheckBox Tracking_Traffic_CheckBox;
	private CheckBox Tracking_Ranging_CheckBox;
	private CheckBox Tracking_LocationType_CheckBox;
	
	private ImageView Tracking_Navigation_Bnt;
	private ImageView Tracking_StreetView_Bnt;
	/**
	 * Latest phone fix from MyLocationListenner. It is null until the first fix, and while it is
	 * null DrawLine returns early.
	 */
	private LatLng myLocationLatLng;
	/**
	 * Car position parsed from the latest tracking data; a coordinate that fails to parse becomes
	 * 0.
	 */
	private LatLng carLatLng;
	
	/**
	 * After each DrawLine these hold exactly the car and phone coordinates, so the min and max in
	 * setMapZoom span those two points.
	 */
	private List<Double> latList;
	private List<Double> lonList;
	
	
	private BaiduMap mBaiduMap;
	private MapView mMapView;
	private LocationClient mLocClient;
	public MyLocationListenner myListener = new MyLocationListenner();
	private InfoWindow CarInfoWindow;
	/**
	 * The car marker comes from the MarkerOptions built in DrawableCarInformation, which is added
	 * to the map directly.
	 */
	private OverlayOptions carOverlay;
	private Marker carMarker;
	/**
	 * Stays true until the next location fix zooms the map to 16. Checking the location box sets
	 * it again, so turning on following zooms once more.
	 */
	boolean isFirstLoc = true;
	
	
	private View CarInformationPopupWindow;
	private TextView Tracking_DeviceName;
	private ImageView Tracking_DeviceDetails;
	private TextView Tracking_Acc;
	private TextView Tracking_Status;
	private TextView Tracking_Speed;
	private TextView Tracking_CarRanging;
	private TextView Tracking_LocaiontTime;
	private TextView Tracking_stopTimeMinute;
	private TextView Tracking_OfflineTime;
	private TextView Tracking_Battery;
	private TextView Tracking_CommunicationTime;
	private TextView Tracking_ShowOpenLockCount;
	private TextView Tracking_ShowLockStatue;
	private TextView Tracking_ShowGPSCount;
	private TextView Tracking_ShowGSMstatus;
	private TextView Tracking_Oilstatus;
	private TextView Tracking_Dismantlestatus;
	private TextView Tracking_Fortificationstatus;
	private TextView Tracking_Version;
	
	
	
	/**
	 * Latest parsed tracking payload. It is null until the first successful broadcast, and the
	 * street view button checks for that.
	 */
	private TrackingReturnModel trackingReturnModel;
	
	private SharedPreferences globalVariablesp;
	
	/**
	 * Last address from AddressDAL, written by the asynchronous callback in TrackingReceiver.
	 */
	private String LocationAddress="";
	
	/**
	 * Whether the next long press in full-screen mode hides the title bar; false means that press
	 * shows it.
	 */
	private boolean isFitstLognTouch = true;
	/**
	 * While false, setInfoWindow shows the battery row on every update.
	 */
	private boolean isNow = false;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.tracking_view);
		context = this;
		// IsFullScreen, DeviceName and Access_Token are all read from this preference file.
		globalVariablesp = this.getSharedPreferences("globalvariable", Context.MODE_PRIVATE);
		toolClass = new ToolsClass();
		intentFilter = new IntentFilter();
		intentFilter.addAction(toolClass.GetPackageName(context)+"TrackingService_Action");
		trackingReceiver = new TrackingReceiver();
		TrackingIntent = new Intent(context, TrackingService.class);
		
		latList = new ArrayList<Double>();
		lonList = new ArrayList<Double>();
		// getView must run before the full-screen check below, because it assigns Title_layout.
		getView();
		

		// In full-screen mode the title starts hidden and the flag is cleared, so the first long
		// press brings the title back.
		if(globalVariablesp.getBoolean("IsFullScreen", false))
		{
			isFitstLognTouch = false;
			Title_layout.setVisibility(View.GONE);
			Toast.makeText(context, context.getResources().getString(R.string.app_LongTouch), Toast.LENGTH_SHORT).show();
		}
	}

	
	private void getView() {
		progressDialog = new ToolsClass().createLoadingDialog(context, context.getResources().getString(R.string.Login_Loding));
		// The dialog can be cancelled. Cancelling only closes it, and the tracking service keeps
		// running.
		progressDialog.setCancelable(true);
		progressDialog.setOnCancelListener(new OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
			}
		});
		
		Title_layout = (View) findViewById(R.id.Title_layout);
		main_title_button_left = (ImageView) findViewById(R.id.main_title_button_left);
		main_title_button_left.setBackgroundResource(R.drawable.title_return);
		main_title_button_left.setVisibility(View.VISIBLE);
		main_title_button_left.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		main_title_textview_left = (MyTextViw) findViewById(R.id.main_title_textview_left);
		main_title_textview_left.setText(context.getResources().getString(R.string.Tracking_Title));
		main_title_textview_left.setVisibility(View.VISIBLE);
		Tracking_Address = (MyTextViw) findViewById(R.id.Tracking_Address);

		mMapView = (MapView) findViewById(R.id.bmapView);
		mMapView.showZoomControls(false);
		
		mBaiduMap = mMapView.getMap();
		// Starting zoom of 16, the same level the first location fix applies.
		MapStatusUpdate u = MapStatusUpdateFactory.zoomTo(16f);
		mBaiduMap.animateMapStatus(u);
		
		// 定位客户端
		mLocClient = new LocationClient(this);
		mLocClient.registerLocationListener(myListener); // 注册监听函数
		
		LocationClientOption option = new LocationClientOption();
		option.setOpenGps(true);// 打开gps
		option.setCoorType("bd09ll"); // 设置坐标类型
		// Once started, the client requests a fix every 3000 ms, and each fix reaches
		// MyLocationListenner.
		option.setScanSpan(3000);
		option.setIsNeedAddress(true);
		option.setNeedDeviceDirect(true);
		mLocClient.setLocOption(option);
		
		Tracking_MapType_CheckBox = (CheckBox) findViewById(R.id.Tracking_MapType_CheckBox);
		Tracking_MapType_CheckBox.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				if(isChecked){
					mBaiduMap.setMapType(BaiduMap.MAP_TYPE_SATELLITE);
				}else{
					mBaiduMap.setMapType(BaiduMap.MAP_TYPE_NORMAL);
				}				
			}
		});
		Tracking_Traffic_CheckBox = (CheckBox) findViewById(R.id.Tracking_Traffic_CheckBox);
		Tracking_Traffic_CheckBox.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				Log.i("TrackingActivity", "Tracking_Traffic_CheckBox="+isChecked);
				if(isChecked){
					mBaiduMap.setTrafficEnabled(true);
				}else{
					mBaiduMap.setTrafficEnabled(false);
				}					
			}
		});
	
		Tracking_Navigation_Bnt = (ImageView) findViewById(R.id.Tracking_Navigation_Bnt);
		Tracking_Navigation_Bnt.setOnClickListener(new OnClickListener() {		
			@Override
			public void onClick(View v) {
				// With either point null, reading latitude in the app branch throws. The outer
				// catch then turns the tap into a no-op.
				try {				
					NaviParaOption para = new NaviParaOption();
					para.startPoint(myLocationLatLng);
					para.startName(context.getString(R.string.Navigation_Start));
					para.endPoint(carLatLng);
					para.endName(context.getString(R.string.Navigation_End));
					
					// 已安装百度地图客户端时调起客户端，否则打开Web版百度地图
					if(new File("/data/data/com.baidu.BaiduMap").exists()){  
						try {
							// Builds an intent URI for the direction page of the Baidu Map app,
							// going from the phone point to the car point.
							Intent intent = Intent.getIntent("intent://map/direction?" +  
							"origin=latlng:"+myLocationLatLng.latitude+","+myLocationLatLng.longitude+"|name:从这里开始&" +  
							"destination=latlng:"+carLatLng.latitude+","+carLatLng.longitude+"|name:到这里结束" +  
							"#Intent;scheme=bdapp;package=com.baidu.BaiduMap;end");
							startActivity(intent);
					
						} catch (URISyntaxException e) {
							e.printStackTrace();	
						} 
					}else{
							// Without the app, the same start and end points held in para open web
							// navigation.
							BaiduMapNavigation.openWebBaiduMapNavi(para, context);
					}
					
					} catch (Exception e) {
						e.printStackTrace();
					}					
				}		
		});
		Tracking_Ranging_CheckBox = (CheckBox) findViewById(R.id.Tracking_Ranging_CheckBox);
		Tracking_Ranging_CheckBox.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				// The line is drawn first with whatever points exist, and location is started
				// afterwards. Later fixes do not redraw the line; only a tracking update that
				// reaches DrawableCarInformation does.
				if(isChecked){
					DrawLine();
					mLocClient.start();
					// If the location box is already checked, that box has set up the location
					// layer, so only the ranging-only case configures it here.
					if(!Tracking_LocationType_CheckBox.isChecked())
					{
						mBaiduMap.setMyLocationEnabled(true);
						if (!mLocClient.isStarted())
						{
							mLocClient.start();
						}
				        
				        // FOLLOWING mode with direction enabled and the default icon keeps the map
				        // centred on the phone.
				        mBaiduMap.setMyLocationConfigeration(new MyLocationConfiguration(LocationMode.FOLLOWING, true, null));
					}
					
				}else{
					if(!Tracking_LocationType_CheckBox.isChecked())
					{
						mLocClient.stop();
						mBaiduMap.setMyLocationEnabled(false);
					}
			
					// Redraws from the last tracking data. DrawableCarInformation starts with
					// clear(), so this removes the ranging line. It expects trackingReturnModel to
					// be set.
					DrawableCarInformation();
				}				
			}
		});
		Tracking_LocationType_CheckBox = (CheckBox) findViewById(R.id.Tracking_LocationType_CheckBox);
		Tracking_LocationType_CheckBox.setOnCheckedChangeListener(new OnCheckedChangeListener() {	
			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				if(isChecked){
					// Resetting isFirstLoc makes the next fix zoom to 16 again.
					isFirstLoc = true;
					mLocClient.start();
					mBaiduMap.setMyLocationEnabled(true);
			        mBaiduMap.setMyLocationConfigeration(new MyLocationConfiguration(LocationMode.FOLLOWING, true, null));
				}else{
					// Ranging keeps location running, as the ranging box does for this one.
					if(!Tracking_Ranging_CheckBox.isChecked())
					{
						mLocClient.stop();
						mBaiduMap.setMyLocationEnabled(false);
					}
					// Returns the view to the car once the map stops following the phone.
					moveToPoint(carLatLng);
					
				}		
			}
		});
		
		Tracking_StreetView_Bnt = (ImageView) findViewById(R.id.Tracking_StreetView_Bnt);
		Tracking_StreetView_Bnt.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Without tracking data there are no coordinates to open.
				if (trackingReturnModel == null) {
					return;
				}
				Intent intent = new Intent(context,StreetViewActivity.class);
				// The raw strings are parsed again here. Unlike DrawableCarInformation, there is
				// no fallback to 0 for a value that fails to parse.
				intent.putExtra("Latitude",Double.parseDouble(trackingReturnModel.Item.Latitude));
				intent.putExtra("Longitude",Double.parseDouble(trackingReturnModel.Item.Longitude));
				startActivity(intent);
			}
		});
		
		mBaiduMap.setOnMapLongClickListener(new OnMapLongClickListener() {	
			@Override
			public void onMapLongClick(LatLng arg0) {
				
				// A long press toggles the title bar only in full-screen mode; otherwise it does
				// nothing.
				if(globalVariablesp.getBoolean("IsFullScreen", false))
				{
					if(isFitstLognTouch)
					{
						isFitstLognTouch = false;
						Title_layout.setVisibility(View.GONE);
					}
					else
					{
						isFitstLognTouch = true;
						Title_layout.setVisibility(View.VISIBLE);
					}
				}
			
			}
		});
		
		// The popup view is inflated once with no parent and reused for every InfoWindow;
		// setInfoWindow only updates its text and visibility.
		CarInformationPopupWindow = LayoutInflater.from(context).inflate(R.layout.tracking_car_information_popuwindow_view, null);
		
		Tracking_DeviceName = (TextView) CarInformationPopupWindow.findViewById(R.id.Tracking_DeviceName);
		Tracking_DeviceDetails = (ImageView) CarInformationPopupWindow.findViewById(R.id.Tracking_DeviceDetails);
		Tracking_Acc = (TextView) CarInformationPopupWindow.findViewById(R.id.Tracking_Acc);
		Tracking_Status = (TextView) CarInformationPopupWindow.findViewById(R.id.Tracking_Status);
		Tracking_Speed = (TextView) CarInformationPopupWindow.findViewById(R.id.Tracking_Speed);
		Tracking_CarRanging = (TextView) CarInformationPopupWindow.findViewById(R.id.Tracking_CarRanging);
		Tracking_LocaiontTime = (TextView) CarInformationPopupWindow.findViewById(R.id.Tracking_LocaiontTime);
		Tracking_stopTimeMinute = (TextView) CarInformationPopupWindow.findViewById(R.id.Tracking_stopTimeMinute);
		Tracking_Oilstatus = (TextView) CarInformationPopupWindow.findViewById(R.id.Tracking_Oilstatus);
		Tracking_Dismantlestatus = (TextView) CarInformationPopupWindow.findViewById(R.id.Tracking_Dismantlestatus);
		Tracking_Fortificationstatus = (TextView) CarInformationPopupWindow.findViewById(R.id.Tracking_Fortificationstatus);
		Tracking_Battery = (TextView) CarInformationPopupWindow.findViewById(R.id.Tracking_Battery);
		Tracking_OfflineTime = (TextView) CarInformationPopupWindow.findViewById(R.id.Tracking_OfflineTime);
		Tracking_CommunicationTime = (TextView) CarInformationPopupWindow.findViewById(R.id.Tracking_CommunicationTime);
		Tracking_ShowOpenLockCount = (TextView) CarInformationPopupWindow.findViewById(R.id.Tracking_ShowOpenLockCount);
		Tracking_ShowLockStatue = (TextView) CarInformationPopupWindow.findViewById(R.id.Tracking_ShowLockStatue);
		Tracking_ShowGPSCount = (TextView) CarInformationPopupWindow.findViewById(R.id.Tracking_ShowGPSCount);
		Tracking_ShowGSMstatus = (TextView) CarInformationPopupWindow.findViewById(R.id.Tracking_ShowGSMstatus);
		Tracking_Version = (TextView) CarInformationPopupWindow.findViewById(R.id.Tracking_Version);//version

		Tracking_DeviceDetails.setOnClickListener(new OnClickListener() {	
			@Override
			public void onClick(View v) {
				// Opens the device details screen from the popup.
				ToolsClass.startNewAcyivity(context, DeviceDetailsActivity.class);
			}
		});

		
	}
	
	
	/**
	 * 绘制车辆信息
	 */
	public void DrawableCarInformation(){
		
		// Removes all overlays, including the previous marker and any ranging line, so repeated
		// updates don't stack markers.
		mBaiduMap.clear();
		
		// A coordinate that fails to parse stays 0. For example, a bad latitude with a valid
		// longitude puts the marker on the equator.
		double Latitude = 0;
		double Longitude = 0;
		try { Latitude = Double.parseDouble(trackingReturnModel.Item.Latitude);
			
		} catch (Exception e) {
			e.printStackTrace();
		}
		try { Longitude = Double.parseDouble(trackingReturnModel.Item.Longitude);

		} catch (Exception e) {
			e.printStackTrace();
		}
		carLatLng = new LatLng(Latitude, Longitude);
	
	
		// Status 1 or 2 picks the icon by fix source: DataType 1 gets the GPS icon and any other
		// value the LBS icon. Every other status, such as 3, gets the offline icon.
		int IconId = 0;
		if(trackingReturnModel.Item.Status == 1||trackingReturnModel.Item.Status == 2){
			if(trackingReturnModel.Item.DataType==1){
				IconId = R.drawable.location_gps;
				
			}else{
				IconId = R.drawable.location_lbs;
			}
			
		}else{
			
			IconId = R.drawable.location_offline;
		}
		
		OverlayOptions ooView = new MarkerOptions().position(carLatLng).icon(BitmapDescriptorFactory.fromResource(IconId));
		mBaiduMap.addOverlay(ooView);
		// With ranging on, DrawLine draws the line and also recentres and zooms through
		// setMapZoom. Otherwise the map centres on the car, unless it is following the phone.
		if(Tracking_Ranging_CheckBox.isChecked()){
			DrawLine();
		}else if(!Tracking_LocationType_CheckBox.isChecked()){
			moveToPoint(carLatLng);
			
		}
		
		// The info window is anchored at carLatLng, so it must come after carLatLng is updated
		// above.
		setInfoWindow();
		
	}
	
	
	
	/**
	 * 车辆信息显示
	 */
	public void setInfoWindow(){
		
		// Called from DrawableCarInformation once carLatLng is current; every value shown comes
		// from trackingReturnModel.Item.
		Log.e("hhhhh", "设备名："+trackingReturnModel.Item.DeviceName);
		Log.e("hhhhh", "开锁次数："+trackingReturnModel.Item.LockStatue);
		Log.e("hhhhh", "卫星数量："+trackingReturnModel.Item.GPSstatus);
		
		// Everything below is in one try, so a failure skips the remaining rows and the
		// showInfoWindow call. The device name comes from the stored DeviceName preference, not
		// from the payload.
		try {
			//设备名
			Tracking_DeviceName.setText(globalVariablesp.getString("DeviceName", ""));
			
			Log.e("yoyo", "实时跟踪:测试ACC"+ trackingReturnModel.Item.Acc);
			//ACC显示状态
			if(trackingReturnModel.Item.ShowAcc == 1){
				// Each Show flag must equal 1 for its row to be made visible. ACC 1 appends the
				// Tracking_Acc1 text and any other value Tracking_Acc0.
				Tracking_Acc.setVisibility(View.VISIBLE);
				if(trackingReturnModel.Item.Acc == 1){
					Tracking_Acc.setText(context.getResources().getString(R.string.Tracking_Acc)+context.getResources().getString(R.string.Tracking_Acc1));
				}else{
					Tracking_Acc.setText(context.getResources().getString(R.string.Tracking_Acc)+context.getResources().getString(R.string.Tracking_Acc0));
				}
			}
			
			
			
			//开锁显示
			if(trackingReturnModel.Item.ShowOpenLockCount == 1){
				// The lock count, lock state, GPS and GSM rows are shown for a flag of 1 and
				// hidden otherwise. Each appends its raw value to the label.
				Tracking_ShowOpenLockCount.setVisibility(View.VISIBLE);
				Tracking_ShowOpenLockCount.setText(context.getResources().getString(R.string.Tracking_OpenLockCount)+trackingReturnModel.Item.OpenLockCount+"次");
			}else{
				Tracking_ShowOpenLockCount.setVisibility(View.GONE);
			}
			
			
			if(trackingReturnModel.Item.ShowLockStatue == 1){
				Tracking_ShowLockStatue.setVisibility(View.VISIBLE);
				// The lock row reuses the ACC strings: Tracking_Acc1 for 1, Tracking_Acc0 for
				// anything else.
				if(trackingReturnModel.Item.LockStatue == 1){
					Tracking_ShowLockStatue.setText(context.getResources().getString(R.string.Tracking_LockStatue)+context.getResources().getString(R.string.Tracking_Acc1));
				}else{
					Tracking_ShowLockStatue.setText(context.getResources().getString(R.string.Tracking_LockStatue)+context.getResources().getString(R.string.Tracking_Acc0));
				}
			}else{
				Tracking_ShowLockStatue.setVisibility(View.GONE);
			}
			
			if(trackingReturnModel.Item.ShowGPSCount == 1){
				Tracking_ShowGPSCount.setVisibility(View.VISIBLE);
				Tracking_ShowGPSCount.setText(context.getResources().getString(R.string.Tracking_GPSstatus)+trackingReturnModel.Item.GPSstatus+"颗");
			}else{
				Tracking_ShowGPSCount.setVisibility(View.GONE);
			}
				
			//信号强弱显示
			if(trackingReturnModel.Item.ShowGSMstatus == 1){
				Tracking_ShowGSMstatus.setVisibility(View.VISIBLE);
				Tracking_ShowGSMstatus.setText(context.getResources().getString(R.string.Tracking_GSMstatus)+trackingReturnModel.Item.GSMstatus);
			}else{
				Tracking_ShowGSMstatus.setVisibility(View.GONE);
			}
		
			
			//油路状态
			if(trackingReturnModel.Item.ShowOil == 1){
				Tracking_Oilstatus.setVisibility(View.VISIBLE);
				// Oil status 1 gets the _1 text and any other value the _other text.
				if(trackingReturnModel.Item.Oilstatus == 1){
					Tracking_Oilstatus.setText(context.getResources().getString(R.string.Tracking_Oilstatus)+context.getResources().getString(R.string.Tracking_Oilstatus_1));
				}else{
					Tracking_Oilstatus.setText(context.getResources().getString(R.string.Tracking_Oilstatus)+context.getResources().getString(R.string.Tracking_Oilstatus_other));
				}
				
			}
			
			//拆除状态
			if(trackingReturnModel.Item.ShowDismantle == 1){
				Tracking_Dismantlestatus.setVisibility(View.VISIBLE);
				// The dismantle row tests for 2, while the other rows test for 1.
				if(trackingReturnModel.Item.Dismantlestatus == 2){
					Tracking_Dismantlestatus.setText(context.getResources().getString(R.string.Tracking_Dismantlestatus)+context.getResources().getString(R.string.Tracking_Dismantlestatus_2));
				}else{
					Tracking_Dismantlestatus.setText(context.getResources().getString(R.string.Tracking_Dismantlestatus)+context.getResources().getString(R.string.Tracking_Dismantlestatus_other));
				}		
			}
			
			//设防状态
			if(trackingReturnModel.Item.ShowFortification == 1){
				Tracking_Fortificationstatus.setVisibility(View.VISIBLE);
				if(trackingReturnModel.Item.Fortificationstatus == 1){
					Tracking_Fortificationstatus.setText(context.getResources().getString(R.string.Tracking_Fortificationstatus)+context.getResources().getString(R.string.Tracking_Fortificationstatus_1));
				}else{
					Tracking_Fortificationstatus.setText(context.getResources().getString(R.string.Tracking_Fortificationstatus)+context.getResources().getString(R.string.Tracking_Fortificationstatus_0));
				}			
			}
			
			//电池电量
			if(!isNow){
				Tracking_Battery.setVisibility(View.VISIBLE);
				Tracking_Battery.setText(context.getResources().getString(R.string.Tracking_Battery)+trackingReturnModel.Item.Battery+context.getResources().getString(R.string.Tracking_Battery_1));
			}
		
			
			// Status decides which extra row appears: 1 shows speed, 2 shows stop time when
			// ShowStopTime is 1, and 3 shows offline time. Statuses 0 and 4 and unknown values
			// show none, and unknown values get the same label as 0.
			if(trackingReturnModel.Item.Status==1){
				Tracking_Status.setText(context.getResources().getString(R.string.Tracking_Status)+context.getResources().getString(R.string.Tracking_Status1));
				Tracking_Speed.setVisibility(View.VISIBLE);
				Tracking_Speed.setText(trackingReturnModel.Item.Speed+context.getResources().getString(R.string.app_Speed));
				Tracking_stopTimeMinute.setVisibility(View.GONE);
				Tracking_OfflineTime.setVisibility(View.GONE);

			}else if(trackingReturnModel.Item.Status==2){
				Tracking_Status.setText(context.getResources().getString(R.string.Tracking_Status)+context.getResources().getString(R.string.Tracking_Status2));
				//停车
				if(trackingReturnModel.Item.ShowStopTime == 1){
					Tracking_stopTimeMinute.setVisibility(View.VISIBLE);
					// stopTimeMinute is turned into text so getDataStr can parse it as minutes;
					// for example, 125 becomes 2 hours 5 minutes.
					Tracking_stopTimeMinute.setText(getDataStr(String.valueOf(trackingReturnModel.Item.stopTimeMinute)));
				}else{
					Tracking_stopTimeMinute.setVisibility(View.GONE);
				}
				Tracking_Speed.setVisibility(View.GONE);
				Tracking_OfflineTime.setVisibility(View.GONE);
			

			}else if(trackingReturnModel.Item.Status==3){
				Tracking_Status.setText(context.getResources().getString(R.string.Tracking_Status)+context.getResources().getString(R.string.Tracking_Status3));
				Tracking_OfflineTime.setVisibility(View.VISIBLE);
				// OfflineTime is passed unchanged, so it must be a numeric minutes string for the
				// parseDouble in getDataStr.
				Tracking_OfflineTime.setText(getDataStr(trackingReturnModel.Item.OfflineTime));

				Tracking_Speed.setVisibility(View.GONE);
				Tracking_stopTimeMinute.setVisibility(View.GONE);
			
			
			}else if(trackingReturnModel.Item.Status==0){
				Tracking_Status.setText(context.getResources().getString(R.string.Tracking_Status)+context.getResources().getString(R.string.Tracking_Status0));

				Tracking_Speed.setVisibility(View.GONE);
				Tracking_stopTimeMinute.setVisibility(View.GONE);
				Tracking_OfflineTime.setVisibility(View.GONE);
				
			}else if(trackingReturnModel.Item.Status==4){
				Tracking_Status.setText(context.getResources().getString(R.string.Tracking_Status)+context.getResources().getString(R.string.Tracking_Status4));
				Tracking_Speed.setVisibility(View.GONE);
				Tracking_stopTimeMinute.setVisibility(View.GONE);
				Tracking_OfflineTime.setVisibility(View.GONE);

			}
			else{
				Tracking_Status.setText(context.getResources().getString(R.string.Tracking_Status)+context.getResources().getString(R.string.Tracking_Status0));

				Tracking_Speed.setVisibility(View.GONE);
				Tracking_stopTimeMinute.setVisibility(View.GONE);
				Tracking_OfflineTime.setVisibility(View.GONE);
			}
			//定位时间
			Tracking_LocaiontTime.setText(context.getResources().getString(R.string.Tracking_LocaiontTime)+new ToolsClass().getStringToCal(trackingReturnModel.Item.DeviceUtcDate));//定位时间
			Tracking_CommunicationTime.setText(context.getResources().getString(R.string.Tracking_CommunicationTime)+new ToolsClass().getStringToCal(trackingReturnModel.Item.LastCommunication));//通信时间
			
			
			try {
				DecimalFormat df = new DecimalFormat("0.00");
				// getLineDate returns metres, so dividing by 1000 and formatting to two decimals
				// gives kilometres; for example, 1234 m shows as 1.23.
				Tracking_CarRanging.setText(context.getResources().getString(R.string.Tracking_Ranging)+df.format(getLineDate()/1000)+context.getResources().getString(R.string.app_KM));//车辆测距

				
			} catch (Exception e) {
				// Shows 0.00 km if the distance lookup or the formatting throws.
				Tracking_CarRanging.setText(context.getResources().getString(R.string.Tracking_Ranging)+"0.00"+context.getResources().getString(R.string.app_KM));//车辆测距

				e.printStackTrace();
			}
			
			
			Drawable drawable = null;
			try {
				// The GPS icon is loaded only to measure its height for the window offset.
				drawable = this.getResources().getDrawable(R.drawable.location_gps);
			} catch (Exception e) {
			
			}

			 OnInfoWindowClickListener listener = new OnInfoWindowClickListener() {
				public void onInfoWindowClick() {
					
				}
			 }; 
			  //创建InfoWindow
			 CarInfoWindow = new InfoWindow(CarInformationPopupWindow, carLatLng, -drawable.getIntrinsicHeight());
			 mBaiduMap.showInfoWindow(CarInfoWindow);

		} catch (Exception e) {
			e.printStackTrace();
		}
	
	}
	
	/**
	 * 获取版本号 
	 * @return 当前应用的版本号 
	 */
	public String getVersion() {
	    // Returns versionName from the package manager, or null if the lookup throws.
	    try {
	        PackageManager manager = this.getPackageManager();
	        PackageInfo info = manager.getPackageInfo(this.getPackageName(), 0);
	        String version = info.versionName;
	        return version;
	    } catch (Exception e) {
	        e.printStackTrace();
	        return null;
	    }
	}

	/**
	 * 格式化时间显示
	 * 
	 * @param time 分钟数
	 * @return 格式化后的时长
	 */
	public String getDataStr(String time) {
		// time is a count of minutes as text. It is converted to milliseconds and split into whole
		// days, hours and minutes, and leftover seconds are dropped.
		double offline = Double.parseDouble(time);

		// An input of "125" gives 7,500,000 ms, which is 0 days, 2 hours and 5 minutes.
		long Time = (new Double(offline * 60 * 1000))
				.longValue();

		// Milliseconds per second, minute, hour and day; a day is 86,400,000, which still fits in
		// an Integer.
		Integer ss = 1000;
		Integer mi = ss * 60;
		Integer hh = mi * 60;
		Integer dd = hh * 24;

		long day = Time / dd;
		long hour = (Time - day * dd) / hh;
		long minute = (Time - day * dd - hour * hh) / mi;

		StringBuffer buffer = new StringBuffer();
		// Under 60 days it shows only days when there is at least one day. Otherwise it shows
		// hours and minutes when there is at least one hour, and else just minutes. Sixty days or
		// more shows the Tracking_greater_than text. For example, 3000 minutes is 2 days and shows
		// only the day count.
		if (day < 60) {
			if (day > 0) {
				buffer.append(day +context.getResources().getString(R.string.Tracking_day));
			} else if (hour > 0) {
				buffer.append(hour
						+context.getResources().getString(R.string.Tracking_hour) + " " + minute
						+context.getResources().getString(R.string.Tracking_minute));
			} else {

				buffer.append(minute +context.getResources().getString(R.string.Tracking_minute));
			}
			
		} else {
			buffer.append(context.getResources().getString(R.string.Tracking_greater_than));
		}

		return buffer.toString();
	}

	 private void moveToPoint(LatLng ll) { 
	    	
	    	// Pans with animation to the point and changes only the centre, not the zoom.
	    	MapStatusUpdate u = MapStatusUpdateFactory.newLatLng(ll);
	    	mBaiduMap.animateMapStatus(u);
	}
	 
	 /**
	  * Needs both carLatLng and myLocationLatLng set: the first comes from a tracking update, the
	  * second from a location fix. Until both exist it draws nothing. Each call refills latList
	  * and lonList with the current pair.
	  */
	 private void DrawLine() { 
		    if (carLatLng == null || myLocationLatLng == null) {
		    	return;
		    }
		    List<LatLng> points = new ArrayList<LatLng>();
		    points.add(carLatLng);
		    points.add(myLocationLatLng);
		    
		    
		    // A two-point polyline of width 10 from the car to the phone, added on top of the car
		    // marker.
		    OverlayOptions ooPolyline = new PolylineOptions().width(10).color(0xAAF24D49).points(points);
		    mBaiduMap.addOverlay(ooPolyline);
		    
		    latList.clear();
		    lonList.clear();
		    latList.add(carLatLng.latitude);
		    lonList.add(carLatLng.longitude);
		    latList.add(myLocationLatLng.latitude);
		    lonList.add(myLocationLatLng.longitude);
		    
		    // Must run after the lists are refilled, because setMapZoom reads them.
		    setMapZoom();

	 }
	 public void setMapZoom(){
		 // 按所有点的范围距离选取缩放级别
		 int l[] = {2000000,1000000,500000,200000,100000,50000,25000,20000,10000,5000,2000,1000,500,200,100,50,20};
		 // The view centres on the midpoint of the bounding box of the car and phone pair in
		 // latList and lonList.
		 double midlat = (getMax(latList)+getMin(latList))/2;
		 double midlon = (getMax(lonList)+getMin(lonList))/2;
		 LatLng ll = new LatLng(midlat, midlon);
		 // The loop stops at the first threshold below jl, and the zoom is that index plus 4. For
		 // jl of 3000, index 10 (2000) matches and the zoom is 14. A jl of 20 or less runs past
		 // all 17 entries and gives 21, and a jl over 2,000,000 gives 4.
		 int i=0;
		 // jl is the diagonal of the bounding box, from the max-lat, max-lon corner to the
		 // min-lat, min-lon corner, cut to whole metres.
		 int jl = (int) DistanceUtil.getDistance(new LatLng(getMax(latList), getMax(lonList)), new LatLng(getMin(latList), getMin(lonList)));
		 for (i=0;i<17;i++)
		 {

		if(l[i]<jl)
		{
			Log.i("zoomLevel","zoomLevel="+l[i] +",jl="+jl+",i="+i);break;
		}
		}
		 float st = i+4;
		
		 MapStatusUpdate u = MapStatusUpdateFactory.newLatLngZoom(ll, st);
		 // Applies centre and zoom together, without animation.
		 mBaiduMap.setMapStatus(u);
		 
	 }
	 /**
	  * Collections.min and max throw on an empty list, so both rely on DrawLine having filled the
	  * lists.
	  */
	 public double getMin(List<Double> list){
		  return Collections.min(list);
	 }
	 public double getMax(List<Double> list){
		  return Collections.max(list);
	 }
	private double getLineDate() {
		double offlinedate = 0;
		
		try {
			// Straight-line distance in metres between car and phone; any exception leaves the
			// result at 0.
			offlinedate =DistanceUtil.getDistance(carLatLng, myLocationLatLng);
		
		} catch (Exception e) {
			e.printStackTrace();
		}

		return offlinedate;
	
	
	 }

	public class TrackingReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			// The action string is rebuilt the same way as in onCreate, so only tracking
			// broadcasts are handled.
			if (action.equals(toolClass.GetPackageName(context)
					+ "TrackingService_Action")) {
				String TrackingString = intent.getStringExtra("TrackingString");
					
				Log.i("TrackingString","TrackingString="+TrackingString);

				// The payload NetworkError produces a toast instead of being parsed.
				if(!TrackingString.equals("NetworkError")){
					// Only a payload whose state is Constant.State_0 replaces trackingReturnModel.
					// Other states keep the previous data and redraw nothing.
					if (new ResolveData().returnState(TrackingString) == Constant.State_0) {
						trackingReturnModel = new ResolveData().returnTrackingReturnModel(TrackingString);
						
						try {
							AddressDAL addressDAL = new AddressDAL(context);
							 GetAddressByLatLngRequestModel getAddressByLatLngRequestModel =  new GetAddressByLatLngRequestModel();
							 // The address lookup uses OLat and OLng, not the Latitude and
							 // Longitude used for the marker.
							 getAddressByLatLngRequestModel.Lat = trackingReturnModel.Item.OLat;
							 getAddressByLatLngRequestModel.Lng = trackingReturnModel.Item.OLng;
							 getAddressByLatLngRequestModel.Token = globalVariablesp.getString("Access_Token", "");
							 getAddressByLatLngRequestModel.Language = new ToolsClass().GetLanguage();
							 // The address arrives later through the listener, so the address text
							 // can change after the marker has already been redrawn below.
							 addressDAL.getAddress(getAddressByLatLngRequestModel, new GetAddressListener() {
								@Override
								public void onGetAddressListener(String result) {
									LocationAddress = new ResolveData().returnAddressString(result);
									try {
										Tracking_Address.setText(LocationAddress);
									} catch (Exception e) {
									
									}
									
								}
							});
						
							DrawableCarInformation();
							
						} catch (Exception e) {
							e.printStackTrace();
						}
					
					}
				}else{
					Toast.makeText(context, context.getResources().getString(R.string.app_NetworkError), Toast.LENGTH_SHORT).show();
				}
				// Dismissed for every matching broadcast, including network errors and non-zero
				// states.
				progressDialog.dismiss();
			}
		}
	}

	public void startTrackingService() {
		// Registering before the service starts means broadcasts sent right after start find a
		// receiver.
		registerReceiver(trackingReceiver, intentFilter);
		startService(TrackingIntent);
	}

	public void stopTrackingService() {
		// unregisterReceiver throws IllegalArgumentException when the receiver isn't registered;
		// the empty catch in onPause absorbs that.
		unregisterReceiver(trackingReceiver);
		stopService(TrackingIntent);
	}
	
	@Override
	protected void onResume() {
		// Each resume restarts both the tracking feed and location fixes, and onPause stops both.
		startTrackingService();
		mLocClient.start();
		super.onResume();
	}
	
	@Override
	protected void onPause() {
		try {
			stopTrackingService();			
		} catch (Exception e) {
		
		}
		// onResume starts the location client again.
		mLocClient.stop();
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		// Releases the map view along with the activity.
		mMapView.onDestroy();
		super.onDestroy();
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
			// Direction is fixed at 100; accuracy, latitude and longitude come from the fix.
			MyLocationData locData = new MyLocationData.Builder()
					.accuracy(location.getRadius())
					.direction(100).latitude(location.getLatitude())
					.longitude(location.getLongitude()).build();
			mBaiduMap.setMyLocationData(locData);
			
			// Stored for DrawLine, getLineDate and navigation. Storing it doesn't redraw the
			// ranging line, which waits for the next tracking update.
			myLocationLatLng = new LatLng(location.getLatitude(), location.getLongitude());
			
			Log.i("MyLocationListenner","Lat="+myLocationLatLng.latitude +",lon="+myLocationLatLng.longitude);

		
			// Only the first fix after isFirstLoc is set zooms to 16; later fixes leave the zoom
			// as it is.
			if (isFirstLoc) {
				isFirstLoc = false;
				MapStatus ms = new MapStatus.Builder().zoom(16).build();
				mBaiduMap.animateMapStatus(MapStatusUpdateFactory
						.newMapStatus(ms));
			}
		}

		/**
		 * Empty; nothing here uses POI results.
		 */
		public void onReceivePoi(BDLocation poiLocation) {
	
		}
	}

}

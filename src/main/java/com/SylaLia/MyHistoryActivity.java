/*
 * Lets the user pick a time range, fetches that device's track, draws it on a Baidu map and
 * replays it point by point. onCreate reads the device name from the "globalvariable" preferences,
 * builds the views, the map and a MarkMove bound to the map view, then opens the date picker after
 * one second. Confirming a range, or pressing play while no track is loaded, runs getTrackData: an
 * AsyncTask queries HistoryDAL in the background, then clears the map and rebuilds markers, line
 * and playback on the main thread. MarkMove callbacks fill the info labels from
 * GetDeviceHistoryList by index and keep isCheck in step with the play checkbox, while the speed
 * popup sets the step size shared through MarkMove.DISTANCE.
 */
package com.SylaLia;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.Thinkrace_Car_Machine_Logic.HistoryDAL;
import com.Thinkrace_Car_Machine_Model.HistoryListModel;
import com.Thinkrace_Car_Machine_Model.HistoryModel;
import com.Thinkrace_Car_Machine_Model.ReturnHistoryListModel;
import com.Thinkrace_Car_Machine_MyView.MyTextViw;
import com.RalveTra.Constant;
import com.RalveTra.DatePopupWindow;
import com.RalveTra.MarkMove;
import com.RalveTra.ToolsClass;
import com.ZKXT.NewAiChaChe.R;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.map.PolylineOptions;
import com.baidu.mapapi.model.LatLng;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class MyHistoryActivity extends Activity  implements View.OnClickListener {
	private static final String TAG = "MyHistoryActivity";
	/**返回**/
	private ImageView main_title_button_left;
	/**时间**/
	private ImageView main_title_button_right;
	/**播放速度**/
	private ImageView main_title_button_right2;
	/**标题**/
	private MyTextViw  main_title_textview_left;
	/**设备名称**/
	private MyTextViw  History_DeviceName;
	/**设备时间**/
	private MyTextViw  History_Time;
	/**设备速度**/
	private MyTextViw  History_Soeed;
	/**设备方向**/
	private MyTextViw  History_Direction;
	/**播放**/
	private CheckBox Play_CheckBox;
	/**切换地图**/
	private CheckBox Tracking_MapType_CheckBox;
	/**开始时间**/
	private String StartDate="";
	/**结束时间**/
	private String EndDate="";
	/**设置地图视图**/
	private MapView mMapView;
	/**设备名称**/
	private String deviceName ="";
	/**
	 * Obtained from mMapView in initMap; every drawing and clear call here goes through it, so
	 * initMap must run before any query result arrives.
	 */
	private BaiduMap mBaiduMap;
	/**
	 * Mirrors the play checkbox: the click handler flips it, and the onStartPlay and onFinishPlay
	 * callbacks set it.
	 */
	private boolean isCheck = false;
	/**是否显示基站定位**/
	private int IsShowLBS=0;
	/**
	 * Preferences holding DeviceName, DeviceID, Access_Token and the ShowLBSCheck switch read by
	 * the query.
	 */
	private SharedPreferences globalVariablesp;
	/**查询条数**/
	private int SelectCount=200;
	/**设置默认显示基站定位**/
	private Boolean  ShowLBSCheck=true;
	/**选择时间弹出框**/
	private DatePopupWindow datePopupWindow;
	/**回放历史数据**/
	private List<HistoryListModel> GetDeviceHistoryList;
	/**绘制地图数据**/
	private List<LatLng> curLatLngList = new ArrayList<LatLng>();
	private MarkMove markMove;
	private boolean isFirst=true;
	/**播放速度Popview**/
	public PopupWindow SelectSpeedPopupWindow;
	/**播放速度设置**/
	private double PlaySpeedGreed=0.00018;
	/**进度条**/
	private Dialog progressDialog;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The no-title feature must be requested before setContentView, or the platform throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.history_view);
		globalVariablesp=getSharedPreferences("globalvariable",MODE_PRIVATE);
		deviceName=globalVariablesp.getString("DeviceName", "");
		datePopupWindow=new DatePopupWindow(this);
		progressDialog=new ToolsClass().createLoadingDialog(MyHistoryActivity.this, getResources().getString(R.string.app_Loding));
		progressDialog.setCancelable(true);
		// findView assigns mMapView, so it has to run before MarkMove is built from that view and
		// before initMap reads the map from it.
		findView();
		markMove=new MarkMove(mMapView);
		initMap();
		setListener();
		/**延迟一秒显示时间选择框**/
		Handler handler=new Handler();
		// Posted on the main thread's Handler, so the date picker opens 1000 ms after creation,
		// once the layout is up.
		handler.postDelayed(new Runnable(){
			public void run(){
				//需要延迟加载的操作
				datePopupWindow.show();
			}
		},1000);
	}
	@SuppressWarnings("deprecation")
	private void findView() {
		mMapView = (MapView) findViewById(R.id.bmapView);
		/**返回**/
		main_title_button_left=(ImageView)findViewById(R.id.main_title_button_left);
		main_title_button_left.setBackgroundResource(R.drawable.title_return);
		main_title_button_left.setVisibility(View.VISIBLE);
		/**标题**/
		main_title_textview_left=(MyTextViw)findViewById(R.id.main_title_textview_left);
		main_title_textview_left.setText(R.string.DevicesHistory_Title);
		
		main_title_textview_left.setVisibility(View.VISIBLE);
		/**时间**/
		main_title_button_right=(ImageView)findViewById(R.id.main_title_button_right);
		main_title_button_right.setBackgroundResource(R.drawable.title_time);
		main_title_button_right.setVisibility(View.VISIBLE);
		/**播放速度**/
		main_title_button_right2=(ImageView)findViewById(R.id.main_title_button_right2);
		main_title_button_right2.setBackgroundResource(R.drawable.title_speed);
		main_title_button_right2.setVisibility(View.VISIBLE);
		/**设备名称**/
		History_DeviceName=(MyTextViw)findViewById(R.id.History_DeviceName);
		/**设备时间**/
		History_Time=(MyTextViw)findViewById(R.id.History_Time);
		/**设备速度**/
		History_Soeed=(MyTextViw)findViewById(R.id.History_Soeed);
		/**设备方向**/
		History_Direction=(MyTextViw)findViewById(R.id.History_Direction);
		/**播放**/
		Play_CheckBox=(CheckBox)findViewById(R.id.Play_CheckBox);
		/**切换地图**/
		Tracking_MapType_CheckBox=(CheckBox)findViewById(R.id.Tracking_MapType_CheckBox);
	}
	/**
	 * Hides the zoom buttons and animates to zoom level 16; later queries recentre with moveMap
	 * but keep the zoom.
	 */
	private void initMap() {
		// 获取地图控制
		mBaiduMap = mMapView.getMap();
		// 地图打开删除缩放控件
		mMapView.showZoomControls(false);
		// 设置地图缩放级别
		MapStatusUpdate u = MapStatusUpdateFactory.zoomTo(16);
		mBaiduMap.animateMapStatus(u);
	}
	@SuppressLint("NewApi")
	@SuppressWarnings("deprecation")
	private void setListener() {
		/**返回**/
		main_title_button_left.setOnClickListener(this);
		/**时间**/
		main_title_button_right.setOnClickListener(this);
		/**播放速度**/
		main_title_button_right2.setOnClickListener(this);
		// Confirming a range stores it, shows the loading dialog and cancels any playback of the
		// previous track before the new query starts.
		datePopupWindow.setOnConfirmClickListener(new DatePopupWindow.OnConfirmClickListener() {
			
			@Override
			public void setOnConfirmClick(String start, String end) {
				StartDate=start;
				EndDate=end;
				progressDialog.show();
				markMove.cancelPlay();
				/**获取历史数据**/
				getTrackData();
			}
		});
		// The checkbox's own toggle is overwritten by setChecked(isCheck), so isCheck is the
		// single source of the checked state.
		Play_CheckBox.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				isCheck=!isCheck;
				Play_CheckBox.setChecked(isCheck);
				if (isCheck) {  // 播放
					// An empty curLatLngList means no playable track, for instance after a failed
					// query, which clears the list, or a one-point result. Pressing play then
					// queries today's range instead, e.g. "2024-05-01 00:00" to "2024-05-01 23:59"
					// converted to UTC strings.
					if (curLatLngList == null|| curLatLngList.size() == 0) {
						//如果没有数据
						SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
						Date curDate = new Date(System.currentTimeMillis());
						StartDate = new ToolsClass().getStringToUTC(formatter.format(curDate)+" 00:00");
						EndDate= new ToolsClass().getStringToUTC(formatter.format(curDate)+" 23:59");
						progressDialog.show();
						markMove.cancelPlay();
						/**获取历史数据**/
						getTrackData();
					} else {
						// When MarkMove reports play flag 5, the whole track is redrawn and played
						// from its first point; any other flag resumes from where playback
						// stopped.
						if (markMove.getPlayFlag() == 5) {
							mBaiduMap.clear();
							markMove.moveMap(curLatLngList.get(0));
							markMove.addMark(curLatLngList.get(0), R.drawable.icon_st);
							markMove.addMark(curLatLngList.get(curLatLngList.size() - 1),R.drawable.icon_en);
							markMove.drawLine(curLatLngList);
							markMove.play(R.drawable.device_location_lbs, curLatLngList);
						} else {
							markMove.continuePlay();
						}
					}
				} else {
					// Unchecking pauses playback so continuePlay can resume it later.
					markMove.stopPlay();
				}
				Log.d(TAG, "isCheck=="+isCheck);
				Log.d(TAG, "playFlag=="+markMove.getPlayFlag());
			}
		});
		// Switches between satellite and normal map tiles; this does not touch the drawn overlays
		// or the playback state.
		Tracking_MapType_CheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				 if (isChecked) {
					 mBaiduMap.setMapType(BaiduMap.MAP_TYPE_SATELLITE);
				} else {
					mBaiduMap.setMapType(BaiduMap.MAP_TYPE_NORMAL);
				}
			}
		});
		// The index passed to onPlay is used on GetDeviceHistoryList, which works because
		// curLatLngList is built from that list in the same order, one point per item. With five
		// items, index 4 is both the end marker and the last history record.
		markMove.setOnPlayListener(new MarkMove.OnPlayListener() {
			@Override
			public void onPlay(int indext) {
				History_DeviceName.setText(deviceName);
				/**接收数据的时间进行本地时间转换**/
				History_Time.setText(new ToolsClass().getStringToCal(GetDeviceHistoryList.get(indext).Time)+",");
				/**速度单位**/
				History_Soeed.setText(getResources().getString(R.string.DevicesHistory_PopuView_Speed)+GetDeviceHistoryList.get(indext).Speed+getResources().getString(R.string.DevicesHistory_PopuView_SpeedUnit)+",");
				/**方向**/
				History_Direction.setText(getResources().getString(R.string.DevicesHistory_PopuView_Direction)+new ToolsClass().returnDirection(MyHistoryActivity.this,GetDeviceHistoryList.get(indext).Course));
			}
			
			// Playback reaching its end unchecks play, so the next press reaches the flag check
			// above.
			@Override
			public void onFinishPlay() {
				Play_CheckBox.setChecked(false);
				isCheck=false;
			}
			
			@Override
			public void onStartPlay() {
				isCheck=true;
				Play_CheckBox.setChecked(true);
			}
		});
	}
	/**
	 * Back closes the activity, the clock icon reopens the date picker and the speed icon opens
	 * the speed popup.
	 */
	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		/**返回**/
		case  R.id.main_title_button_left:
			finish();
			break;
		/**显示时间选框**/
		case R.id.main_title_button_right:
			datePopupWindow.show();
			break;
		/**播放速度选框**/
		case R.id.main_title_button_right2:
			ShowSpeedPopupWindow();
			break;
		}
	}
	/**获取历史数据**/
	@SuppressWarnings({ "deprecation", "unused" })
	private void getTrackData() {
		// doInBackground runs off the main thread and only builds the request; all map and dialog
		// work waits for onPostExecute on the main thread.
		new AsyncTask<Void, Void, String>() {
			// Each query keeps its own DAL and model, so an overlapping query cannot replace them.
			private HistoryDAL historyDAL;
			private HistoryModel historyModel = new HistoryModel();

			@Override
			protected String doInBackground(Void... params) {
				String requestString="";
				/**是否显示基站定位**/
				if(globalVariablesp.getBoolean("ShowLBSCheck", ShowLBSCheck)){
					IsShowLBS=1;
				}else{
					IsShowLBS=0;
				};
				historyDAL=new HistoryDAL();
				// Missing preferences fall back to device id -1 and an empty token; the request is
				// still sent with them.
				historyModel.DeviceId=globalVariablesp.getInt("DeviceID",-1);
				historyModel.StartTime=StartDate;
				historyModel.EndTime=EndDate;
				historyModel.MapType=Constant.MapType;
				historyModel.ShowLbs=IsShowLBS;
				historyModel.SelectCount= SelectCount;
				historyModel.Token=globalVariablesp.getString("Access_Token", "");
				/**历史数据**/
				requestString=historyDAL.History(historyModel);
				// The raw response text only gates the result path; the parsed model is read back
				// from the same historyDAL afterwards.
				return requestString;
			}
			@Override
			protected void onPostExecute(String result) {
				isFirst = false;
				if(progressDialog!=null&&progressDialog.isShowing()){
					progressDialog.dismiss();
				}
				// The map and the played track are cleared before the result is checked. On an empty
				// result or "NetworkError" the map stays blank and no dialog is shown.
				mBaiduMap.clear();
				// Clearing here means a failed or empty query leaves nothing to play, so the play
				// button will fetch today's track instead.
				curLatLngList.clear();
				// Only a non-empty response other than "NetworkError" is parsed; in every other
				// case the blank map is the only sign of failure.
				if(!TextUtils.isEmpty(result)&&!result.equals("NetworkError")){
					ReturnHistoryListModel returnHistoryListModel=null;
					GetDeviceHistoryList=null;
					try {
						// A parse exception is printed and leaves the model null, which falls
						// through to the failure dialog below.
						returnHistoryListModel=historyDAL.returnReturnHistoryListModel();
					} catch (Exception e) {
						e.printStackTrace();
					}
					if(returnHistoryListModel!=null){
						GetDeviceHistoryList=returnHistoryListModel.Items;
					}
				// A missing list and an empty list both show the same "get data failure" tip.
				if(GetDeviceHistoryList==null) {
					TipsAlertDialog(getResources().getString(R.string.DevicesHistory_Tips_GetDataFailure));
				}else if(GetDeviceHistoryList.size()==0) {
							TipsAlertDialog(getResources().getString(R.string.DevicesHistory_Tips_GetDataFailure));
						}else {
							
							// A single point gets only the start marker; curLatLngList stays
							// empty, so play will not replay it.
							if(GetDeviceHistoryList.size()==1) {
								// 只有一个点时直接标记该点
								double latiude = Double.parseDouble(GetDeviceHistoryList.get(0).Lat);
								double longitude = Double.parseDouble(GetDeviceHistoryList.get(0).Lng);
								markMove.addMark(new LatLng(latiude, longitude), R.drawable.icon_st);
							}else if(GetDeviceHistoryList.size()==2) {
								// Two points get start and end markers and a line drawn by this
								// class's own drawLine, but no automatic playback.
								curLatLngList.clear();
								for(int i=0;i<GetDeviceHistoryList.size();i++) {
									double latiude = Double.parseDouble(GetDeviceHistoryList.get(i).Lat);
									double longitude = Double.parseDouble(GetDeviceHistoryList.get(i).Lng);
									LatLng latlng = new LatLng(latiude, longitude);
									if (latlng != null) {
										curLatLngList.add(latlng);
									}
								}
								
								markMove.addMark(curLatLngList.get(0), R.drawable.icon_st);
								markMove.addMark(curLatLngList.get(1), R.drawable.icon_en);
																
								drawLine(curLatLngList);
							}else {
								// Three or more points are centred on the first, marked at both
								// ends, drawn by MarkMove and replayed with the device icon at
								// once.
								curLatLngList.clear();
								for(int i=0;i<GetDeviceHistoryList.size();i++) {
									double latiude = Double.parseDouble(GetDeviceHistoryList.get(i).Lat);
									double longitude = Double.parseDouble(GetDeviceHistoryList.get(i).Lng);
									LatLng latlng = new LatLng(latiude, longitude);
									if (latlng != null) {
										curLatLngList.add(latlng);
									}
								}
								
								markMove.moveMap(curLatLngList.get(0));
								markMove.addMark(curLatLngList.get(0), R.drawable.icon_st);
								markMove.addMark(curLatLngList.get(curLatLngList.size() - 1), R.drawable.icon_en);								
								markMove.drawLine(curLatLngList);							
								markMove.play(R.drawable.device_location_lbs,curLatLngList);
							}														
				}
			   }
			}
		}
		.execute();
	}
	/**
	 * A new popup is inflated on every call, and the radio button matching the current
	 * PlaySpeedGreed is pre-checked.
	 */
	@SuppressLint("InflateParams")
	public void ShowSpeedPopupWindow(){
		// 创建弹出框
		LayoutInflater _LayoutInflater=(LayoutInflater)getSystemService(LAYOUT_INFLATER_SERVICE);
		View view = _LayoutInflater.inflate(R.layout.select_speed_popview, null,true);
		RadioGroup Speed_RadioGroup=(RadioGroup)view.findViewById(R.id.Speed_RadioGroup);
		RadioButton VerySlow_RadioButton=(RadioButton)view.findViewById(R.id.VerySlow_RadioButton);
		RadioButton Slow_RadioButton=(RadioButton)view.findViewById(R.id.Slow_RadioButton);
		RadioButton Ordinary_RadioButton=(RadioButton)view.findViewById(R.id.Ordinary_RadioButton);
		RadioButton Fast_RadioButton=(RadioButton)view.findViewById(R.id.Fast_RadioButton);
		RadioButton VeryFast_RadioButton=(RadioButton)view.findViewById(R.id.VeryFast_RadioButton);
		/**设置默认选项**/
		if(PlaySpeedGreed==0.00002){ /**非常慢**/
			VerySlow_RadioButton.setChecked(true);
		}else if(PlaySpeedGreed==0.0001){/**慢**/
			Slow_RadioButton.setChecked(true);
		}else if(PlaySpeedGreed==0.00018){     /**普通速度**/
			Ordinary_RadioButton.setChecked(true);
			
		}else if(PlaySpeedGreed==0.00026){/**快**/
			Fast_RadioButton.setChecked(true);
		}else if(PlaySpeedGreed==0.00034){/**非常快**/
			VeryFast_RadioButton.setChecked(true);
		}
		// Each choice stores its step, e.g. "fast" gives 0.00026, closes the popup and copies the
		// value into the static MarkMove.DISTANCE, which playback reads.
		Speed_RadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				if (checkedId == R.id.VerySlow_RadioButton) {
					SelectSpeedPopupWindow.dismiss();
					PlaySpeedGreed=0.00002;        /**非常慢**/
				} else if (checkedId == R.id.Slow_RadioButton) {
					SelectSpeedPopupWindow.dismiss();
					PlaySpeedGreed=0.0001;  /**慢**/
				}else if (checkedId == R.id.Ordinary_RadioButton) { /**普通速度**/
					PlaySpeedGreed=0.00018;
					SelectSpeedPopupWindow.dismiss();
				}else if (checkedId == R.id.Fast_RadioButton) {     /**快**/
					PlaySpeedGreed=0.00026;
					SelectSpeedPopupWindow.dismiss();
				}
				else if (checkedId == R.id.VeryFast_RadioButton) {  /**非常快**/
					PlaySpeedGreed=0.00034;
					SelectSpeedPopupWindow.dismiss();
				}
				// Runs for any checked id, so an id outside the five would rewrite DISTANCE with
				// the unchanged current value.
				MarkMove.DISTANCE=PlaySpeedGreed;
			}
		});
		// Focusable, touchable and outside-touchable are all set so a tap outside dismisses it; it
		// appears 20 px below the speed button.
		SelectSpeedPopupWindow = new PopupWindow(view,  LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,true);
		// 必须加没有背景弹跳动画不显示
		SelectSpeedPopupWindow.setBackgroundDrawable(new BitmapDrawable());
		//获取焦点
		SelectSpeedPopupWindow.setFocusable(true);
		//可触摸
		SelectSpeedPopupWindow.setTouchable(true);
		//点击Popwindow以外的区域Popwindow消失
		SelectSpeedPopupWindow.setOutsideTouchable(true);
		//位置显示
        SelectSpeedPopupWindow.showAsDropDown(main_title_button_right2, 0, 20);
        SelectSpeedPopupWindow.update();
	}
	@Override
	protected void onResume() {
		super.onResume();
	}

	/**
	 * Draws a 10 px polyline in 0xAA00FF00, a partly transparent green in ARGB; it is used only
	 * for the two-point case, while longer tracks use MarkMove.drawLine.
	 */
	private void drawLine(List<LatLng> points) {
		// 构造折线点坐标
		OverlayOptions ooPolyline = new PolylineOptions().width(10)
				.color(0xAA00FF00).points(points);
		// 添加在地图中
		mBaiduMap.addOverlay(ooPolyline);
	}
	/**
	 * Builds a non-cancellable alert with an empty title, so only the confirm button, whose
	 * handler does nothing else, closes it.
	 */
	public void TipsAlertDialog(String TipsString){
		 //定义一个弹出框
		 AlertDialog.Builder builder = new AlertDialog.Builder(MyHistoryActivity.this);
		 builder.setCancelable(false);
		 builder.setMessage(TipsString);
		 //设置对话框标题
		 builder.setTitle("");
		 //添加按钮
		 builder.setPositiveButton(getResources().getString(R.string.app_Confirm), new DialogInterface.OnClickListener(){
		      @Override
		      public void onClick(DialogInterface dialog, int which) {
		           //按钮事件
		      }
		 });
		 //显示对话框
		 builder.create().show();
		 builder.create().dismiss();
	}
	/**
	 * Playback is cancelled on teardown, just as before each new query and each default today
	 * fetch.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		markMove.cancelPlay();
	}
}

/*
 * Plays back one device's recorded positions on a Baidu map, one marker per timer tick. The date
 * popup sets StartDate and EndDate as UTC strings, and AsyncHistoryDAL fetches one page of up to
 * SelectCount records into GetDeviceHistoryList. A java.util.Timer posts message 100 every
 * PlaySpeedGreed ms to handler, which relays it to UIChangedHandler on the main thread. That
 * handler swaps a fetched page into CurrentDrawabledeviceHistoryList when the current one runs
 * out, draws the record at timeCount, and fetches the next page halfway through a full page.
 * Play_CheckBox mirrors the play state, and code that sets it wraps the call in isUserCheck=false
 * so its listener stays inactive.
 */
package com.SylaLia;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.Thinkrace_Car_Machine_Logic.HistoryDAL;
import com.Thinkrace_Car_Machine_Model.HistoryListModel;
import com.Thinkrace_Car_Machine_Model.HistoryModel;
import com.Thinkrace_Car_Machine_Model.ReturnHistoryListModel;
import com.Thinkrace_Car_Machine_MyView.MyTextViw;
import com.RalveTra.Constant;
import com.RalveTra.DatePicker_PopView;
import com.RalveTra.ToolsClass;
import com.ZKXT.NewAiChaChe.R;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.InfoWindow;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.map.PolylineOptions;
import com.baidu.mapapi.model.LatLng;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.Executors;

/**
 * 功能：设备历史记录回放
 * @注意事项：为了使处理过程比较明显，这里将业务处理方法写在UIChangedHandler类里边
 */
public class HistoryActivity extends Activity {

	private Context context;
	private SharedPreferences globalVariablesp;
	/**
	 * Latest fetch task. Because an AsyncTask can execute only once, every caller creates a new
	 * instance before executing it. The loading dialog's cancel listener cancels whichever
	 * instance this field holds at that moment.
	 */
	private AsyncHistoryDAL asyncHistoryDAL;
	private AsyncSelectDatePopupWindow asyncSelectDatePopupWindow;
	/**
	 * On a successful response this is replaced by the response's Items list. UIChangedHandler
	 * copies it into the current page and clears it, so it holds a page only between a fetch and
	 * the next page switch.
	 */
	private List<HistoryListModel> GetDeviceHistoryList;//接口返回的集合
	/**
	 * Each drawn record's index here equals the pointCount used as its marker's zIndex. Whole
	 * pages are appended before any of their records is drawn, so a clicked marker can look up its
	 * own record.
	 */
	private List<HistoryListModel> AllDeviceHistoryList;//历史记录的集合(用于点击每个点时，获取并显示其对应的数据)
	/**
	 * Page being played. timeCount indexes into it, and its size decides the end-of-page switch,
	 * the end icon and the half-page prefetch.
	 */
	private List<HistoryListModel> CurrentDrawabledeviceHistoryList;//当前绘制的历史记录的集合
	private List<LatLng> latLngList;
	/**
	 * Points handed to drawLine. getLatLngList only appends to it, so it is cleared at every page
	 * switch before being rebuilt from AllDeviceHistoryList.
	 */
	private List<LatLng> currentlatLngList;
	/**
	 * One Marker per drawn tick, in draw order. Its size tracks pointCount, so
	 * markerList.get(pointCount - 1) is the marker drawn on the previous tick.
	 */
	private List<Marker> markerList;
	private Dialog progressDialog;// 进度加载框

	/**
	 * Timer and task are built anew for every start or resume, because a cancelled java.util.Timer
	 * cannot be scheduled again. Both are null before the first start, so the try/catch blocks
	 * around their cancel calls also absorb that NullPointerException.
	 */
	private Timer timer;
	private TimerTask task;
	/**
	 * Index of the next record in the current page. The value 0 means nothing on this page has
	 * played yet, and the play listener uses it to choose between fetching and resuming.
	 */
	private int timeCount = 0;
	/**
	 * Marker count across all pages since the last reset. It serves as each marker's zIndex and as
	 * the AllDeviceHistoryList index that setView reads.
	 */
	private int pointCount = 0;
	public PopupWindow SelectDatePopupWindow;
	public PopupWindow SelectSpeedPopupWindow;
	private BitmapDescriptor bitmapDescriptor;
	
	    /**
	     * Lowered around each programmatic Play_CheckBox.setChecked so the listener below neither
	     * fetches nor starts a timer for that change.
	     */
	    private boolean isUserCheck = true;
	    /**
	     * Drawable of the most recently drawn icon. Its intrinsic height lifts the info window
	     * above a clicked marker.
	     */
	    private Drawable drawable;
	    
	private LatLng endDrawLatLng;//绘制轨迹时的终点坐标
	private LatLng statrDrawLatLng;//绘制轨迹时的起点坐标
	
	private int IsShowLBS = 0;//是否显示lbs数据. 0:不显示; 1:显示;
	/**
	 * Besides the request size, 200 marks a full page: only a full page prefetches the next one,
	 * and only a shorter page gets the end icon.
	 */
	private int SelectCount = 200;//每次请求返回的记录数
	private int DateTypeInt = 0;//0:今天; 1:昨天; 2:前天; 3:自定义(开始时间和结束时间);
	/**
	 * The speed popup sets this to 1000, 800, 600, 400 or 200. Each timer is scheduled with the
	 * value current when it starts.
	 */
	private int PlaySpeedGreed = 600;//轨迹回放的播放速度（毫秒）
	/**
	 * Holds the settings popup's pending choice. Drawing reads the saved preference PlayModeInt
	 * and uses this field only as the fallback when nothing has been saved yet.
	 */
	private int PlayMode = 0; // 轨迹回放的显示模式. 0:连续轨迹; 1:单轨迹; 2:混合轨迹;
	private Boolean InfoWindowCheck = true;//是否显示信息提示
	/**
	 * Saved under ShowLBSCheck by the settings Confirm. AsyncHistoryDAL reads that preference to
	 * decide the request's ShowLbs value.
	 */
	private Boolean ShowLBSCheck = true;//是否显示LBS数据
	private boolean isCheckCustomize = false;
	private boolean isOnClickListener = false;

	/**
	 * Created in onCreate on the main thread, so its handleMessage, and all map drawing with it,
	 * runs on the UI thread.
	 */
	private Handler UIChangedHandler;// 每次定时触发时，绘制下一个点并更新UI

	/**
	 * True while the title bar is visible. In full-screen mode each long press on the map flips it
	 * together with the bar.
	 */
	private boolean isFitstLognTouch = true;//是否第一次长触控
	/**
	 * While true, the tick at timeCount 0 uses the start icon and clears this flag. Every reload
	 * sets it back to true.
	 */
	private boolean isFirstDraw = true;//是否第一次绘制覆盖物
	/**
	 * When true, the next tick in mode 0 or 2 draws the polyline and clears the flag. Each page
	 * switch sets it again.
	 */
	private Boolean FirstLinCount = false;//第一次绘制
	
	// 接口用到的参数（UTC时间）
	private String StartDate = "";
	/**
	 * AsyncHistoryDAL reads EndDate directly when it runs. The start time is instead passed in as
	 * the task argument, so a next-page request can start from the last record's time while
	 * keeping the same end.
	 */
	private String EndDate = "";
	private String startTime;// 自定义开始时间
	private String endTime;// 自定义结束时间

	private BaiduMap mBaiduMap;// 百度地图
	private MapView mMapView;
	private View mPopupW;//气泡布局
	private View Title_layout;//标题布局
	private InfoWindow infoWindow;//自定义窗口
	
	private TextView TimeFrom_TextView; // 开始时间(格式：yyyy-MM-dd HH:mm)
	private TextView TimeTo_TextView; // 截至时间(格式：yyyy-MM-dd HH:mm)
	private RadioGroup Date_RadioGroup; // 时间快捷选择（今天、昨天、前天、自定义）
	private RadioButton Today_RadioButton; // 今天
	private RadioButton Yesterday_RadioButton; // 昨天
	private RadioButton BeforYesterday_RadioButton; // 前天
	private RadioButton Customize_RadioButton; // 自定义
	private LinearLayout Confirm_LinearLayout; // 确定
	private LinearLayout Cancel_LinearLayout; // 取消

	
	private MyTextViw popHistoryTime;// 对应点历史，显示的时间
	private MyTextViw popHistorySpeed;// 对应点历史，显示的速度
	
	private DatePicker_PopView datePicker_Pop;

	private MyTextViw History_DeviceName;
	private MyTextViw History_Time;
	private MyTextViw History_Soeed;
	private MyTextViw History_Direction;
	
	//播放和设置
	private CheckBox Play_CheckBox;
	private ImageView HistorySetting_Btn;
	private PopupWindow SettingPopupWindow;
	private MyTextViw main_title_textview_left;

	private ImageView main_title_button_right;
	private ImageView main_title_button_right2;
	private CheckBox Tracking_MapType_CheckBox;

	private ImageView main_title_button_left;

	/** 异步消息处理 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message message) {
			// Timer tasks run on the Timer's own thread, so they only post what 100 here. This
			// handler belongs to the main thread and forwards one empty message to
			// UIChangedHandler per tick.
			switch (message.what) {
			case 100:// 定时器触发，绘制下一个点
				Message msg = UIChangedHandler.obtainMessage();
				UIChangedHandler.sendMessage(msg);
				break;
			}
			super.handleMessage(message);
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 取消标题
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.history_view);
		context = this;

		// Shared preference store that holds the device id, token, device name, full-screen flag
		// and saved playback settings.
		globalVariablesp = getSharedPreferences("globalvariable", Context.MODE_PRIVATE);
		asyncHistoryDAL = new AsyncHistoryDAL();
		GetDeviceHistoryList = new ArrayList<HistoryListModel>();
		CurrentDrawabledeviceHistoryList = new ArrayList<HistoryListModel>();
		AllDeviceHistoryList = new ArrayList<HistoryListModel>();
		latLngList = new ArrayList<LatLng>();
		currentlatLngList = new ArrayList<LatLng>();
		markerList = new ArrayList<Marker>();

		// Default range is the local current day from 00:00 to 23:59, converted to UTC by
		// ToolsClass. A later Confirm with Today selected recomputes the same range through
		// getDate.
		try {
			// 页面打开时，默认绘制今天的轨迹动画历史记录
			SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
			Date curDate = new Date(System.currentTimeMillis());
			StartDate = new ToolsClass().getStringToUTC(formatter.format(curDate) + " 00:00");
			EndDate = new ToolsClass().getStringToUTC(formatter.format(curDate) + " 23:59");
		} catch (Exception e) {
			e.printStackTrace();
		}

		// Created before any timer can tick, since handler forwards every tick to this instance.
		UIChangedHandler = new UIChangedHandler();

		// Runs before the full-screen check below because that check needs Title_layout, which is
		// bound here.
		getView();
		
		// Full-screen mode starts with the title bar hidden and isFitstLognTouch false, so the
		// first long press brings the bar back. The toast explains the gesture.
		if (globalVariablesp.getBoolean("IsFullScreen", false)) {
			isFitstLognTouch = false;
			Title_layout.setVisibility(View.GONE);
			Toast.makeText(context, context.getResources().getString(R.string.app_LongTouch), Toast.LENGTH_SHORT).show();
		}
		// 延时弹出日期选择窗口
		new AsyncSelectDatePopupWindow().executeOnExecutor(Executors.newCachedThreadPool(), new String[] {});
	}

	/**
	 * 控件初始化，并设置显示和监听事件
	 * 
	 * @return void
	 */
	private void getView() {
		//进度条
		progressDialog = new ToolsClass().createLoadingDialog(context, context.getResources().getString(R.string.app_Loding));
		// Cancelling the loading dialog cancels the pending fetch. A cancelled AsyncTask skips
		// onPostExecute, so no playback starts from that response.
		progressDialog.setCancelable(true);
		progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				asyncHistoryDAL.cancel(true);
			}
		});
		//标题栏及监听
		Title_layout=findViewById(R.id.Title_layout);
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
		main_title_textview_left.setText(context.getResources().getString(R.string.DevicesHistory_Title));
		main_title_textview_left.setVisibility(View.VISIBLE);

		//弹出日期选择窗口
		main_title_button_right = (ImageView) findViewById(R.id.main_title_button_right);
		main_title_button_right.setBackgroundResource(R.drawable.title_time);
		main_title_button_right.setVisibility(View.VISIBLE);
		main_title_button_right.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				ShowDatePopupWindow();
				// Pauses only the timer and leaves Play_CheckBox checked. That lets the date
				// popup's Cancel see that playback was running and restart it.
				if (Play_CheckBox.isChecked()) {// 暂停
					try {
						timer.cancel();
						task.cancel();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		});
		//弹出播放速度选择窗口
		main_title_button_right2 = (ImageView) findViewById(R.id.main_title_button_right2);
		main_title_button_right2.setBackgroundResource(R.drawable.title_speed);
		main_title_button_right2.setVisibility(View.VISIBLE);
		main_title_button_right2.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				ShowSpeedPopupWindow();
			}
		});

		//播放/暂停监听
		Play_CheckBox = (CheckBox) findViewById(R.id.Play_CheckBox);
		Play_CheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						Log.i("playCheckBox", isChecked+"=isChecked,"+isUserCheck+"=isUserCheck");
						if(isUserCheck){
							// User unchecked: stop the timer. If nothing on this page has played
							// yet (timeCount 0), a fetch from StartDate is started instead. In
							// custom mode that fetch is sent only when startTime is null or equals
							// StartDate.
							if (!isChecked) {//暂停
								try {
									timer.cancel();
									task.cancel();
								} catch (Exception e) {
									e.printStackTrace();
								}

								if (timeCount == 0) {//还没有开始播放时，重新请求数据
									asyncHistoryDAL = new AsyncHistoryDAL();
									if(DateTypeInt == 3){
										if(startTime==null||startTime.equals(StartDate)){
											asyncHistoryDAL.executeOnExecutor(Executors.newCachedThreadPool(), new String[] { StartDate });
										}
									}else{
										asyncHistoryDAL.executeOnExecutor(Executors.newCachedThreadPool(), new String[] { StartDate });
									}
									progressDialog.show();
								}
							} else if (timeCount >= CurrentDrawabledeviceHistoryList.size()) {// 数据播放完成，重新请求
								timeCount = 0;
								pointCount = 0;
								mBaiduMap.clear();
								latLngList.clear();
								currentlatLngList.clear();
								markerList.clear();
								GetDeviceHistoryList.clear();
								CurrentDrawabledeviceHistoryList.clear();
								AllDeviceHistoryList.clear();

								asyncHistoryDAL = new AsyncHistoryDAL();
								if(DateTypeInt == 3){
									if(startTime!=null&&!startTime.equals(StartDate)){
										asyncHistoryDAL.executeOnExecutor(Executors.newCachedThreadPool(), new String[] { startTime });
									}else{
										asyncHistoryDAL.executeOnExecutor(Executors.newCachedThreadPool(), new String[] { StartDate });
									}
								}else{
									asyncHistoryDAL.executeOnExecutor(Executors.newCachedThreadPool(), new String[] { StartDate });
								}
								progressDialog.show();
							} else {// 没有播放完成，继续播放
								// User checked in the middle of a page: any old timer is cancelled
								// and a new one ticks immediately, then every PlaySpeedGreed ms,
								// continuing from timeCount.
								try {
									timer.cancel();
									task.cancel();
								} catch (Exception e) {
									e.printStackTrace();
								}
								timer = new Timer();
								task = new TimerTask() {
									@Override
									public void run() {
										Message message = new Message();
										message.what = 100;
										handler.sendMessage(message);
									}
								};
								timer.schedule(task, 0, PlaySpeedGreed);
							}
						}
					}
					});
		
		//设置
		HistorySetting_Btn=(ImageView) findViewById(R.id.HistorySetting_Btn);
		HistorySetting_Btn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Pauses the timer but leaves the box checked, so the settings popup's Cancel can
				// resume playback.
				if (Play_CheckBox.isChecked()) {// 暂停
					try {
						timer.cancel();
						task.cancel();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				SettingPopupWindow();
			}
		});
		
		//地图样式
		Tracking_MapType_CheckBox = (CheckBox) findViewById(R.id.Tracking_MapType_CheckBox);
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
		
		//百度地图布局/对象，各种监听事件
		mMapView = (MapView) findViewById(R.id.bmapView);
		mMapView.showZoomControls(false);//隐藏缩放控件
		mBaiduMap = mMapView.getMap();
		// Starting zoom level 16. moveToPoint later pans to each point without changing the zoom.
		MapStatusUpdate u = MapStatusUpdateFactory.zoomTo(16.0F);//缩放。数值越大，地图放大越多
		mBaiduMap.animateMapStatus(u);

		// 创建要显示的气泡布局
        mPopupW = LayoutInflater.from(context).inflate(R.layout.popwindowlayout_history,  
                null);
        
        // The bubble layout is inflated once in getView, and these two views inside it are bound
        // here. Every InfoWindow reuses the same view.
        popHistoryTime = (MyTextViw) mPopupW.findViewById(R.id.history_time); 
        popHistorySpeed = (MyTextViw) mPopupW.findViewById(R.id.history_speed);

        // Bottom info panel that setView fills for the latest drawn or clicked record.
        History_DeviceName=(MyTextViw) findViewById(R.id.History_DeviceName);
        History_Time=(MyTextViw) findViewById(R.id.History_Time);
        History_Soeed=(MyTextViw) findViewById(R.id.History_Soeed);
        History_Direction=(MyTextViw) findViewById(R.id.History_Direction);
        
		//点击marker覆盖物，获取相应的数据显示在气泡中
		mBaiduMap.setOnMarkerClickListener(new BaiduMap.OnMarkerClickListener() {
			@Override
			public boolean onMarkerClick(final Marker marker) {
				// 实现气泡显示
				try {
					// The marker's zIndex was its pointCount when it was drawn, which is also its
					// record's index in AllDeviceHistoryList.
					setView(marker.getZIndex());//设置历史记录数据
				} catch (Exception e) {
					e.printStackTrace();
				}					 
				// 将气泡窗口封装为覆盖物（InfoWindow），再以覆盖物形式(showInfoWindow)绘点
				final LatLng latLng = new LatLng(Double.parseDouble((AllDeviceHistoryList.get(marker.getZIndex()).Lat)),
						Double.parseDouble((AllDeviceHistoryList.get(marker.getZIndex()).Lng)));
				moveToPoint(latLng);
				// Anchors the bubble at the record's position, shifted up by the height of the
				// last drawn icon so it sits above the marker.
				infoWindow = new InfoWindow(mPopupW, latLng, -drawable.getIntrinsicHeight());
				mBaiduMap.showInfoWindow(infoWindow);
				return false;
			}
		});
		// 地图长按事件，全屏模式下切换标题栏的显示
		mBaiduMap.setOnMapLongClickListener(new BaiduMap.OnMapLongClickListener() {
			@Override
			public void onMapLongClick(LatLng point) {
				// Long press toggles the title bar only in full-screen mode. Otherwise it does
				// nothing.
				if (globalVariablesp.getBoolean("IsFullScreen", false)) {
					if (isFitstLognTouch) {
						isFitstLognTouch = false;
						Title_layout.setVisibility(View.GONE);
					} else {
						isFitstLognTouch = true;
						Title_layout.setVisibility(View.VISIBLE);
					}
				}
			}
		});

	}
	
	/** 
     * 弹出时间选择popupwindow 
     */  
	 public void ShowDatePopupWindow() {
		// 引入窗口配置文件
		View view = ((LayoutInflater) this.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(
				R.layout.select_date_popview, null, true);

		// 时间
		Date_RadioGroup = (RadioGroup) view.findViewById(R.id.Date_RadioGroup);// 控件绑定
		// Each call inflates a new popup and rebinds these fields, so every listener below acts on
		// the newest popup's views.
		Today_RadioButton = (RadioButton) view.findViewById(R.id.Today_RadioButton);// 今天
		Yesterday_RadioButton = (RadioButton) view.findViewById(R.id.Yesterday_RadioButton);// 昨天
		BeforYesterday_RadioButton = (RadioButton) view.findViewById(R.id.BeforYesterday_RadioButton);// 前天
		Customize_RadioButton = (RadioButton) view.findViewById(R.id.Customize_RadioButton);// 自定义

		TimeFrom_TextView = (TextView) view.findViewById(R.id.TimeFrom_TextView);
		TimeTo_TextView = (TextView) view.findViewById(R.id.TimeTo_TextView);

		// 确定或取消
		Confirm_LinearLayout = (LinearLayout) view.findViewById(R.id.Confirm_LinearLayout);// 确定
		Cancel_LinearLayout = (LinearLayout) view.findViewById(R.id.Cancel_LinearLayout);// 取消

		// 选择时间的条件
		Date_RadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				// Choosing Today, Yesterday or the day before only records DateTypeInt and greys
				// out and empties the time fields. getDate computes StartDate and EndDate later,
				// on Confirm.
				if (checkedId == R.id.Today_RadioButton) {
					DateTypeInt = 0;

					isCheckCustomize = false;
					TimeFrom_TextView.setBackgroundResource(R.drawable.rect_gray_gray);
					TimeTo_TextView.setBackgroundResource(R.drawable.rect_gray_gray);
					TimeFrom_TextView.setText("");
					TimeTo_TextView.setText("");
				} else if (checkedId == R.id.Yesterday_RadioButton) {
					DateTypeInt = 1;

					isCheckCustomize = false;
					TimeFrom_TextView.setBackgroundResource(R.drawable.rect_gray_gray);
					TimeTo_TextView.setBackgroundResource(R.drawable.rect_gray_gray);
					TimeFrom_TextView.setText("");
					TimeTo_TextView.setText("");

				} else if (checkedId == R.id.BeforYesterday_RadioButton) {
					DateTypeInt = 2;

					isCheckCustomize = false;
					TimeFrom_TextView.setBackgroundResource(R.drawable.rect_gray_gray);
					TimeTo_TextView.setBackgroundResource(R.drawable.rect_gray_gray);
					TimeFrom_TextView.setText("");
					TimeTo_TextView.setText("");

				} else if (checkedId == R.id.Customize_RadioButton) {
					// Custom range starts as today 00:00 to the current minute. StartDate and
					// EndDate are converted right away, so they change even if the popup is later
					// cancelled.
					DateTypeInt = 3;
					isOnClickListener = false;

					isCheckCustomize = true;
					TimeFrom_TextView.setBackgroundResource(R.drawable.rect_white_grayshallow);
					TimeTo_TextView.setBackgroundResource(R.drawable.rect_white_grayshallow);

					// 显示当前时间（格式:yyyy-MM-dd HH:mm）
					SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
					Date curDate = new Date(System.currentTimeMillis());
					// Example: if the time is now 14:35, the fields read "<today> 00:00" and
					// "<today> 14:35".
					TimeFrom_TextView.setText(formatter.format(curDate) + " 00:00");
					SimpleDateFormat formatter1 = new SimpleDateFormat("yyyy-MM-dd HH:mm");
					TimeTo_TextView.setText(formatter1.format(curDate));
					StartDate =new ToolsClass().getStringToUTC(TimeFrom_TextView.getText().toString());
					EndDate = new ToolsClass().getStringToUTC(TimeTo_TextView.getText().toString());
				}
			}
		});

		//时间选择器设置及返回数据显示
		TimeFrom_TextView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Pickers open only in custom mode. Opening one stops the timer but leaves
				// Play_CheckBox checked.
				if ( DateTypeInt == 3 ) {
					try {
						timer.cancel();
						task.cancel();
					} catch (Exception e) {
						e.printStackTrace();
					}
					datePicker_Pop = new DatePicker_PopView(HistoryActivity.this, TimeFrom_TextView.getText().toString());
					datePicker_Pop.showAtLocation(main_title_textview_left, Gravity.BOTTOM, 0, 0);
					// 监听确定选择按钮
					datePicker_Pop.setOnConfirmClickListener(new DatePicker_PopView.OnConfirmClickListener() {
						@Override
						public void setOnConfirmClick(String date) {
							// 如果选择的时间不大于结束时间，该时间显示到开始时间的文本上。
							try {
								if (!TextUtils.isEmpty(date)) {
									String dateStar = date;// 开始时间
									DateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm");
									Calendar selectdate = Calendar.getInstance();// 选择时间
									Calendar enddate = Calendar.getInstance();// 截止时间
									try {
										// If either text fails to parse, the ParseException is
										// ignored and that Calendar keeps the current time from
										// getInstance for the comparison.
										selectdate.setTime(df.parse(dateStar));
										enddate.setTime(df.parse(TimeTo_TextView.getText().toString()));
									} catch (ParseException e) {
									}
									// Only a start later than the end is rejected, and an equal
									// start is accepted. Example: choosing 10:00 with an end of
									// 09:30 gives result > 0 and shows the tip.
									int result = selectdate.compareTo(enddate);// compareTo(比较大小)
																			// <0（小于0）表示x轴值小于y轴值；
																			// =0表示x轴值等于y轴值；
																			// >0（大于0）表示x轴值大于y轴值。
									if (result > 0) {// 大于
										TipsAlertDialog(getResources().getString(R.string.DevicesHistory_Tips_StartTimeMoreThanEndTime));
									} else {// 在小于或等于的范围内
										TimeFrom_TextView.setText(dateStar);
										StartDate = new ToolsClass().getStringToUTC(TimeFrom_TextView.getText().toString());
										EndDate = new ToolsClass().getStringToUTC(TimeTo_TextView.getText().toString());
									}

								}
							} catch (Exception e) {
							}
						}
					});
				}
			}
		});
		
		TimeTo_TextView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if (DateTypeInt == 3) {
							try {
								timer.cancel();
								task.cancel();
							} catch (Exception e) {
							}
							datePicker_Pop = new DatePicker_PopView(HistoryActivity.this, TimeTo_TextView.getText().toString());
							datePicker_Pop.showAtLocation(main_title_textview_left, Gravity.BOTTOM, 0, 0);
							// 监听确定选择按钮
							datePicker_Pop.setOnConfirmClickListener(new DatePicker_PopView.OnConfirmClickListener() {
								@Override
								public void setOnConfirmClick(String date) {
									try {
										if (!TextUtils.isEmpty(date)) {
											Date curDate = new Date(System.currentTimeMillis());
											DateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm");
											Calendar selectdate = Calendar.getInstance();// 选择时间
											Calendar startdate = Calendar.getInstance();// 开始时间
											Calendar currentdate = Calendar.getInstance();// 当前系统时间
											try {
												selectdate.setTime(df.parse(date));
												startdate.setTime(df.parse(TimeFrom_TextView.getText().toString()));
												// The current time is formatted and parsed back to
												// drop seconds. Example: at 14:35:40 the limit
												// becomes 14:35, so choosing 14:35 is accepted.
												currentdate.setTime(df.parse(df.format(curDate)));
											} catch (ParseException e) {
											}
											// The end time is checked first against the current
											// minute, then against the start. Only a value passing
											// both is shown and converted.
											if (selectdate.compareTo(currentdate) > 0) {
												TipsAlertDialog(getResources().getString(R.string.DevicesHistory_Tips_EndTimeMoreThanCurrentTime));
											} else if (selectdate.compareTo(startdate) < 0) {
												TipsAlertDialog(getResources().getString(R.string.DevicesHistory_Tips_EndTimeLessThanStartTime));
											} else {
												TimeTo_TextView.setText(date);
												StartDate = new ToolsClass().getStringToUTC(TimeFrom_TextView.getText().toString());
												EndDate = new ToolsClass().getStringToUTC(TimeTo_TextView.getText().toString());
											}
										}
									} catch (Exception e) {
									}
								}
							});
						}
					}
				});
	
		//确定按钮（日期窗口最下方）监听事件
		Confirm_LinearLayout.setOnClickListener(new View.OnClickListener() {

					         @Override
					         public void onClick(View v) {		
					        	// getDate recomputes StartDate and EndDate for types 0 to 2. A
					        	// custom range keeps the values already set by the pickers or the
					        	// Customize branch.
					        	getDate();
					        	isUserCheck=false;
					        	// Shows the box as playing without running its listener. The timer
					        	// itself starts only when onPostExecute receives a non-empty first
					        	// page.
					        	Play_CheckBox.setChecked(true);
					        	isUserCheck=true;
					        	FirstLinCount = true; 
					        	isFirstDraw = true;
					        	timeCount = 0;//当前播放到的数据索引
					        	pointCount = 0;
					        	mBaiduMap.clear();//清除所有覆盖物
					        	latLngList.clear();//清空所有点的集合
					        	currentlatLngList.clear();//清空原始轨迹点的集合
					        	markerList.clear();
					        	GetDeviceHistoryList.clear();
					        	CurrentDrawabledeviceHistoryList.clear();
					        	AllDeviceHistoryList.clear();
					        		asyncHistoryDAL = new AsyncHistoryDAL();
					        		// In custom mode the request is executed only when startTime
					        		// is null or equals StartDate. The progress dialog is shown in
					        		// every case.
					        		if(DateTypeInt == 3){
										if(startTime!=null&&!startTime.equals(StartDate)){
											 startTime.equals(StartDate);
										}else{
											asyncHistoryDAL.executeOnExecutor(Executors.newCachedThreadPool(), new String[] { StartDate });// 开始播放
										}
									}else{
										asyncHistoryDAL.executeOnExecutor(Executors.newCachedThreadPool(), new String[] { StartDate });// 开始播放
									}
								 progressDialog.show();
					        	SelectDatePopupWindow.dismiss();
					         }
		             });

		//取消按钮（日期窗口最下方）监听事件
		Cancel_LinearLayout.setOnClickListener(new View.OnClickListener() {  
		           
		    @Override  
		    public void onClick(View v) {  
	
		        SelectDatePopupWindow.dismiss();  
		        if (datePicker_Pop != null && datePicker_Pop.isShowing()) {
		            datePicker_Pop.dismiss();
		        }
		          
		        //点击取消之后，正在播放且没有播放完成则继续播放  
		        if (Play_CheckBox.isChecked() && timeCount < CurrentDrawabledeviceHistoryList.size()) {// 没有播放完成  
		            try {  
		                timer.cancel();  
		                task.cancel();  
		            } catch (Exception e) {  
		            }  

		            timer = new Timer();  
		            task = new TimerTask() {  
		                @Override  
		                public void run() {  
		                    Message message = new Message();  
		                    message.what = 100;  
		                    handler.sendMessage(message);  
		                }  
		            };  
		            timer.schedule(task, 0, PlaySpeedGreed);  
		        }  
		    }    
		});  

		// 按上次选择的日期类型初始化窗口
		if(DateTypeInt==0){  
		    // The group listener is already attached, so this setChecked also runs its branch.
		    // With DateTypeInt 3, the Customize branch first refills the fields and
		    // StartDate/EndDate with today 00:00 to now, and the block below then applies
		    // startTime and endTime.
		    Today_RadioButton.setChecked(true);  
		  
		    isCheckCustomize = false;  
		    TimeFrom_TextView.setBackgroundResource(R.drawable.rect_gray_gray);  
		    TimeTo_TextView.setBackgroundResource(R.drawable.rect_gray_gray);  
		}else if(DateTypeInt==1){  
		    Yesterday_RadioButton.setChecked(true);  
		  
		    isCheckCustomize = false;  
		    TimeFrom_TextView.setBackgroundResource(R.drawable.rect_gray_gray);  
		    TimeTo_TextView.setBackgroundResource(R.drawable.rect_gray_gray);  
		}else if(DateTypeInt==2){  
		    BeforYesterday_RadioButton.setChecked(true);  
		  
		    isCheckCustomize = false;  
		    TimeFrom_TextView.setBackgroundResource(R.drawable.rect_gray_gray);  
		    TimeTo_TextView.setBackgroundResource(R.drawable.rect_gray_gray);  
		}else if(DateTypeInt==3){  
		    Customize_RadioButton.setChecked(true);  
		  
		    isCheckCustomize = true;  
		    TimeFrom_TextView.setBackgroundResource(R.drawable.rect_white_grayshallow);  
		    TimeTo_TextView.setBackgroundResource(R.drawable.rect_white_grayshallow);  
		  
		    if(!isOnClickListener){  
		         
		            // A stored custom start only replaces the field's text. Without one, StartDate
		            // is converted again from the text that the Customize branch just wrote.
		            if (startTime != null) {
						TimeFrom_TextView.setText(startTime);
					} else {
						StartDate = new ToolsClass()
								.getStringToUTC(TimeFrom_TextView.getText()
										.toString());
					}
					if (endTime != null) {
						TimeTo_TextView.setText(endTime);
					} else {
						EndDate = new ToolsClass().getStringToUTC(TimeTo_TextView.getText().toString());
					}
	    }  
		}  
		
		// 弹出时间界面的位置设置  
		SelectDatePopupWindow = new PopupWindow(view, LayoutParams.WRAP_CONTENT,  
		        LayoutParams.WRAP_CONTENT, true); // 窗口布局  
		// A background drawable is set so that outside touches and the Back key, together with the
		// focusable and outside-touchable flags, can dismiss the popup.
		SelectDatePopupWindow.setBackgroundDrawable(new BitmapDrawable());  
		SelectDatePopupWindow.setFocusable(true);  
		SelectDatePopupWindow.setTouchable(true);  
		SelectDatePopupWindow.setOutsideTouchable(true);  
		// Centred over the activity using the title text view as anchor. This needs the window to
		// be attached, which is why onCreate delays the first call.
		SelectDatePopupWindow.showAtLocation(main_title_textview_left, Gravity.CENTER|Gravity.CENTER, 0, 0);// 居中显示
		SelectDatePopupWindow.update();
	}
	 
		/** 
		 * 弹出速度选择框 
		 */  
		public void ShowSpeedPopupWindow() {  
			//弹出Speed界面
			View view = ((LayoutInflater) this.getSystemService(Context.LAYOUT_INFLATER_SERVICE))
			        .inflate(R.layout.select_speed_popview, null, true);// 引入窗口配置文件  
	  
			RadioGroup Speed_RadioGroup = (RadioGroup) view.findViewById(R.id.Speed_RadioGroup);// 控件初始化绑定  
			RadioButton VerySlow_RadioButton = (RadioButton) view.findViewById(R.id.VerySlow_RadioButton);// 非常慢  
			RadioButton Slow_RadioButton = (RadioButton) view.findViewById(R.id.Slow_RadioButton);// 慢  
			RadioButton Ordinary_RadioButton = (RadioButton) view.findViewById(R.id.Ordinary_RadioButton);// 普通  
			RadioButton Fast_RadioButton = (RadioButton) view.findViewById(R.id.Fast_RadioButton);// 快  
			RadioButton VeryFast_RadioButton = (RadioButton) view.findViewById(R.id.VeryFast_RadioButton);// 极速  
		  
			// Preselects the current speed before the listener is attached, so this initial check
			// changes nothing.
			if(PlaySpeedGreed==1000){  
			        VerySlow_RadioButton.setChecked(true);  
			}else if(PlaySpeedGreed==800){  
			        Slow_RadioButton.setChecked(true);  
			}else if(PlaySpeedGreed==600){  
			        Ordinary_RadioButton.setChecked(true);  
			}else if(PlaySpeedGreed==400){  
			        Fast_RadioButton.setChecked(true);  
			}else if(PlaySpeedGreed==200){  
			        VeryFast_RadioButton.setChecked(true);  
			}  
			
			Speed_RadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {  
			    @Override  
			    public void onCheckedChanged(RadioGroup group, int checkedId) {  
			        if (checkedId == R.id.VerySlow_RadioButton) {// 非常慢  
			            PlaySpeedGreed = 1000;  
			  
			            SelectSpeedPopupWindow.dismiss();  
			        } else if (checkedId == R.id.Slow_RadioButton) {// 慢  
			            PlaySpeedGreed = 800;  
			  
			            SelectSpeedPopupWindow.dismiss();  
			        } else if (checkedId == R.id.Ordinary_RadioButton) {// 普通  
			            PlaySpeedGreed = 600;  
			  
			            SelectSpeedPopupWindow.dismiss();  
			        } else if (checkedId == R.id.Fast_RadioButton) {// 快  
			            PlaySpeedGreed = 400;  
			  
			            SelectSpeedPopupWindow.dismiss();  
			        } else if (checkedId == R.id.VeryFast_RadioButton) {// 极速  
			            PlaySpeedGreed = 200;  
			  
			            SelectSpeedPopupWindow.dismiss();  
			        }  
		  
			        // 播放中更改速度时，按新速度重新启动定时器  
			        if (Play_CheckBox.isChecked()  
			                && (AllDeviceHistoryList.size()) > 0) {  
			                try {  
				                    timer.cancel();  
				                    task.cancel();  
				            } catch (Exception e) {  
				                e.printStackTrace();  
				            }  
		  
			            timer = new Timer();  
			            task = new TimerTask() {  
			                @Override  
			                public void run() {  
			                    Message message = new Message();  
			                    message.what = 100;  
			                    handler.sendMessage(message);  
			                }  
			            };  
		  
			            Log.i("PlaySpeedGreed","PlaySpeedGreed="+PlaySpeedGreed);  
		  
				        timer.schedule(task, 0, PlaySpeedGreed);  
			        }  
		        }  
			});  
				  
			// 弹出速度界面的位置设置  
			SelectSpeedPopupWindow = new PopupWindow(view, LayoutParams.WRAP_CONTENT,  
					LayoutParams.WRAP_CONTENT, true); // 窗口布局  
			SelectSpeedPopupWindow.setBackgroundDrawable(new BitmapDrawable());  
			SelectSpeedPopupWindow.setFocusable(true);  
			SelectSpeedPopupWindow.setTouchable(true);  
			SelectSpeedPopupWindow.setOutsideTouchable(true);  
		    // Drops down 20 px below the speed button rather than centring like the other popups.
		    SelectSpeedPopupWindow.showAsDropDown(main_title_button_right2, 0, 20);//位于播放速度按钮下方
		    SelectSpeedPopupWindow.update();  
		}

	/**
	 * 弹出设置对话框
	 */
	public void SettingPopupWindow() {
		//引入配置文件
		View menuView = ((LayoutInflater) this.getSystemService(Context.LAYOUT_INFLATER_SERVICE))
				.inflate(R.layout.history_setting_view, null, true);

		//播放模式
		RadioGroup PlayMode_RadioGroup = (RadioGroup) menuView.findViewById(R.id.PlayMode_RadioGroup);
		RadioButton PlayMode_Line_RadioButton = (RadioButton) menuView.findViewById(R.id.PlayMode_Line_RadioButton);
		RadioButton PlayMode_Dot_RadioButton = (RadioButton) menuView.findViewById(R.id.PlayMode_Dot_RadioButton);
		RadioButton PlayMode_DotAndLine_RadioButton = (RadioButton) menuView.findViewById(R.id.PlayMode_DotAndLine_RadioButton);

		// Pending mode starts from the saved value, so closing the popup without Confirm leaves
		// drawing unchanged.
		PlayMode = globalVariablesp.getInt("PlayModeInt", PlayMode);

		// Preselected before the group listener is attached, so this check leaves PlayMode alone.
		switch (globalVariablesp.getInt("PlayModeInt", PlayMode)) {
		case 0:
			PlayMode_Line_RadioButton.setChecked(true);
			break;
		case 1:
			PlayMode_Dot_RadioButton.setChecked(true);
			break;
		case 2:
			PlayMode_DotAndLine_RadioButton.setChecked(true);
			break;
		}

		PlayMode_RadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(RadioGroup group, int checkedId) {
						if (checkedId == R.id.PlayMode_Line_RadioButton) {// 连线
							PlayMode = 0;
						} else if (checkedId == R.id.PlayMode_Dot_RadioButton) {// 点
							PlayMode = 1;
						} else if (checkedId == R.id.PlayMode_DotAndLine_RadioButton) {// 点与线
							PlayMode = 2;
						}
					}
				});

		//信息提示
		CheckBox InfoWindowCheckSwitchButton = (CheckBox) menuView.findViewById(R.id.InfoWindowCheckSwitchButton);
		// Initial state comes from the saved preference. Only Confirm writes the toggled value
		// back.
		InfoWindowCheckSwitchButton.setChecked(globalVariablesp.getBoolean("InfoWindowCheck", true));
		InfoWindowCheckSwitchButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(CompoundButton buttonView,boolean isChecked) {
						InfoWindowCheck = isChecked;
					}
				});

		//lbs显示
		CheckBox ShowLBSCheckSwitchButton = (CheckBox) menuView.findViewById(R.id.ShowLBSCheckSwitchButton);
		ShowLBSCheckSwitchButton.setChecked(globalVariablesp.getBoolean("ShowLBSCheck", ShowLBSCheck));
		ShowLBSCheckSwitchButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(CompoundButton buttonView,boolean isChecked) {
						ShowLBSCheck = isChecked;
					}
				});

		//取消TextView
		TextView Cancel_Text = (TextView) menuView.findViewById(R.id.Cancel_Text);
		Cancel_Text.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				SettingPopupWindow.dismiss();
				// Cancel saves nothing. Because drawing and fetching read the saved preferences,
				// the old settings stay in force, and playback resumes if it was running and
				// unfinished.
				if (Play_CheckBox.isChecked() && timeCount < CurrentDrawabledeviceHistoryList.size()) {// 正在播放且没有播放完成
										
					try {
						timer.cancel();
						task.cancel();
					} catch (Exception e) {
					}

					timer = new Timer();

					task = new TimerTask() {
						@Override
						public void run() {
							Message message = new Message();
							message.what = 100;
							handler.sendMessage(message);
						}
					};

					timer.schedule(task, 0, PlaySpeedGreed);
				}
			}
		});

		//确定TextView设置事件及方法
		TextView Confirm_Text = (TextView) menuView.findViewById(R.id.Confirm_Text);
		Confirm_Text.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				SettingPopupWindow.dismiss();
				// commit writes synchronously before the reset below, so the fetch and ticks that
				// follow read the new mode and LBS choice.
				globalVariablesp.edit()
				.putInt("PlayModeInt", PlayMode)
				.putBoolean("InfoWindowCheck", InfoWindowCheck)
				.putBoolean("ShowLBSCheck", ShowLBSCheck)
				.commit();
				// Applying settings restarts playback from the first page of the current range,
				// the same way the date popup's Confirm does.
				isUserCheck=false;
				Play_CheckBox.setChecked(true);
				isUserCheck=true;
				FirstLinCount = true; 
				isFirstDraw = true;
				timeCount = 0;
				pointCount = 0;
				mBaiduMap.clear();
				latLngList.clear();
				currentlatLngList.clear();
				markerList.clear();
				GetDeviceHistoryList.clear();
				CurrentDrawabledeviceHistoryList.clear();
				AllDeviceHistoryList.clear();
				asyncHistoryDAL = new AsyncHistoryDAL();
				if(DateTypeInt == 3){
					if(startTime!=null&&!startTime.equals(StartDate)){
						 startTime.equals(StartDate);
					}else{
						asyncHistoryDAL.executeOnExecutor(Executors.newCachedThreadPool(), new String[] { StartDate });
					}
				}else{
					asyncHistoryDAL.executeOnExecutor(Executors.newCachedThreadPool(), new String[] { StartDate });
				}
				progressDialog.show();
			}
		});

		//设置弹出框在屏幕中的样式
		SettingPopupWindow = new PopupWindow(menuView, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, true); // 窗口布局

		SettingPopupWindow.setBackgroundDrawable(new BitmapDrawable());
		SettingPopupWindow.setFocusable(true);
		SettingPopupWindow.setTouchable(true);
		SettingPopupWindow.setOutsideTouchable(true);

		// 居中显示
		SettingPopupWindow.showAtLocation(main_title_textview_left, Gravity.CENTER|Gravity.CENTER, 0, 0);
		SettingPopupWindow.update();
	}

	/**
	 * 绘制线段 （是将所有的点连接起来后，在将线添加到地图上即可，参数为点的集合）
	 * 
	 * @param points
	 */
	private void drawLine(List<LatLng> points) {
		// A single 10 px polyline through all given points, in a semi-transparent ARGB colour.
		// Callers check for at least two points before calling.
		OverlayOptions ooPolyline = new PolylineOptions().width(10).color(0xAA00FF00).points(points);
		mBaiduMap.addOverlay(ooPolyline);
	}

	/**
	 * 显示指定历史记录的设备名、时间、速度和方向
	 */
	private void setView(int indext) {
		// Reads the record at indext in AllDeviceHistoryList. An out-of-range index or a
		// formatting failure is caught and printed, leaving the labels as they were.
		try {
		        History_DeviceName.setText(globalVariablesp.getString("DeviceName", ""));
		        // The trailing commas join time, speed and direction into one line in the panel.
		        // Direction comes from ToolsClass.returnDirection applied to Course.
		        History_Time.setText(new ToolsClass().getStringToCal(AllDeviceHistoryList.get(indext).Time)+ ",");
		        History_Soeed.setText(this.getResources().getString(R.string.DevicesHistory_PopuView_Speed) + AllDeviceHistoryList.get(indext).Speed + this.getResources().getString(R.string.DevicesHistory_PopuView_SpeedUnit) + ",");
		        History_Direction.setText(this.getResources().getString(R.string.DevicesHistory_PopuView_Direction)+  new ToolsClass().returnDirection(context, AllDeviceHistoryList.get(indext).Course));
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * 地图移动到point点，并设置中心点（center）为point
	 */
	private void moveToPoint(LatLng ll) {
		// Pans to the point without changing the zoom, and animates rather than jumping.
		MapStatusUpdate u = MapStatusUpdateFactory.newLatLng(ll);
		mBaiduMap.animateMapStatus(u);
	}

	/**
	 * 根据所选的日期类型（今天、昨天、前天）设置开始和结束时间
	 */
	public void getDate() {
		// Covers only types 0 to 2. With DateTypeInt 3 nothing changes, and the custom StartDate
		// and EndDate remain.
		if (DateTypeInt == 0) {// 今天
			try {
				SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
				Date curDate = new Date(System.currentTimeMillis());
				StartDate = new ToolsClass().getStringToUTC(formatter.format(curDate) + " 00:00");
				EndDate = new ToolsClass().getStringToUTC(formatter.format(curDate) + " 23:59");
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else if (DateTypeInt == 1) {// 昨天
			try {
				SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
				Calendar ca = Calendar.getInstance();// 得到一个Calendar的实例
				// Calendar.add carries across month and year boundaries, so on the first of a
				// month this yields the last day of the previous month.
				ca.add(Calendar.DATE, -1);// 日期负1天
				StartDate = new ToolsClass().getStringToUTC(formatter.format(ca.getTime()) + " 00:00");
				EndDate = new ToolsClass().getStringToUTC(formatter.format(ca.getTime()) + " 23:59");
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else if (DateTypeInt == 2) {// 前天
			try {
				SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
				Calendar ca = Calendar.getInstance();// 得到一个Calendar的实例
				ca.add(Calendar.DATE, -2);
				StartDate = new ToolsClass().getStringToUTC(formatter.format(ca.getTime()) + " 00:00");
				EndDate = new ToolsClass().getStringToUTC(formatter.format(ca.getTime()) + " 23:59");
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/** 
     * 时间格式化方法 
     *  
     * @param time 
     * @return 
     */  
	public String getTimeFromInt(int time) {  
	       // format receives the int as an Integer, which DateFormat treats as milliseconds since
	       // the epoch in the default time zone. In a whole-hour zone 65000 gives "01:05", and
	       // minutes wrap past an hour.
	       SimpleDateFormat formatter = new SimpleDateFormat("mm:ss");  
	  
	       String hms = formatter.format(time);  
	  
	       Log.i("getTimeFromInt","hms="+hms);  
	  
	       return hms;  
   }

    /**
     * 提示框
     * @param TipsString
     */
    public void TipsAlertDialog(String TipsString)
    {
    	AlertDialog.Builder builder = new AlertDialog.Builder(context);
		// Not cancelable, so only the confirm button closes it. The button's handler is empty
		// because closing is its only job.
		builder.setCancelable(false);
		builder.setMessage(TipsString);
		builder.setTitle("");

		builder.setPositiveButton(context.getResources().getString(R.string.app_Confirm), new android.content.DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {

					}
				});

		builder.create().show();
		builder.create().dismiss();
    }
    
    /**
	 * 将历史记录的坐标添加到原始轨迹点的集合中
	 * @param list
	 */
	private void getLatLngList(List<HistoryListModel> list) {
		// Appends without clearing. The caller clears currentlatLngList at each page switch so
		// points are not doubled. A malformed Lat or Lng throws NumberFormatException up to
		// handleMessage's catch.
		double latitude;
		double longitude;
		for (int i = 0; i < list.size(); i++) {
			latitude = Double.parseDouble(list.get(i).Lat);
			longitude = Double.parseDouble(list.get(i).Lng);
			LatLng latLng = new LatLng(latitude, longitude);
			currentlatLngList.add(latLng);
		}
	}
	
	  @Override  
	    protected void onResume(){  
	        // The map view must receive the activity's resume, pause and destroy so it can manage
	        // its rendering and resources.
	        mMapView.onResume();
	        super.onResume();  
	    }  

	@Override
	protected void onPause() {
		mMapView.onPause();
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		// Playback ends with the screen.
		try {
			// The try also absorbs the NullPointerException when playback never started and timer
			// is still null.
			timer.cancel();
			task.cancel();
		} catch (Exception e) {
		}
		mMapView.onDestroy();
		super.onDestroy();
	}
    
	/**
	 * 从服务器获取历史记录
	 */
	class AsyncHistoryDAL extends AsyncTask<String, String, String> {
		// Each request keeps its own DAL and model, so a page prefetch and a reload cannot mix.
		private HistoryDAL historyDAL;
		private HistoryModel historyModel = new HistoryModel();

		@Override
		protected String doInBackground(String... params) {
			// Runs on the background thread and writes IsShowLBS from the saved preference,
			// falling back to ShowLBSCheck when none is saved.
			if (globalVariablesp.getBoolean("ShowLBSCheck", ShowLBSCheck)) {// 是否显示lbs
				IsShowLBS = 1;
			} else {
				IsShowLBS = 0;
			}

			historyDAL = new HistoryDAL();
			// -1 is sent when no device id has been saved.
			historyModel.DeviceId = globalVariablesp.getInt("DeviceID", -1);
			// params[0] is StartDate for a first page, or the last record's Time for a next-page
			// request.
			historyModel.StartTime = params[0];
			historyModel.EndTime = EndDate;
			historyModel.MapType = Constant.MapType;
			historyModel.ShowLbs = IsShowLBS;
			historyModel.SelectCount = SelectCount;
			historyModel.Token = globalVariablesp.getString("Access_Token", "");
			// Returns the raw response string. The parsed model is read in onPostExecute through
			// returnReturnHistoryListModel on the same DAL instance.
			return historyDAL.History(historyModel);
		}

		@Override
		protected void onPostExecute(String result) {
			// "NetworkError" is the string the DAL returns when the request fails. The box is
			// unchecked silently, the pending page is dropped, and a toast is shown.
			if ("NetworkError".equals(result)) {// 网络错误
				isUserCheck=false;
	        	Play_CheckBox.setChecked(false);
	        	isUserCheck=true;
	        	FirstLinCount = true; 
	        	isFirstDraw = true;
				try {
					GetDeviceHistoryList.clear();
				} catch (Exception e) {
					e.printStackTrace();
				}
				Toast.makeText(context, R.string.app_NetworkError, Toast.LENGTH_SHORT).show();
			} else {
				ReturnHistoryListModel returnHistoryListModel = historyDAL.returnReturnHistoryListModel();

				try {
					// State_0 and State_100 both count as success. Any other state goes to the
					// failure branch.
					if ((returnHistoryListModel.State ==  Constant.State_0) || (returnHistoryListModel.State ==  Constant.State_100)) {// 请求成功
						GetDeviceHistoryList = returnHistoryListModel.Items;
						// Only a response arriving while timeCount is 0 starts playback. A
						// prefetch arrives mid-page, so it just waits in GetDeviceHistoryList
						// until the current page runs out.
						if ((timeCount == 0) && (GetDeviceHistoryList.size() > 0)) {// 第一页数据，开始播放
							isUserCheck=false;//避免触发播放监听
							Play_CheckBox.setChecked(true);
							isUserCheck=true;
		
							FirstLinCount = true; 
							isFirstDraw = true;
							// A second first page replaces the running timer.
							if (timer != null) {
								timer.cancel();
							}
							timer = new Timer();
							task = new TimerTask() {
								@Override
								public void run() {
									Message message = new Message();
									message.what = 100;
									handler.sendMessage(message);
								}
							};

							timer.schedule(task, 0, PlaySpeedGreed);

						} else if ((timeCount == 0) && (GetDeviceHistoryList.size() == 0)) {// 没返回历史数据
							isUserCheck=false;//避免触发播放监听
							Play_CheckBox.setChecked(false);
							isUserCheck=true;
		
							FirstLinCount = true; 
							isFirstDraw = true;
							GetDeviceHistoryList.clear();
							TipsAlertDialog(getResources().getString(R.string.DevicesHistory_Tips_GetDataFailure));
						}

					} else {// 请求失败
						// A failed request shows the tip only when nothing has been drawn yet. A
						// failed prefetch stays silent, and playback ends when the current page
						// runs out.
						if (AllDeviceHistoryList.size() == 0) {
							isUserCheck=false;//避免触发播放监听
							Play_CheckBox.setChecked(false);
							isUserCheck=true;
		
							FirstLinCount = true; 
							isFirstDraw = true;
							GetDeviceHistoryList.clear();
							TipsAlertDialog(getResources().getString(R.string.DevicesHistory_Tips_GetDataFailure));
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			// Reached on every path, including after a caught exception, so the loading dialog
			// always closes once a response is handled.
			progressDialog.dismiss();
		}
	}
	
	/**
	 * 延时0.5秒后弹出日期选择窗口
	 */
	class AsyncSelectDatePopupWindow extends AsyncTask<String, String, String> {

		@Override
		protected String doInBackground(String... params) {
			try {
				// Runs in the background so the UI thread is not blocked. onPostExecute then shows
				// the popup on the UI thread, after the 500 ms delay has let the activity's window
				// attach.
				Thread.sleep(500);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return null;
		}

		@Override
		protected void onPostExecute(String result) {
			ShowDatePopupWindow();
		}
	}

  /**
   * Handles one timer tick. It may swap in a fetched page, then draws one record as a marker, then
   * draws the line once per page, then may request the next page, and finally advances both
   * counters.
   */
  class UIChangedHandler extends Handler {

	    	@Override
	    	public void handleMessage(Message msg) {
	    		try {
	    			Log.i("HistoryActivity","UIChangedHandler---timeCount="+timeCount+",size="+CurrentDrawabledeviceHistoryList.size());
	    			//当前页没有数据或已经播放完成时，切换到新获取的数据
	    			if ((CurrentDrawabledeviceHistoryList.size() == 0)|| (timeCount == CurrentDrawabledeviceHistoryList.size())) {
	    				FirstLinCount = true;
	    				currentlatLngList.clear();//清空原始轨迹点的集合
	    				AllDeviceHistoryList.addAll(GetDeviceHistoryList);//历史记录的集合(用于点击每个点时，获取并显示其对应的数据)
	    				CurrentDrawabledeviceHistoryList.clear();
	    				CurrentDrawabledeviceHistoryList.addAll(GetDeviceHistoryList);//当前绘制的历史记录的集合
	    				
	    				timeCount = 0;
	    				GetDeviceHistoryList.clear();
	    			}
	    			
					if (timeCount < CurrentDrawabledeviceHistoryList.size()) {// 没有播放完成
		    				HistoryListModel historyListModel = CurrentDrawabledeviceHistoryList.get(timeCount);
			    			// Record type "1" gets the GPS icon. Every other value gets the LBS
			    			// icon.
			    			if (historyListModel.DataType.equals("1")) { //位置信息类型（1：GPS，其他：LBS）
								drawable = HistoryActivity.this.getResources().getDrawable(R.drawable.device_location_gps);
								bitmapDescriptor = BitmapDescriptorFactory.fromResource(R.drawable.device_location_gps);
						    } else {
									drawable = HistoryActivity.this.getResources().getDrawable(R.drawable.device_location_lbs);
									bitmapDescriptor = BitmapDescriptorFactory.fromResource(R.drawable.device_location_lbs);
						    }
							
							double latitude = Double.parseDouble(historyListModel.Lat);
							double longitude = Double.parseDouble(historyListModel.Lng);
							LatLng latLng = new LatLng(latitude, longitude);
							
							// Applies in every mode other than 1 and 2. The current marker is not
							// added yet, so pointCount - 1 is the previous one. Example: on the
							// tick with pointCount 2, marker 1 is hidden, while marker 0, the
							// start icon, stays visible because size 1 fails the check.
							if ((globalVariablesp.getInt("PlayModeInt", PlayMode) != 1)&& (globalVariablesp.getInt("PlayModeInt", PlayMode) != 2) && (markerList.size() > 1)) {// 连线模式下只显示当前点，隐藏上一个标记
								Log.i("HistoryActivity","pointCount="+pointCount+",markerList.size()="+markerList.size());
								Marker preMarker = markerList.get(pointCount - 1);																			
								preMarker.setVisible(false);
							}
							
							// Only the very first record after a reset gets the start icon. A page
							// swap resets timeCount but not isFirstDraw, so later pages do not get
							// one.
							if (isFirstDraw) {//起点
									if(timeCount == 0){
										isFirstDraw = false;
										bitmapDescriptor = BitmapDescriptorFactory.fromResource(R.drawable.icon_st);
										statrDrawLatLng = latLng;
									}
							} else {//当前页不足200条且为最后一个点时，作为终点
								// The end icon goes only on the last record of a short page, so a full final page
								// gets no end marker.
								if( CurrentDrawabledeviceHistoryList.size() < SelectCount && (timeCount == CurrentDrawabledeviceHistoryList.size()-1)){
									bitmapDescriptor = BitmapDescriptorFactory.fromResource(R.drawable.icon_en);
									endDrawLatLng = latLng;
								}
							}
							
							//构建MarkerOptions，用于在地图上添加Marker
							OverlayOptions markerOverlay = new MarkerOptions().position(latLng).icon(bitmapDescriptor).zIndex(pointCount);
							Marker marker = (Marker) mBaiduMap.addOverlay(markerOverlay);
							
							markerList.add(marker);						
							// Shows the record just drawn, since AllDeviceHistoryList index
							// pointCount is this record.
							setView(pointCount);																						
							//移动到添加点
							moveToPoint(latLng);
						} else {//播放完成
							// End of data: the box is unchecked silently, the timer is stopped and
							// a tip is shown. timeCount still increments below, so the next user
							// check sees timeCount >= size and refetches from the start.
							isUserCheck=false;
				        	Play_CheckBox.setChecked(false);
				        	isUserCheck=true;
				        	FirstLinCount = true; 
				        	isFirstDraw = true;
							
							try {
								timer.cancel();
								task.cancel();
							} catch (Exception e) {
								e.printStackTrace();
							}

							//提示播放完成
							TipsAlertDialog(getResources().getString(R.string.DevicesHistory_PlayEnd));
						}
					// Modes 0 and 2 draw one polyline per page through every loaded record,
					// including those not yet reached by markers. Each page switch adds a new line
					// over all records so far, for example 400 points once the second page is in.
					if (((globalVariablesp.getInt("PlayModeInt", PlayMode) == 2) || (globalVariablesp.getInt("PlayModeInt", PlayMode) == 0))&& (FirstLinCount)) {
						Log.i("HistoryActivity","FirstLinCount="+String.valueOf(FirstLinCount));
						FirstLinCount = false;//每页数据只画一次线
						
						getLatLngList(AllDeviceHistoryList);
						if (currentlatLngList.size() >= 2) {
							//获取所有的点坐标，调用绘制线的方法
							drawLine(currentlatLngList);
						}
					}
					//播放到当前页一半时加载更多
					if ((timeCount == (int) Math.ceil((CurrentDrawabledeviceHistoryList.size() / 2))) && (CurrentDrawabledeviceHistoryList.size() > 0)) {
						if (CurrentDrawabledeviceHistoryList.size() == SelectCount) {
							asyncHistoryDAL = new AsyncHistoryDAL();
							// The next request starts at the last record's Time and keeps the same
							// EndDate. Its result waits in GetDeviceHistoryList until this page is
							// finished.
							asyncHistoryDAL.executeOnExecutor(Executors.newCachedThreadPool(), new String[] { CurrentDrawabledeviceHistoryList.get(CurrentDrawabledeviceHistoryList.size() - 1).Time });// 从服务器获取下一页
						}
					}	

					// Both counters advance on every tick, including the one that ends playback,
					// so markerList, pointCount and AllDeviceHistoryList indexes stay aligned
					// while records are drawn.
					timeCount++;// 下一条数据		
					pointCount++;

	            } catch (Exception e) {
	                e.printStackTrace();
	            }
            
	    	}
	  }
}

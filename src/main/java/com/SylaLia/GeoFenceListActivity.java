/*
 * Shows the current device's geofences in a pull-to-refresh list and opens the edit screen to add
 * or change one. onCreate builds the request from the shared preferences, and getView wires the
 * dialog, list, title bar and click handlers. Each onResume and each pull-down starts a new
 * AsyncTaskGetGeoFenceList. Its background half asks GeofenceListDAL for the list, and its UI half
 * copies the returned Items into the list shared with the adapter. onPause cancels the running
 * task, so a cancelled request never reaches onPostExecute.
 */
package com.SylaLia;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.format.DateUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.SybeLia.GeoFenceListAdapter;
import com.Thinkrace_Car_Machine_Logic.GeofenceListDAL;
import com.Thinkrace_Car_Machine_Model.GeoFenceModel;
import com.Thinkrace_Car_Machine_Model.GeofenceListRequestModel;
import com.RalveTra.Constant;
import com.RalveTra.SwipeBackActivity;
import com.RalveTra.ToolsClass;
import com.ZKXT.NewAiChaChe.R;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;
import java.util.concurrent.Executors;

public class GeoFenceListActivity extends SwipeBackActivity {
	private Dialog progressDialog;
	private Context context;
	private ImageView BackImageView, RightImageView;
	private TextView TitleText;
	private GeoFenceListAdapter geoFenceSwipeListAdapter;
	private PullToRefreshListView mPullRefreshListView;
	/**
	 * Stays true until the first successful load, so each onResume before that shows the loading
	 * dialog again.
	 */
	private boolean IsFirst = true;
	/**
	 * Always the most recently started task, so that onPause and the refresh handler cancel the
	 * latest request.
	 */
	private AsyncTaskGetGeoFenceList asyncTaskGetGeoFenceList;
	private SharedPreferences globalVariablesp;// 数据文件
	/**
	 * Replaced inside doInBackground, then read by onPostExecute for the state and items of that
	 * same request.
	 */
	private GeofenceListDAL geofenceListDAL;
	private GeofenceListRequestModel geofenceListRequestModel;
	/**
	 * The adapter holds this same list object, so it is changed in place and never reassigned.
	 */
	private ArrayList<GeoFenceModel> geoFenceModelList;// 电子围栏列表项集合

	@SuppressWarnings("deprecation")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.geofencelist_view);
		globalVariablesp = getSharedPreferences("globalvariable", Context.MODE_PRIVATE);// 应用数据文件
		context = this;// 上下文参数
		geoFenceModelList = new ArrayList<GeoFenceModel>();
		asyncTaskGetGeoFenceList = new AsyncTaskGetGeoFenceList();
		geofenceListDAL = new GeofenceListDAL();
		geofenceListRequestModel = new GeofenceListRequestModel();
		// A missing DeviceID key gives -1, and the request is sent with it as is.
		geofenceListRequestModel.DeviceId = globalVariablesp.getInt(
				"DeviceID", -1);
		geofenceListRequestModel.MapType = Constant.MapType;
		geofenceListRequestModel.Token = globalVariablesp.getString(
				"Access_Token", "");
		// Must run in onCreate, because onResume, which runs next, shows progressDialog and
		// refreshes the adapter that getView builds.
		getView();
	}

	@SuppressWarnings("deprecation")
	public void getView() {
		// *******************************************************************************************************************
		progressDialog = new ToolsClass().createLoadingDialog(context, context.getResources().
    			getString(R.string.app_Loding));
		progressDialog.setCancelable(true); // 可以用“返回键”取消
		// The listener does nothing, so the back key closes only the dialog and the request keeps
		// running.
		progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
			}
		});
		// *******************************************************************************************************************
		
		mPullRefreshListView = (PullToRefreshListView) findViewById(R.id.pull_refresh_list);

		// Inverts the library's current setting instead of setting a fixed value.
		mPullRefreshListView
				.setScrollingWhileRefreshingEnabled(!mPullRefreshListView
						.isScrollingWhileRefreshingEnabled());

		mPullRefreshListView.setMode(PullToRefreshBase.Mode.PULL_DOWN_TO_REFRESH);

		// Shares geoFenceModelList by reference, so notifyDataSetChanged after a load is enough to
		// redraw.
		geoFenceSwipeListAdapter = new GeoFenceListAdapter(context,
				geoFenceModelList);
		mPullRefreshListView.setAdapter(geoFenceSwipeListAdapter);
		// ********************************************
		// 下拉刷新
		mPullRefreshListView
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
					@Override
					public void onRefresh(final PullToRefreshBase<ListView> refreshView) {
								String label = DateUtils.formatDateTime(
												getApplicationContext(),
												System.currentTimeMillis(),
												DateUtils.FORMAT_SHOW_TIME	| DateUtils.FORMAT_SHOW_DATE	| DateUtils.FORMAT_ABBREV_ALL);
								refreshView.getLoadingLayoutProxy()
										.setLastUpdatedLabel(label);
								// Stops the earlier request before a new one takes its place, and
								// any exception from cancel is ignored.
								try {
									asyncTaskGetGeoFenceList.cancel(true);
								} catch (Exception e) {

								}
								asyncTaskGetGeoFenceList = new AsyncTaskGetGeoFenceList();
								// Each run gets its own new cached thread pool, so it does not
								// wait behind other AsyncTasks.
								asyncTaskGetGeoFenceList.executeOnExecutor(
										Executors.newCachedThreadPool());
					}
				});
		// *******************************************************************************************************************
		// 跳转详细信息
		mPullRefreshListView
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						// Login type 999 is read-only: a toast is shown and no screen opens.
						if (context.getSharedPreferences("globalvariable",
								MODE_PRIVATE)
								.getInt("ThisLoginType", 0) == 999) {
							Toast.makeText(context, "此账号无编辑权限", Toast.LENGTH_LONG)
									.show();
						} else {
							// User type 3 is also refused, and a missing key (-1) is allowed
							// through.
							if (globalVariablesp.getInt("UserType", -1) != 3) {
								Intent intent = new Intent(context,
										GeoFenceEditActivity.class);
								intent.putExtra("FromMark", "Edit");
								// The list's position 0 is the pull-to-refresh header row, so
								// position 1 maps to model index 0.
								intent.putExtra("GeoFenceModel",
										geoFenceModelList.get(position - 1));
								startActivity(intent);
							} else {
								Toast.makeText(context, R.string.UserType,
										Toast.LENGTH_LONG).show();
							}
						}
					}
				});
		// *******************************************************************************************************************
		BackImageView=(ImageView)findViewById(R.id.main_title_button_left);
		BackImageView.setImageResource(R.drawable.title_return);
		BackImageView.setVisibility(View.VISIBLE);
		BackImageView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				finish();
			}
		});  
		TitleText=(TextView)findViewById(R.id.main_title_textview_left);
		TitleText.setVisibility(View.VISIBLE);
		TitleText.setText(context.getResources().getString(R.string.Geofence_Title));
		RightImageView=(ImageView)findViewById(R.id.main_title_button_right);
		RightImageView.setImageResource(R.drawable.app_add);
		RightImageView.setVisibility(View.VISIBLE);
		RightImageView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				if (getSharedPreferences("globalvariable",MODE_PRIVATE).getInt("ThisLoginType", 0) == 999) 
				{
					Toast.makeText(GeoFenceListActivity.this, "此账号无编辑权限", Toast.LENGTH_LONG)
							.show();
				} 
				else 
				{
					if (globalVariablesp.getInt("UserType", -1) != 3) 
					{
						Intent intent = new Intent(context,
								GeoFenceEditActivity.class);
						intent.putExtra("FromMark", "Add");
						// Add mode passes a fresh empty model where edit mode passes the tapped
						// item.
						intent.putExtra("GeoFenceModel",new GeoFenceModel());
						startActivity(intent);
					} 
					else 
					{
						Toast.makeText(context, R.string.UserType,
								Toast.LENGTH_LONG).show();
					}
				}
			}
		});
	}
	
@Override
protected void onPause() {
	// With cancel(true), AsyncTask skips onPostExecute, so a late response cannot touch the list
	// or the dialog after pausing.
	asyncTaskGetGeoFenceList.cancel(true);
	super.onPause();
}

	@Override
	protected void onResume() {
		// Reloads on every resume, including a return from GeoFenceEditActivity, so added or
		// edited fences appear.
		asyncTaskGetGeoFenceList = new AsyncTaskGetGeoFenceList();
		asyncTaskGetGeoFenceList.executeOnExecutor(
				Executors.newCachedThreadPool());
		if (IsFirst) {
			progressDialog.show();
		}
		super.onResume();
	}

	/**
	 * 查询围栏
	 * 
	 */
	class AsyncTaskGetGeoFenceList extends AsyncTask<Integer, String, String> {
		@Override
		protected String doInBackground(Integer... params) {
			try {
				// A cancel(true) during this pause interrupts the sleep, the exception is
				// swallowed, and the request is still sent.
				Thread.sleep(300);
			} catch (InterruptedException e) {
			}
			geofenceListDAL = new GeofenceListDAL();
			return geofenceListDAL.PersonDeviceList(geofenceListRequestModel);
		}

		@Override
		protected void onPostExecute(String result) {
			// "NetworkError" is the DAL's marker for a failed request, and it produces only a
			// toast.
			if (!result.equals("NetworkError")) {
				// Only states 0 and 100 replace the list; any other state leaves the old items,
				// though the adapter is still notified.
				if ((geofenceListDAL.returnState() == Constant.State_0
						.intValue())
						|| (geofenceListDAL.returnState() == Constant.State_100
								.intValue())) {
					IsFirst = false;
					// Clearing before addAll replaces the contents instead of appending duplicates
					// on every refresh.
					geoFenceModelList.clear();
					geoFenceModelList.addAll(geofenceListDAL
							.returnGeofenceListReturnModel().Items);
				}
				geoFenceSwipeListAdapter.notifyDataSetChanged();
			} else {
				Toast.makeText(
						context,
						context.getResources().getString(
								R.string.app_NetworkError), Toast.LENGTH_SHORT)
						.show();
			}
			// Runs on every outcome, so both the pull-down spinner and the first-load dialog
			// always close.
			try {
				mPullRefreshListView.onRefreshComplete();
			} catch (Exception e) {
			}
			progressDialog.dismiss();
		}
	}
}

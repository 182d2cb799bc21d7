/*
 * Opens the device command page in a WebView. A default Url loads first, and for a stored State of
 * 0, AsyncDevice fetches a device-specific address. getView shows the loading dialog and sets up
 * the title bar and WebView. When the preferences allow, it fills a DeviceModel from them and
 * starts AsyncDevice before loading Url. The WebViewClient shows the dialog at each page start and
 * dismisses it at each page finish, so the same dialog covers both the default page and any page
 * loaded later from the DAL's message.
 */
package com.SylaLia;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.Toast;

import com.Thinkrace_Car_Machine_Logic.DeviceModelDAL;
import com.Thinkrace_Car_Machine_Model.DeviceModel;
import com.Thinkrace_Car_Machine_MyView.MyTextViw;
import com.RalveTra.Constant;
import com.RalveTra.SwipeBackActivity;
import com.RalveTra.ToolsClass;
import com.ZKXT.NewAiChaChe.R;

import java.util.concurrent.Executors;

public class HtmlCommandListActivity extends SwipeBackActivity {
	private Context context;
	private Dialog progressDialog;//显示页面加载等需要显示等待状态的对话框
	private SharedPreferences globalVariablesp;// 全局参数文件
	
	/**
	 * Holds the lookup task; it is rebuilt in getView before running, because an AsyncTask runs
	 * only once.
	 */
	private AsyncDevice asyncDevice;
	
	private ImageView main_title_button_left;
	private MyTextViw main_title_textview_left;
	
	private DeviceModel deviceModel;
	private DeviceModelDAL deviceModelDAL;
	private WebView WebView;
	/**
	 * The page shown first, and the only page when State is not 0 or the lookup fails.
	 */
	private String Url = "http://command.example/api/";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.htmlcommandaist_view);
		deviceModelDAL = new DeviceModelDAL();
		deviceModel = new DeviceModel();
		asyncDevice = new AsyncDevice();
		context = this;
		globalVariablesp = getSharedPreferences("globalvariable",Context.MODE_PRIVATE);

		getView();
	}

	@SuppressLint("SetJavaScriptEnabled")
	@SuppressWarnings("deprecation")
	private void getView() {
		// **********************************************自定义加载对话框s***********************************************
		progressDialog = new ToolsClass().createLoadingDialog(context,
				context.getResources().getString(R.string.app_Loding));
		progressDialog.setCancelable(true);
		progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

			@Override
			public void onCancel(DialogInterface dialog) {
			}
		});
		// Shown before any page starts; onPageFinished of the first page dismisses it.
		progressDialog.show();
		// **********************************************自定义加载对话框e***********************************************

		main_title_button_left=(ImageView)findViewById(R.id.main_title_button_left);
		main_title_button_left.setBackgroundResource(R.drawable.title_return);
		main_title_button_left.setVisibility(View.VISIBLE);
		main_title_button_left.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

		main_title_textview_left=(MyTextViw)findViewById(R.id.main_title_textview_left);
		main_title_textview_left.setText(context.getResources().getString(R.string.HtmlCommandList_Title));
		main_title_textview_left.setVisibility(View.VISIBLE);

		// **********************************************网页s***********************************************
		WebView = (WebView) findViewById(R.id.WebView);
		WebView.getSettings().setJavaScriptEnabled(true); // 支持js
		WebView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
		WebView.getSettings().setUseWideViewPort(true);
		WebView.getSettings().setLoadWithOverviewMode(true);
		// Only a stored State of 0 starts the device lookup, and a missing key counts as 0.
		if (globalVariablesp.getInt("State", 0) == 0) {
			deviceModel = new DeviceModel();
			deviceModel.SN = globalVariablesp.getString("SerialNumber", "");
			Log.i("deviceModel.SN","SerialNumber"+deviceModel.SN);
			// DeviceID, UserID and DeviceModel fall back to 0 when their keys are missing.
			deviceModel.DeviceID = globalVariablesp.getInt("DeviceID", 0);
			deviceModel.UserID = globalVariablesp.getInt("UserID", 0);
			deviceModel.DeviceModel = globalVariablesp.getInt("DeviceModel", 0);
			asyncDevice = new AsyncDevice();
			// Runs alongside the load of Url below, so its result may replace a page that is still
			// loading.
			asyncDevice.executeOnExecutor(Executors.newCachedThreadPool());
		}

		WebView.setWebViewClient(new WebViewClient() { // 网页打开进度条
							@Override
							public void onPageStarted(WebView view, String url,
									Bitmap favicon) {
								// Fires for every page load, including redirects and the URL from
								// AsyncDevice, so the dialog reappears each time.
								progressDialog.show();
								super.onPageStarted(view, url, favicon);
							}

							@Override
							public void onPageFinished(WebView view, String url) {
								// Dismiss is wrapped so that an exception at finish is only logged
								// and does not escape the callback.
								try {
									progressDialog.dismiss();
								} catch (Exception e) {
									e.printStackTrace();
								}
								super.onPageFinished(view, url);
							}

						});
		// Loaded regardless of State, so the screen has content even before or without the device
		// lookup.
		WebView.loadUrl(Url);
		Log.i("Url111",Url);
	}

	class AsyncDevice extends AsyncTask<String, String, String> {

		@Override
		protected String doInBackground(String... arg0) {
			deviceModelDAL = new DeviceModelDAL();
			// Stored in the field so that onPostExecute reads the state and message of this
			// request.
			return deviceModelDAL.Device(deviceModel);
		}

		@Override
		protected void onPostExecute(String result) {
			if (!result.equals("NetworkError")) {
				// On state 0 the DAL's message is used as the next page URL, and any other state
				// keeps the current page without notice.
				if (deviceModelDAL.returnState() == Constant.State_0) {
					WebView.loadUrl(deviceModelDAL.returnMessage());
					Log.i("Url111","deviceModelDAL.returnMessage()"+deviceModelDAL.returnMessage());
				}
			}
			else
			{
					// A network failure shows a toast and leaves the default page in place.
					Toast.makeText(context,context.getResources().getString(R.string.app_NetworkError),Toast.LENGTH_SHORT).show();
			}
		}
	}
}

/*
 * Lists the trips of the device stored under DeviceID over the last seven days. `onCreate` builds
 * the request from the stored id, the token and a UTC start/end pair, then shows a loading dialog
 * and starts `AsyncStroke`. The task posts the request through `StrokeDAL` off the main thread.
 * Back on the main thread it refills `strokeList`, which `StrokeAdapter` reads for every row, and
 * then closes the dialog.
 */
package com.SylaLia;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Toast;

import com.Thinkrace_Car_Machine_Logic.StrokeDAL;
import com.Thinkrace_Car_Machine_Model.StrokeModel;
import com.Thinkrace_Car_Machine_Model.StrokeRequestModel;
import com.Thinkrace_Car_Machine_MyView.MyTextViw;
import com.RalveTra.Constant;
import com.RalveTra.SwipeBackActivity;
import com.RalveTra.ToolsClass;
import com.ZKXT.NewAiChaChe.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.Executors;

/*
 * 功能:所选设备最近7天的行程
 */
public class StrokeActivity extends SwipeBackActivity {
	private Context context;
	private Dialog progressDialog;
	private SharedPreferences globalVariablesp;
	private ImageView main_title_button_left;
	private MyTextViw main_title_textview_left;
	private ListView Stroke_ListView;
	private StrokeAdapter strokeAdapter;
	private List<StrokeModel> strokeList;
	private StrokeRequestModel strokeRequestModel;
	private StrokeDAL strokeDAL;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.stroke_view);
		context = this;
		// DeviceID and Access_Token are read from these preferences. If they are missing, -1 and
		// "" are sent as they are.
		globalVariablesp = getSharedPreferences("globalvariable", Context.MODE_PRIVATE);
		strokeList = new ArrayList<StrokeModel>();

		// 查询范围:7天前到现在,本地时间转UTC
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.US);
		// `now` is read once so that start and end are exactly 7 × 24 × 3600 × 1000 = 604 800 000
		// ms apart; the `L` makes the last multiplication long.
		long now = System.currentTimeMillis();
		strokeRequestModel = new StrokeRequestModel();
		strokeRequestModel.DeviceId = globalVariablesp.getInt("DeviceID", -1);
		strokeRequestModel.Token = globalVariablesp.getString("Access_Token", "");
		// Both bounds are formatted in the default time zone to minute precision before
		// conversion, so seconds are dropped: a `now` of 10:41:59 gives an end of 10:41.
		strokeRequestModel.StartTime = new ToolsClass().getStringToUTC(format.format(now - 7 * 24 * 3600 * 1000L));
		strokeRequestModel.EndTime = new ToolsClass().getStringToUTC(format.format(now));

		progressDialog = new ToolsClass().createLoadingDialog(context,
				context.getResources().getString(R.string.app_Loding));
		// Back can close the dialog while the request runs; the task still finishes and calls
		// `dismiss`, which does nothing on a closed dialog.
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
		main_title_textview_left.setText(context.getResources().getString(R.string.Stroke_Title));
		main_title_textview_left.setVisibility(View.VISIBLE);

		Stroke_ListView = (ListView) findViewById(R.id.Stroke_ListView);
		strokeAdapter = new StrokeAdapter();
		// The adapter is bound to the still-empty list, so nothing shows until `onPostExecute`
		// fills it and notifies.
		Stroke_ListView.setAdapter(strokeAdapter);

		// A new cached pool per call keeps this task from waiting behind other AsyncTasks. Showing
		// the dialog after starting is fine because `onPostExecute` runs on the main thread, which
		// is still busy in `onCreate`.
		new AsyncStroke().executeOnExecutor(Executors.newCachedThreadPool());
		progressDialog.show();
	}

	class AsyncStroke extends AsyncTask<String, String, String> {

		@Override
		protected String doInBackground(String... params) {
			// `strokeDAL` is set here and read in `onPostExecute`. It keeps this reply, so
			// `returnState` and `returnStrokeReturnModel` parse the same text that `Stroke`
			// returned.
			strokeDAL = new StrokeDAL();
			return strokeDAL.Stroke(strokeRequestModel);
		}

		@Override
		protected void onPostExecute(String result) {
			// "NetworkError" is what WebService returns on any failure. State 0 replaces the list
			// with the reply's items, and State 100 empties it and shows a no-data toast. Any
			// other state leaves the old list but still notifies.
			if (!"NetworkError".equals(result)) {
				if (strokeDAL.returnState() == Constant.State_0.intValue()) {
					strokeList.clear();
					strokeList.addAll(strokeDAL.returnStrokeReturnModel().Items);
				} else if (strokeDAL.returnState() == Constant.State_100.intValue()) {
					strokeList.clear();
					Toast.makeText(context, R.string.Stroke_NoData, Toast.LENGTH_SHORT).show();
				}
				strokeAdapter.notifyDataSetChanged();
			} else {
				Toast.makeText(context, R.string.app_NetworkError, Toast.LENGTH_SHORT).show();
			}
			// Runs on every path, so the dialog closes after errors too.
			progressDialog.dismiss();
		}
	}

	class StrokeAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return strokeList.size();
		}

		@Override
		public Object getItem(int position) {
			return strokeList.get(position);
		}

		@Override
		public long getItemId(int position) {
			// Positions serve as ids, so ids change whenever the list is refilled.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A recycled row is reused, and all three text fields are set on every call, so no row
			// keeps another trip's text.
			if (convertView == null) {
				convertView = LayoutInflater.from(context).inflate(R.layout.stroke_item_view, null);
			}
			StrokeModel stroke = strokeList.get(position);
			ToolsClass toolsClass = new ToolsClass();
			((MyTextViw) convertView.findViewById(R.id.Stroke_Time)).setText(
					toolsClass.getStringToCal(stroke.StartTime) + " - " + toolsClass.getStringToCal(stroke.EndTime));
			((MyTextViw) convertView.findViewById(R.id.Stroke_Distance)).setText(
					context.getResources().getString(R.string.Stroke_Distance, stroke.Distance));
			((MyTextViw) convertView.findViewById(R.id.Stroke_MaxSpeed)).setText(
					context.getResources().getString(R.string.Stroke_MaxSpeed, stroke.MaxSpeed));
			return convertView;
		}
	}
}

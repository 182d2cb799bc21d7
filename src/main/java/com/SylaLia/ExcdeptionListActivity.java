/*
 * Shows alarms for one device or for all of the user's devices and lets the user hide alarms by
 * type. onCreate builds both requests from the "globalvariable" preferences and starts two
 * background tasks at once. AsyncExcdeptionList fills allExcdeptionList and the displayed
 * excdeptionList; AsyncExceptionType loads the types and reveals the filter button. Closing the
 * type list runs filterList, which rebuilds excdeptionList from allExcdeptionList using the
 * checked types. Only the alarm task dismisses the loading dialog.
 */
package com.SylaLia;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Toast;

import com.SybeLia.ExcdeptionListAdapter;
import com.SybeLia.ExceptionTypeListAdapter;
import com.Thinkrace_Car_Machine_Logic.ExcdeptionListDAL;
import com.Thinkrace_Car_Machine_Logic.ExceptionTypeDAL;
import com.Thinkrace_Car_Machine_Model.ExcdeptionListModel;
import com.Thinkrace_Car_Machine_Model.ExcdeptionListRequestModel;
import com.Thinkrace_Car_Machine_Model.ExceptionTypeModel;
import com.Thinkrace_Car_Machine_Model.ExceptionTypeRequestModel;
import com.Thinkrace_Car_Machine_Model.ReturnExceptionTypeModel;
import com.Thinkrace_Car_Machine_MyView.MyTextViw;
import com.RalveTra.Constant;
import com.RalveTra.SwipeBackActivity;
import com.RalveTra.ToolsClass;
import com.ZKXT.NewAiChaChe.R;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executors;

/*
 * 功能:报警列表(单个设备或用户全部设备),可按异常类型筛选
 */
public class ExcdeptionListActivity extends SwipeBackActivity {
	private Context context;
	private Dialog progressDialog;
	private SharedPreferences globalVariablesp;
	private ImageView main_title_button_left, main_title_button_right;
	private MyTextViw main_title_textview_left;
	private ListView Excdeption_ListView, ExceptionType_ListView;
	private ExcdeptionListAdapter excdeptionListAdapter;
	private List<ExcdeptionListModel> allExcdeptionList;// 服务器返回的全部报警
	private List<ExcdeptionListModel> excdeptionList;// 显示的报警
	private ReturnExceptionTypeModel returnExceptionTypeModel;
	private ExcdeptionListRequestModel excdeptionListRequestModel;
	private ExcdeptionListDAL excdeptionListDAL;
	private ExceptionTypeRequestModel exceptionTypeRequestModel;
	private ExceptionTypeDAL exceptionTypeDAL;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.excdeptionlist_view);
		context = this;
		globalVariablesp = getSharedPreferences("globalvariable", Context.MODE_PRIVATE);
		allExcdeptionList = new ArrayList<ExcdeptionListModel>();
		excdeptionList = new ArrayList<ExcdeptionListModel>();

		excdeptionListRequestModel = new ExcdeptionListRequestModel();
		excdeptionListRequestModel.UserId = globalVariablesp.getInt("UserID", -1);
		// DeviceMessage:所选设备的报警;UserMessage:用户全部设备的报警(DeviceId为0)
		if ("DeviceMessage".equals(globalVariablesp.getString("AlarmListFromMark", ""))) {
			excdeptionListRequestModel.DeviceId = globalVariablesp.getInt("DeviceID", -1);
		} else {
			excdeptionListRequestModel.DeviceId = 0;
		}
		excdeptionListRequestModel.Token = globalVariablesp.getString("Access_Token", "");
		excdeptionListRequestModel.Language = new ToolsClass().GetLanguage();
		exceptionTypeRequestModel = new ExceptionTypeRequestModel();
		// The type request reuses the alarm request's token and language and carries no user or
		// device id.
		exceptionTypeRequestModel.Token = excdeptionListRequestModel.Token;
		exceptionTypeRequestModel.Language = excdeptionListRequestModel.Language;

		progressDialog = new ToolsClass().createLoadingDialog(context,
				context.getResources().getString(R.string.app_Loding));
		// Cancelable, but no cancel listener is set. Cancelling only hides the dialog; both tasks
		// keep running and still update the screen.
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
		main_title_textview_left.setText(context.getResources().getString(R.string.Excdeption_Title));
		main_title_textview_left.setVisibility(View.VISIBLE);
		// 筛选按钮:类型列表取到后才显示;再次点击收起类型列表并按勾选的类型筛选
		main_title_button_right = (ImageView) findViewById(R.id.main_title_button_right);
		main_title_button_right.setBackgroundResource(R.drawable.title_setting);
		main_title_button_right.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The first tap only shows the type list. The filter is applied on the tap that
				// hides it, so all checks changed while the list is open take effect together.
				if (ExceptionType_ListView.getVisibility() == View.VISIBLE) {
					ExceptionType_ListView.setVisibility(View.GONE);
					filterList();
				} else {
					ExceptionType_ListView.setVisibility(View.VISIBLE);
				}
			}
		});

		Excdeption_ListView = (ListView) findViewById(R.id.Excdeption_ListView);
		excdeptionListAdapter = new ExcdeptionListAdapter(context, excdeptionList);
		Excdeption_ListView.setAdapter(excdeptionListAdapter);
		ExceptionType_ListView = (ListView) findViewById(R.id.ExceptionType_ListView);

		// Each task runs on its own cached pool, so the two requests proceed in parallel instead
		// of queuing on the default serial executor; their results may arrive in either order.
		new AsyncExcdeptionList().executeOnExecutor(Executors.newCachedThreadPool());
		new AsyncExceptionType().executeOnExecutor(Executors.newCachedThreadPool());
		progressDialog.show();
	}

	// 只显示类型名称已勾选的报警
	private void filterList() {
		excdeptionList.clear();
		for (ExcdeptionListModel excdeption : allExcdeptionList) {
			for (ExceptionTypeModel type : returnExceptionTypeModel.Items) {
				if (type.IsCheck && type.Name.equals(excdeption.ExceptionName)) {
					excdeptionList.add(excdeption);
					break;
				}
			}
		}
		excdeptionListAdapter.notifyDataSetChanged();
	}

	class AsyncExcdeptionList extends AsyncTask<String, String, String> {

		@Override
		protected String doInBackground(String... params) {
			excdeptionListDAL = new ExcdeptionListDAL();
			return excdeptionListDAL.ExcdeptionList(excdeptionListRequestModel);
		}

		@Override
		protected void onPostExecute(String result) {
			// State 0 shows the whole new list and ignores the type checks until the filter is
			// next applied. State 100 clears both lists, and any other state keeps the previous
			// lists. A network error shows a toast instead, and the dialog closes in every case.
			if (!"NetworkError".equals(result)) {
				if (excdeptionListDAL.returnState() == Constant.State_0.intValue()) {
					// Both lists are cleared and refilled rather than replaced. This keeps the
					// same excdeptionList object that was handed to the adapter, and the
					// allExcdeptionList that filterList reads.
					allExcdeptionList.clear();
					allExcdeptionList.addAll(excdeptionListDAL.returnExcdeptionListReturnModel().Items);
					excdeptionList.clear();
					excdeptionList.addAll(allExcdeptionList);
				} else if (excdeptionListDAL.returnState() == Constant.State_100.intValue()) {
					allExcdeptionList.clear();
					excdeptionList.clear();
				}
				excdeptionListAdapter.notifyDataSetChanged();
			} else {
				Toast.makeText(context, R.string.app_NetworkError, Toast.LENGTH_SHORT).show();
			}
			progressDialog.dismiss();
		}
	}

	class AsyncExceptionType extends AsyncTask<String, String, String> {

		@Override
		protected String doInBackground(String... params) {
			exceptionTypeDAL = new ExceptionTypeDAL();
			return exceptionTypeDAL.ExceptionType(exceptionTypeRequestModel);
		}

		@Override
		protected void onPostExecute(String result) {
			// On a network error or a non-zero state nothing happens: no message is shown and the
			// filter button stays as it was.
			if (!"NetworkError".equals(result)
					&& exceptionTypeDAL.returnState() == Constant.State_0.intValue()) {
				returnExceptionTypeModel = exceptionTypeDAL.returnReturnExceptionTypeModel();
				ExceptionType_ListView.setAdapter(new ExceptionTypeListAdapter(context, returnExceptionTypeModel));
				main_title_button_right.setVisibility(View.VISIBLE);
			}
		}
	}
}

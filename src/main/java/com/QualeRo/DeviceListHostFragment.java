/*
 * Shows the user's devices grouped in an expandable list and, when a device is tapped, hands its
 * id to the map screen. onCreate builds one request from the "globalvariable" preferences and
 * creates the loading dialog. onCreateView inflates the title bar and list, then starts
 * AsyncDeviceListForGroup and shows the dialog. The task fetches on a background thread; on the
 * main thread it refills groupList, refreshes the adapter and expands every group. Cancelling the
 * dialog cancels whichever task the asyncDeviceListForGroup field holds at that moment.
 */
package com.QualeRo;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.Toast;

import com.SybeLia.DeviceListForGroupExpandableListAdapter;
import com.SylaLia.MainSlidingMenuActivity;
import com.Thinkrace_Car_Machine_Logic.DeviceListForGroupDAL;
import com.Thinkrace_Car_Machine_Model.DeviceListForGroupRequestModel;
import com.Thinkrace_Car_Machine_Model.DeviceListForGroupReturnModelListModel;
import com.Thinkrace_Car_Machine_MyView.MyTextViw;
import com.RalveTra.Constant;
import com.RalveTra.ToolsClass;
import com.ZKXT.NewAiChaChe.R;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executors;

/*
 * 功能:按分组显示的设备列表,点击设备回到地图并选中该设备
 */
public class DeviceListHostFragment extends Fragment {
	private Context context;
	private SharedPreferences globalVariablesp;
	private Dialog progressDialog;
	private ImageView main_title_button_left;
	private MyTextViw main_title_textview_left;
	private ExpandableListView DeviceList_ExpandableListView;
	private DeviceListForGroupExpandableListAdapter deviceListForGroupExpandableListAdapter;
	private List<DeviceListForGroupReturnModelListModel> groupList;
	private DeviceListForGroupRequestModel deviceListForGroupRequestModel;
	private DeviceListForGroupDAL deviceListForGroupDAL;
	private AsyncDeviceListForGroup asyncDeviceListForGroup;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = getActivity();
		globalVariablesp = context.getSharedPreferences("globalvariable", Context.MODE_PRIVATE);
		groupList = new ArrayList<DeviceListForGroupReturnModelListModel>();
		deviceListForGroupRequestModel = new DeviceListForGroupRequestModel();
		// UserID falls back to -1 and Access_Token to "" when they are not stored. The request is
		// built once, so every load by this fragment instance sends these same values.
		deviceListForGroupRequestModel.UserId = globalVariablesp.getInt("UserID", -1);
		deviceListForGroupRequestModel.Token = globalVariablesp.getString("Access_Token", "");
		deviceListForGroupRequestModel.MapType = Constant.MapType;
		deviceListForGroupRequestModel.Language = new ToolsClass().GetLanguage();
		asyncDeviceListForGroup = new AsyncDeviceListForGroup();

		progressDialog = new ToolsClass().createLoadingDialog(context,
				context.getResources().getString(R.string.app_Loding));
		progressDialog.setCancelable(true);
		// The listener reads the field only when the dialog is cancelled, so it cancels the task
		// most recently assigned in onCreateView.
		progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				asyncDeviceListForGroup.cancel(true);
			}
		});
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View layout = inflater.inflate(R.layout.devicelist_host_view, container, false);
		main_title_button_left = (ImageView) layout.findViewById(R.id.main_title_button_left);
		main_title_button_left.setBackgroundResource(R.drawable.title_menu);
		main_title_button_left.setVisibility(View.VISIBLE);
		main_title_button_left.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				((MainSlidingMenuActivity) getActivity()).toggle();
			}
		});
		main_title_textview_left = (MyTextViw) layout.findViewById(R.id.main_title_textview_left);
		main_title_textview_left.setText(context.getResources().getString(R.string.DeviceList_Title));
		main_title_textview_left.setVisibility(View.VISIBLE);

		DeviceList_ExpandableListView = (ExpandableListView) layout.findViewById(R.id.DeviceList_ExpandableListView);
		// 功能弹出框显示在标题文字所在的窗口
		deviceListForGroupExpandableListAdapter = new DeviceListForGroupExpandableListAdapter(context,
				groupList, main_title_textview_left);
		DeviceList_ExpandableListView.setAdapter(deviceListForGroupExpandableListAdapter);
		// Positions index groupList and the group's Items directly. commit() writes SelectId and
		// the ExpandableListView flag synchronously, so both are stored before the fragment is
		// replaced; returning true marks the click as handled.
		DeviceList_ExpandableListView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
			@Override
			public boolean onChildClick(ExpandableListView parent, View v, int groupPosition,
					int childPosition, long id) {
				// HomeMainFragment下次加载时选中该设备
				globalVariablesp.edit()
						.putInt("SelectId", groupList.get(groupPosition).Items.get(childPosition).Id)
						.putBoolean("ExpandableListView", true).commit();
				((MainSlidingMenuActivity) getActivity()).switchContent(new HomeMainFragment(), "");
				return true;
			}
		});

		// A fresh task is made each time the view is created, because an AsyncTask runs only once.
		// Its own cached pool keeps it from queuing behind other AsyncTasks on the default serial
		// executor.
		asyncDeviceListForGroup = new AsyncDeviceListForGroup();
		asyncDeviceListForGroup.executeOnExecutor(Executors.newCachedThreadPool());
		progressDialog.show();
		return layout;
	}

	class AsyncDeviceListForGroup extends AsyncTask<String, String, String> {

		@Override
		protected String doInBackground(String... params) {
			// Kept in a field because onPostExecute reads its state and returned model after the
			// call.
			deviceListForGroupDAL = new DeviceListForGroupDAL();
			return deviceListForGroupDAL.DeviceListForGroup(deviceListForGroupRequestModel);
		}

		@Override
		protected void onPostExecute(String result) {
			// "NetworkError" shows a toast, state 0 replaces the groups, and any other state keeps
			// the previous groups without a message. A cancelled task skips this method, since
			// cancelling the dialog has already closed it.
			if (!"NetworkError".equals(result)) {
				if (deviceListForGroupDAL.returnState() == Constant.State_0.intValue()) {
					// Cleared and refilled rather than replaced, keeping the same list object that
					// was handed to the adapter and that the click listener reads.
					groupList.clear();
					groupList.addAll(deviceListForGroupDAL.returnDeviceListForGroupReturnModel().Items);
					deviceListForGroupExpandableListAdapter.notifyDataSetChanged();
					// Runs after notifyDataSetChanged so the view already knows every group; all
					// groups open.
					for (int i = 0; i < groupList.size(); i++) {
						DeviceList_ExpandableListView.expandGroup(i);
					}
				}
			} else {
				Toast.makeText(context, R.string.app_NetworkError, Toast.LENGTH_SHORT).show();
			}
			progressDialog.dismiss();
		}
	}
}

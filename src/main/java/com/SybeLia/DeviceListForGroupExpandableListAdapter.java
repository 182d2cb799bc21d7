/*
 * Turns a list of device groups into a two-level expandable list. Each group row shows the group
 * name, or a default label when the name is empty, followed by its device count. Each child row
 * shows a device name plus a status text, icon and colour picked from the device's numeric Status.
 * Tapping a child's menu icon writes that device's fields into the "globalvariable" shared
 * preferences, then opens a bottom popup of function entries. The popup reads the device name back
 * from those preferences, and each entry starts its screen with only the context and the activity
 * class.
 */
package com.SybeLia;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.drawable.BitmapDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.SylaLia.DeviceDetailsActivity;
import com.SylaLia.ExcdeptionListActivity;
import com.SylaLia.GeoFenceListActivity;
import com.SylaLia.HistoryActivity;
import com.SylaLia.HtmlCommandListActivity;
import com.SylaLia.StrokeActivity;
import com.SylaLia.TrackingActivity;
import com.Thinkrace_Car_Machine_Model.DeviceListForGroupReturnModelListModel;
import com.Thinkrace_Car_Machine_MyView.MyTextViw;
import com.RalveTra.ToolsClass;
import com.ZKXT.NewAiChaChe.R;

import java.util.List;

/*
 * 功能:设备列表弹出的下拉菜单
 */
public class DeviceListForGroupExpandableListAdapter extends BaseExpandableListAdapter
{
	public Context context ;
	public List<DeviceListForGroupReturnModelListModel> list;
	/**
	 * Holds the most recently built popup; it is replaced on every ShowPopupWindow call, and the
	 * popup's background click dismisses whatever this field holds when clicked.
	 */
	public  PopupWindow SelectPicturePopupWindow ;
	/**
	 * Anchor view passed to showAtLocation; the popup is placed at the bottom of that view's
	 * window.
	 */
	public MyTextViw myTextViw;
	/**
	 * Shared store for the selected device: the child menu click writes it and the popup and its
	 * entries read it back.
	 */
	public SharedPreferences globalVariablesp;
	
	public DeviceListForGroupExpandableListAdapter(Context context, List<DeviceListForGroupReturnModelListModel> list,MyTextViw myTextViw)
	{
		this.context = context;
		this.list = list;
		this.myTextViw=myTextViw;
		globalVariablesp=this.context.getSharedPreferences("globalvariable", Context.MODE_PRIVATE);
	}

	
	//获取一级元素的个数
	@Override
	public int getGroupCount()
	{
		return list.size();
	}

	//获取二级元素的个数
	@Override
	public int getChildrenCount(int groupPosition)
	{
		// Assumes every group's Items list is non-null; a null list throws here and in getChild.
		return list.get(groupPosition).Items.size();
	}

	
	//获取一级元素对象
	@Override
	public Object getGroup(int groupPosition)
	{
		return list.get(groupPosition);
	}

	//获取二级元素对象
	@Override
	public Object getChild(int groupPosition, int childPosition)
	{
		return list.get(groupPosition).Items.get(childPosition);
	}

	
	
	@Override
	public long getGroupId(int groupPosition)
	{
		// Ids are plain positions, so child ids repeat across groups (the first child of every
		// group has id 0).
		return groupPosition;
	}

	
	@Override
	public long getChildId(int groupPosition, int childPosition)
	{
		return childPosition;
	}

	@Override
	public boolean hasStableIds()
	{
		return true;
	}

	//分组
	@Override
	public View getGroupView(final int groupPosition, boolean isExpanded, View convertView, ViewGroup parent)
	{
		GroupView groupView = null;
		// View-holder reuse: a new row is inflated only when there is no recycled view, otherwise
		// the cached GroupView from the tag is reused.
		if(convertView == null)
		{
			convertView = ((LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).
					inflate(R.layout.devicelistforgroup_expandablelist_groupview, null);
			groupView = new GroupView();	
			groupView.groupName = (MyTextViw)convertView.findViewById(R.id.groupName);
			
			convertView.setTag(groupView);
		}
		else
		{
			groupView = (GroupView)convertView.getTag();
		}
		// Any exception is printed and swallowed, so a recycled row keeps the text of the group it
		// showed before.
		try {
			// An empty name shows the default label, e.g. "" with 3 devices gives the default
			// string plus "(3)"; a null name fails this check and is concatenated as "null(3)".
			if("".equals(list.get(groupPosition).GroupName)){
				groupView.groupName.setText(context.getResources().getString(R.string.DeviceList_DefaultGroup)+"("+ list.get(groupPosition).Items.size()+")");
			}else{
				groupView.groupName.setText(list.get(groupPosition).GroupName+"("+ list.get(groupPosition).Items.size()+")");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return convertView;
	}

	//子项分组
	@Override
	public View getChildView(final int groupPosition, final int childPosition, boolean isLastChild, View convertView, ViewGroup parent)
	{
		ChildView childView = null;
		// Same holder pattern as getGroupView, caching the four child views in the tag.
		if(convertView == null)
		{
			convertView = ((LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).
					inflate(R.layout.devicelistforgroup_expandablelist_childview, null);
			childView = new ChildView();
			childView.deviceLogo = (ImageView )convertView.findViewById(R.id.deviceLogo);
			childView.deviceMenu = (ImageView )convertView.findViewById(R.id.deviceMenu);
			childView.deviceName = (MyTextViw)convertView.findViewById(R.id.deviceName);
			childView.deviceStatus = (MyTextViw)convertView.findViewById(R.id.deviceStatus);
			convertView.setTag(childView);
		}
		else
		{
			childView = (ChildView)convertView.getTag();
		}
		
		try {
			childView.deviceName.setText(list.get(groupPosition).Items.get(childPosition).DeviceName);
			
			// Status 1 and 2 get the online icon and black text; 0, 3 and 4 get the offline icon
			// and grey text. Any other value sets nothing, so a recycled row keeps its previous
			// status, icon and colours.
			if(list.get(groupPosition).Items.get(childPosition).Status==1)
			{
				childView.deviceStatus.setText(context.getResources().getString(R.string.DeviceList_Status1));
				childView.deviceLogo.setBackgroundResource(R.drawable.online); 
				childView.deviceName.setTextColor(context.getResources().getColor(R.color.Color_Black));
				childView.deviceStatus.setTextColor(context.getResources().getColor(R.color.Color_Black));
			}
			else if(list.get(groupPosition).Items.get(childPosition).Status==2)
			{
				childView.deviceStatus.setText(context.getResources().getString(R.string.DeviceList_Status2));
				childView.deviceLogo.setBackgroundResource(R.drawable.online); 
				childView.deviceName.setTextColor(context.getResources().getColor(R.color.Color_Black));
				childView.deviceStatus.setTextColor(context.getResources().getColor(R.color.Color_Black));
			}
			else if(list.get(groupPosition).Items.get(childPosition).Status==0)
			{
				childView.deviceStatus.setText(context.getResources().getString(R.string.DeviceList_Status0));
				childView.deviceLogo.setBackgroundResource(R.drawable.offline); 
				childView.deviceName.setTextColor(context.getResources().getColor(R.color.Color_Gray_Best));
				childView.deviceStatus.setTextColor(context.getResources().getColor(R.color.Color_Gray_Best));
			}
			else if(list.get(groupPosition).Items.get(childPosition).Status==3)
			{
				childView.deviceStatus.setText(context.getResources().getString(R.string.DeviceList_Status3));
				childView.deviceLogo.setBackgroundResource(R.drawable.offline); 
				childView.deviceName.setTextColor(context.getResources().getColor(R.color.Color_Gray_Best));
				childView.deviceStatus.setTextColor(context.getResources().getColor(R.color.Color_Gray_Best));
			}
			else if(list.get(groupPosition).Items.get(childPosition).Status==4)
			{
				childView.deviceStatus.setText(context.getResources().getString(R.string.DeviceList_Status4));
				childView.deviceLogo.setBackgroundResource(R.drawable.offline); 
				childView.deviceName.setTextColor(context.getResources().getColor(R.color.Color_Gray_Best));
				childView.deviceStatus.setTextColor(context.getResources().getColor(R.color.Color_Gray_Best));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		// Set on every bind so a recycled row's listener is replaced and acts on the positions
		// captured for this bind.
		childView.deviceMenu.setOnClickListener(new View.OnClickListener() {
			
			// commit() writes synchronously, so the DeviceName read in ShowPopupWindow and the
			// values read by the launched screens already hold this device.
			@Override
			public void onClick(View v) {
				//保存所选设备的信息
				globalVariablesp.edit().putInt("DeviceID", list.get(groupPosition).Items.get(childPosition).Id)
				.putInt("Status",list.get(groupPosition).Items.get(childPosition).Status)
				.putString("DeviceName", list.get(groupPosition).Items.get(childPosition).DeviceName)
				.putString("SerialNumber",list.get(groupPosition).Items.get(childPosition).Serialnumber)
				.putInt("DeviceModel", list.get(groupPosition).Items.get(childPosition).Model)
				.putInt("IsShowOBD", list.get(groupPosition).Items.get(childPosition).IsShowOBD)
				.commit();
				// The raw IsShowOBD value decides whether the popup shows the Setting entry or the
				// OBD entry.
				ShowPopupWindow(list.get(groupPosition).Items.get(childPosition).IsShowOBD);
				// Hides the soft keyboard of the clicked view's window; HIDE_NOT_ALWAYS leaves it
				// up if the user opened it explicitly.
				InputMethodManager imm = (InputMethodManager) v.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
			    imm.hideSoftInputFromWindow(v.getWindowToken(),     
			            InputMethodManager.HIDE_NOT_ALWAYS);
			}
		});
		return convertView;
	}

	//这个设置true之后,滑动二级,二级能被点击
	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition)
	{
		//item响应,一级,二级都是true的时候机子方可点击
		return true;
	}

	/**
	 * Row holder for a group view, stored as the view's tag.
	 */
	static class GroupView
	{
		MyTextViw groupName;
	}
	
	/**
	 * Row holder for a child view, stored as the view's tag.
	 */
	static class ChildView
	{
	    ImageView deviceLogo;
	    ImageView deviceMenu;	    
	    MyTextViw deviceName;
	    MyTextViw deviceStatus;
	}
	
	/**
	 * Inflates a fresh popup view on every call and wires its entries. Only IsShowOBD == 1 swaps
	 * Setting for OBD; any other value, such as 0 or 2, shows Setting and hides OBD.
	 */
	public void ShowPopupWindow(int IsShowOBD)
    {  	
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        
        View view = inflater.inflate(R.layout.select_function_popview, null,true);
        RelativeLayout PopuWindow_RelativeLayout = (RelativeLayout)view.findViewById(R.id.PopuWindow_RelativeLayout);
        TextView Function_DeviceName=(TextView)view.findViewById(R.id.Function_DeviceName);
        LinearLayout Info_LinearLayout = (LinearLayout)view.findViewById(R.id.Info_LinearLayout);
        LinearLayout Tracking_LinearLayout = (LinearLayout)view.findViewById(R.id.Tracking_LinearLayout);
        LinearLayout History_LinearLayout = (LinearLayout)view.findViewById(R.id.History_LinearLayout);
        LinearLayout Fence_LinearLayout = (LinearLayout)view.findViewById(R.id.Fence_LinearLayout);
        LinearLayout Alarm_LinearLayout = (LinearLayout)view.findViewById(R.id.Alarm_LinearLayout);
        LinearLayout Setting_LinearLayout = (LinearLayout)view.findViewById(R.id.Setting_LinearLayout);
        LinearLayout OBD_LinearLayout = (LinearLayout)view.findViewById(R.id.OBD_LinearLayout);
        if(IsShowOBD==1){
        	Setting_LinearLayout.setVisibility(View.GONE);
            OBD_LinearLayout.setVisibility(View.VISIBLE);
        }else{
        	Setting_LinearLayout.setVisibility(View.VISIBLE);
            OBD_LinearLayout.setVisibility(View.GONE);
        }
        // Falls back to "" when no DeviceName has been stored, leaving only the label.
        Function_DeviceName.setText("设备名称:"+globalVariablesp.getString("DeviceName", ""));
       
        //点击窗口以外,窗口消失,有共同的父类RelativeLayout
        PopuWindow_RelativeLayout.setOnClickListener(new View.OnClickListener() {
			// Reads SelectPicturePopupWindow at click time, by which point the field holds the
			// popup created further below.
			public void onClick(View v)
			{
				SelectPicturePopupWindow.dismiss();				
			}
		});
        
        Info_LinearLayout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The entries start their screens without dismissing the popup.
				ToolsClass.startNewAcyivity(context, DeviceDetailsActivity.class);
				
			}
		});
        
        Tracking_LinearLayout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				ToolsClass.startNewAcyivity(context, TrackingActivity.class);
			}
		});
        
        History_LinearLayout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				ToolsClass.startNewAcyivity(context, HistoryActivity.class);
			}
		});
        
        Fence_LinearLayout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				ToolsClass.startNewAcyivity(context, GeoFenceListActivity.class);
				
			}
		});
        
        Alarm_LinearLayout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Marks the exception list as opened from this device menu before starting it.
				globalVariablesp.edit().putString("AlarmListFromMark", "DeviceMessage").commit();
				ToolsClass.startNewAcyivity(context, ExcdeptionListActivity.class);
			}
		});
        
        Setting_LinearLayout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Blocking order: ThisLoginType 999 is refused first, then UserType 3. For
				// example, ThisLoginType 0 with no UserType stored reads -1, which is not 3, so
				// the command list opens.
				SharedPreferences sharedPreferences=context.getSharedPreferences("globalvariable", Context.MODE_PRIVATE);
				int ThisLoginType=sharedPreferences.getInt("ThisLoginType", 0);
				if(ThisLoginType==999){
					//当子账号无编辑权限时
					Toast.makeText(context, "此账号无编辑权限", Toast.LENGTH_LONG).show();
					return;
				}
				if(globalVariablesp.getInt("UserType", -1) !=3){
					ToolsClass.startNewAcyivity(context, HtmlCommandListActivity.class);
				}else{
					Toast.makeText(context,  R.string.UserType, Toast.LENGTH_LONG).show();
					return;
				}
			}
		});
        
        OBD_LinearLayout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				ToolsClass.startNewAcyivity(context, StrokeActivity.class);
			}
		});
        
        //初始化相关参数
        SelectPicturePopupWindow = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        // A non-null background together with outside touch lets a tap outside the popup dismiss
        // it.
        SelectPicturePopupWindow.setBackgroundDrawable(new BitmapDrawable());
        SelectPicturePopupWindow.setFocusable(true);// true当使用popupwindow时,失去焦点后,自身PopuWindow消失
        SelectPicturePopupWindow.setTouchable(true);
        SelectPicturePopupWindow.setOutsideTouchable(true);
        
        //展示位置
        SelectPicturePopupWindow.showAtLocation(myTextViw, Gravity.BOTTOM, 0, 0);
        SelectPicturePopupWindow.update();
    }
}

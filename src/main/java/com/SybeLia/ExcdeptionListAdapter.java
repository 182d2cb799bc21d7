/*
 * Binds exception records to list rows, showing each record's exception name, device name,
 * creation date formatted through ToolsClass.getStringToCal, and user name. updateListView
 * replaces the whole list and asks the list view to redraw.
 */
package com.SybeLia;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.Thinkrace_Car_Machine_Model.ExcdeptionListModel;
import com.Thinkrace_Car_Machine_MyView.MyTextViw;
import com.RalveTra.ToolsClass;
import com.ZKXT.NewAiChaChe.R;

import java.util.List;

/*
 * 功能:异常列表的Adapter
 */
public class ExcdeptionListAdapter extends BaseAdapter {
	private Context mContext;
	/**
	 * Must be non-null before the list view asks for rows, since getCount calls size() on it
	 * directly.
	 */
	private List<ExcdeptionListModel> list = null;
		
	public ExcdeptionListAdapter(Context context, List<ExcdeptionListModel> list)
	{
		this.mContext = context;
		this.list = list;
	}	
	//当数据有变化时
	public void updateListView(List<ExcdeptionListModel> list)
	{
		// Swaps in the new list rather than copying it, so later changes made by the caller to
		// that list show on the next redraw.
		this.list = list;
		notifyDataSetChanged();
	}
	
	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent){
		final ItemView itemView;
		// View-holder reuse: the row is inflated and its four text views cached only when there is
		// no recycled view.
		if(convertView==null){
			itemView=new ItemView();
			convertView=LayoutInflater.from(mContext).inflate(R.layout.excdeptionlist_item_view, null);
			itemView.Excdeption_Type=(MyTextViw)convertView.findViewById(R.id.Excdeption_Type);
			itemView.Excdeption_DeviceName=(MyTextViw)convertView.findViewById(R.id.Excdeption_DeviceName);
			itemView.Excdeption_Date=(MyTextViw)convertView.findViewById(R.id.Excdeption_Date);
			itemView.Excdeption_UserName=(MyTextViw)convertView.findViewById(R.id.Excdeption_UserName);			
			convertView.setTag(itemView);
		}else{
			itemView=(ItemView)convertView.getTag();
		}
		itemView.Excdeption_Type.setText(list.get(position).ExceptionName);
		itemView.Excdeption_DeviceName.setText(list.get(position).DeviceName);
		// CreateDate goes through a new ToolsClass instance on each bind to produce the displayed
		// date text.
		itemView.Excdeption_Date.setText(new ToolsClass().getStringToCal(list.get(position).CreateDate));
		itemView.Excdeption_UserName.setText(list.get(position).UserName);		
		return convertView;
	}
	 final static class ItemView{
		 MyTextViw Excdeption_Type;
		 MyTextViw Excdeption_DeviceName;
		 MyTextViw Excdeption_Date;
		 MyTextViw Excdeption_UserName;
	}
	
}

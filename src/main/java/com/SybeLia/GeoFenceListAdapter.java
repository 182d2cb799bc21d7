/*
 * Feeds a list of geofences to a ListView, one row per fence showing its name and radius. Rows
 * reuse convertView and the ItemView holder kept in its tag, so view lookups happen only when a
 * row is first inflated.
 */
package com.SybeLia;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.Thinkrace_Car_Machine_Model.GeoFenceModel;
import com.Thinkrace_Car_Machine_MyView.MyTextViw;
import com.ZKXT.NewAiChaChe.R;

import java.util.List;

/*
 * 功能:电子围栏列表的Adapter
 */
public class GeoFenceListAdapter extends BaseAdapter {
	private Context mContext;
	private List<GeoFenceModel> list;

	public GeoFenceListAdapter(Context context, List<GeoFenceModel> list)
	{
		this.mContext = context;
		// Keeps the caller's list object; after changing it, the caller must call
		// notifyDataSetChanged.
		this.list = list;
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
		if(convertView==null){
			itemView=new ItemView();
			// Inflated without a parent, so the root's layout parameters from XML are not applied.
			convertView=LayoutInflater.from(mContext).inflate(R.layout.geofencelist_item_view, null);
			itemView.GeoFence_Name=(MyTextViw)convertView.findViewById(R.id.GeoFence_Name);
			itemView.GeoFence_Radius=(MyTextViw)convertView.findViewById(R.id.GeoFence_Radius);
			convertView.setTag(itemView);
		}else{
			itemView=(ItemView)convertView.getTag();
		}
		itemView.GeoFence_Name.setText(list.get(position).FenceName);
		// The radius is passed as a format argument to the resource string.
		itemView.GeoFence_Radius.setText(mContext.getResources().getString(R.string.GeoFence_Radius, list.get(position).Radius));
		return convertView;
	}
	 final static class ItemView{
		 MyTextViw GeoFence_Name;
		 MyTextViw GeoFence_Radius;
	}

}

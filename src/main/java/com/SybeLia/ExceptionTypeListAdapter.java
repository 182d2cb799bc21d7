/*
 * Shows exception types as rows with a name and a checkbox, and writes each checkbox change back
 * into that item's IsCheck. The adapter's model therefore carries the user's selections.
 * updateListView replaces the model and redraws. A Gson instance is built in the constructor with
 * a custom java.sql.Date serializer.
 */
package com.SybeLia;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import com.Thinkrace_Car_Machine_Model.ReturnExceptionTypeModel;
import com.Thinkrace_Car_Machine_MyView.MyTextViw;
import com.ZKXT.NewAiChaChe.R;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;

import java.lang.reflect.Type;
import java.sql.Date;
import java.text.DateFormat;

/**
 * 功能:异常类型设置
 */
public class ExceptionTypeListAdapter extends BaseAdapter {
	private Context mContext;
	private ReturnExceptionTypeModel returnExceptionTypeModel;
	private  Gson gson; 
	
	//注册 
    public class SQLDateSerializer implements JsonSerializer<java.sql.Date>  
    {  
      @Override  
      public JsonElement serialize(Date src, Type typeOfSrc, JsonSerializationContext context)  
      {  
        return new JsonPrimitive(src.toString());  
      }  
    }  
		
	public ExceptionTypeListAdapter(Context mContext, ReturnExceptionTypeModel returnExceptionTypeModel)
	{
		this.mContext = mContext;
		this.returnExceptionTypeModel=returnExceptionTypeModel;
		// The registered adapter covers java.sql.Date only; setDateFormat(DateFormat.LONG) governs
		// other Date values this Gson writes.
		gson = new GsonBuilder().registerTypeAdapter(java.sql.Date.class, new SQLDateSerializer())
			    .setDateFormat(DateFormat.LONG)
			    .create();
	}	
	//当数据有变化时
	public void updateListView(ReturnExceptionTypeModel returnExceptionTypeModel)
	{
		this.returnExceptionTypeModel = returnExceptionTypeModel;
		notifyDataSetChanged();
	}	
	
	
	@Override
	public int getCount() {
		// Items must be non-null; a null list throws here and in getItem.
		return returnExceptionTypeModel.Items.size();
	}

	@Override
	public Object getItem(int position) {
		return returnExceptionTypeModel.Items.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent){
		final ItemView itemView;
		if(convertView==null){
			itemView=new ItemView();
			convertView=LayoutInflater.from(mContext).inflate(R.layout.exceptiontypelist_item_view, null);
			itemView.ExteptionTypeName=(MyTextViw)convertView.findViewById(R.id.ExteptionTypeName);
			itemView.ExteptionType_CheckBox=(CheckBox)convertView.findViewById(R.id.ExteptionType_CheckBox);
			convertView.setTag(itemView);
		}else{
			itemView=(ItemView)convertView.getTag();
		}
		
		// The listener is replaced before setChecked below, so the checkbox change on a recycled
		// row writes into this row's item. In the other order, the old listener would copy this
		// row's value into the previous row's IsCheck.
		itemView.ExteptionType_CheckBox.setOnCheckedChangeListener(new  CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

				// Captures the bound position, so the check state is stored on the item shown when
				// the box is toggled.
				returnExceptionTypeModel.Items.get(position).IsCheck=isChecked;
			}
		});
		itemView.ExteptionTypeName.setText(returnExceptionTypeModel.Items.get(position).Name);
		// Restores the stored state on every bind, since a recycled checkbox otherwise keeps the
		// state of the row it showed before.
		itemView.ExteptionType_CheckBox.setChecked(returnExceptionTypeModel.Items.get(position).IsCheck);		
		return convertView;
	}
	 final static class ItemView{
		 MyTextViw ExteptionTypeName;
		 CheckBox ExteptionType_CheckBox;
	}
	
}

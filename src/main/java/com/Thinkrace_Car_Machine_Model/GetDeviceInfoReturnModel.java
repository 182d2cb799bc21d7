/*
 * Reply to GetDeviceInfo: State and Message plus one Item holding the device's details. Item has
 * no default, so it stays null when the reply omits it.
 */
package com.Thinkrace_Car_Machine_Model;

/**
 * 设备资料应答
 */
public class GetDeviceInfoReturnModel {
	public int State;
	public String Message;
	public Item Item;

	public static class Item {
		public String Name;
		public String CarNum;
		/** 联系人 */
		public String CarUsername;
		/** 联系电话 */
		public String CellPhone;
		/** 设备卡号 */
		public String PhoneNum;
		/** IMEI */
		public String Sn;
		public String ModelName;
		public String CreateTime;
		public String ExpireTime;
	}
}

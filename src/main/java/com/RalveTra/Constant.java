package com.RalveTra;

/**
 * 常量
 */
public class Constant {

	/** 请求成功 */
	public static final Integer State_0 = 0;
	/** 请求成功，但范围内没有数据 */
	public static final Integer State_100 = 100;

	/** 地图类型，随请求发给服务器 */
	public static final String MapType = "Baidu";

	/** 设备类型（版本区分），"OBD" 版本显示行程入口 */
	public static String DeviceType = "Normal";
}

package com.Thinkrace_Car_Machine_Model;

/**
 * 电子围栏 (作为 intent extra 传递)
 */
public class GeoFenceModel implements java.io.Serializable {
	public int GeofenceId;
	public int DeviceId;
	public String FenceName;
	public double Latitude;
	public double Longitude;
	/** 半径, 米 */
	public int Radius;
}

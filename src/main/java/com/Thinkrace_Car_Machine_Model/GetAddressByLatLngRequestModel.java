/*
 * Body of a GetAddressByLatLng request, with coordinates sent as strings.
 */
package com.Thinkrace_Car_Machine_Model;

/**
 * 按坐标查地址的请求
 */
public class GetAddressByLatLngRequestModel {
	public String Lat;
	public String Lng;
	public String Token;
	public String Language;
}

/*
 * Reply to GeofenceList. Items starts empty, so it stays non-null when the key is absent.
 */
package com.Thinkrace_Car_Machine_Model;

import java.util.ArrayList;
import java.util.List;

/**
 * 电子围栏列表应答
 */
public class GeofenceListReturnModel {
	public int State;
	public String Message;
	public List<GeoFenceModel> Items = new ArrayList<GeoFenceModel>();
}

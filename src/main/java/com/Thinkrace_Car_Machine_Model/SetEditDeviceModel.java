/*
 * Body of an EditDevice request. Every field except DeviceId is a string and is sent as set.
 */
package com.Thinkrace_Car_Machine_Model;

/**
 * 修改设备资料请求
 */
public class SetEditDeviceModel {
	public int DeviceId;
	public String DeviceName;
	public String CarNum;
	public String Contact;
	public String ContactPhone;
	/** 头像, Base64 */
	public String Avatar;
	public String PhoneNum;
	public String Token;
}

/*
 * Holds the answer to an address-to-coordinates lookup: a success flag, a message, and latitude
 * and longitude. The coordinates are kept as strings, so nothing here checks their number format
 * or range, and callers parse them if they need numbers.
 */
package com.wbtech.cobub.model;

/**
 * Coordinates found by the location service for an address. flag and msg stay null until an
 * answer was parsed.
 */
public class Cord {

	private Boolean flag;
	private String msg;
	private String latitude;
	private String longitude;

	public Boolean getFlag() {
		return flag;
	}

	public void setFlag(Boolean flag) {
		this.flag = flag;
	}

	public String getMsg() {
		return msg;
	}

	public void setMsg(String msg) {
		this.msg = msg;
	}

	public String getLatitude() {
		return latitude;
	}

	public void setLatitude(String latitude) {
		this.latitude = latitude;
	}

	public String getLongitude() {
		return longitude;
	}

	public void setLongitude(String longitude) {
		this.longitude = longitude;
	}
}

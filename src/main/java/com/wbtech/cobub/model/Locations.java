/*
 * Holds one address lookup answer as plain strings: the success flag and message, the coordinates,
 * and the address split into country, region, county, city, street, street number and postal code.
 * Every field starts null and is set one at a time through its setter. A partly filled object is
 * therefore possible when an answer lacks some parts. Nothing here validates or normalises the
 * values, and the cell lookup test reads flag and street back through the getters.
 */
package com.wbtech.cobub.model;

/**
 * An address found by the location service. flag and msg stay null until an answer was
 * parsed; flag is false when the service found no place.
 */
public class Locations {

	/**
	 * Boxed, so an unboxing read such as assertTrue(place.getFlag()) throws NullPointerException
	 * while it is still null.
	 */
	private Boolean flag;
	private String msg;
	private String latitude;
	private String longitude;
	private String country;
	private String country_code;
	private String region;
	private String county;
	private String city;
	private String street;
	private String streetNumber;
	private String postalcode;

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

	public String getCountry() {
		return country;
	}

	public void setCountry(String country) {
		this.country = country;
	}

	public void setCountry_code(String country_code) {
		this.country_code = country_code;
	}

	public String getRegion() {
		return region;
	}

	public void setRegion(String region) {
		this.region = region;
	}

	public String getCounty() {
		return county;
	}

	public void setCounty(String county) {
		this.county = county;
	}

	public String getCity() {
		return city;
	}

	public void setCity(String city) {
		this.city = city;
	}

	public String getStreet() {
		return street;
	}

	public void setStreet(String street) {
		this.street = street;
	}

	public String getStreetNumber() {
		return streetNumber;
	}

	public void setStreetNumber(String streetNumber) {
		this.streetNumber = streetNumber;
	}

	public String getPostalcode() {
		return postalcode;
	}

	public void setPostalcode(String postalcode) {
		this.postalcode = postalcode;
	}
}

/*
 * Holds, as text fields, the country that the server matched to the caller, filled one field at a
 * time through setters. Only the country code has a getter in this class.
 */
package com.quavodor.ncert.modules.user.model.data;

import com.quavodor.ncert.application.model.data.AppData;

/**
 * The caller's country as the server finds it from the request's IP address.
 */
public class CountryData extends AppData {

	/**
	 * Ids and the active flag are kept as strings too, so no number parsing happens here.
	 */
	private String ipAddress;
	private String countryId;
	private String countryName;
	private String countryCode;
	private String isActive;
	private String geoIpId;

	public void setIpAddress(String ipAddress) {
		this.ipAddress = ipAddress;
	}

	public void setCountryId(String countryId) {
		this.countryId = countryId;
	}

	public void setCountryName(String countryName) {
		this.countryName = countryName;
	}

	public String getCountryCode() {
		return countryCode;
	}

	public void setCountryCode(String countryCode) {
		this.countryCode = countryCode;
	}

	public void setIsActive(String isActive) {
		this.isActive = isActive;
	}

	public void setGeoIpId(String geoIpId) {
		this.geoIpId = geoIpId;
	}

}

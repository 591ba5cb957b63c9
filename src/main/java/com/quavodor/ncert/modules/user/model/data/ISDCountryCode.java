package com.quavodor.ncert.modules.user.model.data;

import java.io.Serializable;

/**
 * One entry of the country dialling-code list (assets/IsdCodeJsonArray.txt): name, dial code such
 * as "+91", and two-letter code such as "IN". Passed back from the country picker as an extra.
 */
public class ISDCountryCode implements Serializable {

	private String countryName;
	private String countryDialCode;
	private String countryCode;

	public ISDCountryCode() {
	}

	public ISDCountryCode(String countryName, String countryDialCode, String countryCode) {
		this.countryName = countryName;
		this.countryDialCode = countryDialCode;
		this.countryCode = countryCode;
	}

	public String getCountryName() {
		return countryName;
	}

	public void setCountryName(String countryName) {
		this.countryName = countryName;
	}

	public String getCountryDialCode() {
		return countryDialCode;
	}

	public void setCountryDialCode(String countryDialCode) {
		this.countryDialCode = countryDialCode;
	}

	public String getCountryCode() {
		return countryCode;
	}

	public void setCountryCode(String countryCode) {
		this.countryCode = countryCode;
	}

}

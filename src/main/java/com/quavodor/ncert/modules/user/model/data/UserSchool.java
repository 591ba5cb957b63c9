package com.quavodor.ncert.modules.user.model.data;

/**
 * A school from the school search, filled by Gson: the JSON keys are the field names (id, name,
 * address, image, usersCount, latitude, longitude, distance). Schools sort nearest first by
 * distance. selected is screen state only, so Gson skips it.
 */
public class UserSchool implements Comparable<UserSchool> {

	private String id;
	private String name;
	private String address;
	private String image;
	private Integer usersCount;
	private String latitude;
	private String longitude;
	private double distance;
	private transient boolean selected;

	public String getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public String getImage() {
		return image;
	}

	public Integer getUsersCount() {
		return usersCount;
	}

	public String getLatitude() {
		return latitude;
	}

	public String getLongitude() {
		return longitude;
	}

	public boolean isSelected() {
		return selected;
	}

	public void setSelected(boolean selected) {
		this.selected = selected;
	}

	@Override
	public int compareTo(UserSchool another) {
		return Double.compare(distance, another.distance);
	}

}

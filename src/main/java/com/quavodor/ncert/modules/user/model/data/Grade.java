package com.quavodor.ncert.modules.user.model.data;

import com.quavodor.ncert.application.model.data.AppData;

/**
 * A class (grade) the user can pick. The grades-list parser also returns one as the carrier whose
 * getData() is the list of grades. id is boxed, so it is null until set.
 */
public class Grade extends AppData {

	private Integer id;
	private String name;

	public Integer getId() {
		return id;
	}

	public void setId(Integer id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

}

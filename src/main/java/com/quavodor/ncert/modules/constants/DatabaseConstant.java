/*
 * Declares one public string constant, under a user-table section header, for other classes to
 * reference.
 */
package com.quavodor.ncert.modules.constants;

public class DatabaseConstant {

	/*-------------------------------------------------(user table)------------------------------------------------------------------*/

	public static final String DATABASE_CREATE_USER_TABLE = "";
}

/*
 * Stand-in for the Facebook SDK 3.x graph user, which can't be had here: the /me graph object.
 */
package com.facebook.model;

public interface GraphUser extends GraphObject {
}

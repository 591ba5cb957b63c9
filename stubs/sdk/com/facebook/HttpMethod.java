/*
 * Stand-in for the Facebook SDK 3.x Graph request methods, which can't be had here.
 */
package com.facebook;

public enum HttpMethod {
    GET
}

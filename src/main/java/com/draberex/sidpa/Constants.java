/*
 * Holds the server root that every OkHttpHandler request is posted to.
 */
package com.draberex.sidpa;

public class Constants {
	public static final String BASE_URL = "https://reports.example/";
}

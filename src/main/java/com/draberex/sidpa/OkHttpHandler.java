/*
 * Builds one POST for the report server. The three constructor values become the form fields
 * idlisensi, noreg and periode, and execute puts act in the query string. It returns a Call that
 * has not started, so the caller starts it.
 */
package com.draberex.sidpa;

import android.util.Log;

import com.squareup.okhttp.Call;
import com.squareup.okhttp.FormEncodingBuilder;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.RequestBody;

public class OkHttpHandler {

	OkHttpClient client = new OkHttpClient();
	String username;
	String password;
	String periode;

	public OkHttpHandler(String username, String password, String periode) {
		this.username = username;
		this.password = password;
		this.periode = periode;
	}

	protected Call execute(String act) {
		Log.v("PARAMETER: ", act);

		RequestBody formBody = new FormEncodingBuilder()
				.add("idlisensi", username)
				.add("noreg", password)
				.add("periode", periode)
				.build();
		Request request = new Request.Builder()
				.url(Constants.BASE_URL + "?act=" + act)
				.post(formBody)
				.build();
		return client.newCall(request);
	}

}

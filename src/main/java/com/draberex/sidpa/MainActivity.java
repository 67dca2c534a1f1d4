/*
 * Shows either a login panel or a report panel, chosen by whether idlisensi and noreg are stored
 * in MyPref. The buttons call retrieve with an act of login, get or logout. retrieve posts through
 * OkHttpHandler, parses the JSON reply, saves or clears the stored pair, swaps panels with cilukba
 * and loads returned HTML into the WebView. The two images call iklan, which shows HTML taken from
 * a JSON key named after its argument. Each request opens a progress dialog that every outcome
 * dismisses. Network callbacks run off the main thread, so view changes are posted back through
 * runOnUiThread or wvReport.post.
 */
package com.draberex.sidpa;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.crashlytics.android.Crashlytics;
import com.squareup.okhttp.Call;
import com.squareup.okhttp.Callback;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import io.fabric.sdk.android.Fabric;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends Activity {

	EditText txtIdlisensi, txtNoreg, txtBulan, txtTahun;
	/**
	 * noreg and idlisensi only hold the pair read in onCreate; the click handlers read MyPref
	 * again into locals.
	 */
	String sukses, noreg, idlisensi;
	LinearLayout lytLogin, lytReport;
	MyPref myPref;
	UiHelper uiHelper;

	WebView wvReport;
	Button btnLogin, btnPeriode, btnBack;
	/**
	 * Overwritten by every retrieve reply and read later inside a posted Runnable, so that
	 * Runnable sees whatever value is current when it runs.
	 */
	String infopes = null;
	/**
	 * Kept in a field so the Runnable posted to the WebView can read the HTML after the callback
	 * returns.
	 */
	String dataIklan = null;
	private ImageView draberex = null, alharom=null;
	// Shows the first layout and hides the second one.
	protected void cilukba(LinearLayout tampil, LinearLayout sembunyi) {
		tampil.setVisibility(View.VISIBLE);
		sembunyi.setVisibility(View.INVISIBLE);
	}

	/**
	 * Posts empty idlisensi, noreg and periode with act set to iklan, and expects a JSON object
	 * holding a key equal to iklan; for example, iklan("alharom") displays the string stored under
	 * "alharom". A missing key or an unparseable body is routed to onFailure, which blanks the
	 * WebView, dismisses the dialog and shows a toast.
	 */
	protected void iklan(final String iklan) {
		uiHelper.showProgress("Sedang Memuat");
		OkHttpHandler okHttpHandler = new OkHttpHandler("", "", "");
		Call call = okHttpHandler.execute(iklan);
		call.enqueue(new Callback() {
			@Override
			public void onFailure(Request request, IOException e) {
				e.printStackTrace();

				MainActivity.this.runOnUiThread(new Runnable() {
					public void run() {
						wvReport.loadUrl("about:blank");
						uiHelper.dismissProgress();
						uiHelper.toaster("Gagal ambil data");
					}
				});
			}

			@Override
			public void onResponse(Response response) throws IOException {
				// The body can only be read once, so it is kept and reused as the IOException
				// message when the key is absent.
				final String respon = response.body().string();
				try {
					JSONObject mJson = new JSONObject(respon);
					Log.v("JSON", mJson.toString());
					if (mJson.has(iklan)) {
						dataIklan = mJson.getString(iklan);
						wvReport.post(new Runnable() {
							@Override
							public void run() {
								wvReport.loadData(dataIklan, "text/html", "UTF-8");
							}
						});
						uiHelper.dismissProgress();
					} else {
						onFailure(response.request(), new IOException(respon));
					}
				} catch (JSONException e) {
					e.printStackTrace();
					onFailure(response.request(), new IOException(e));
				}

			}
		});
	}

	/**
	 * Sends the credentials and periode with the given act, then branches on the reply: sukses "1"
	 * is success, and anything else only dismisses the dialog with a toast. On a successful login
	 * the pair is saved and the report panel shown; on a successful logout MyPref is cleared and
	 * the login panel shown. For any successful act, infopes is displayed if present; otherwise a
	 * toast asks for another periode.
	 */
	protected void retrieve(final String idlisensi, final String noreg, final String periode, final String act) {
		uiHelper.showProgress("Harap Menunggu");
		OkHttpHandler okHttpHandler = new OkHttpHandler(idlisensi, noreg, periode);
		Call call = okHttpHandler.execute(act);
		call.enqueue(new Callback() {
			@Override
			public void onFailure(Request request, IOException e) {
				e.printStackTrace();

				MainActivity.this.runOnUiThread(new Runnable() {
					public void run() {
						wvReport.loadUrl("about:blank");
						uiHelper.dismissProgress();
						uiHelper.toaster("Gagal ambil data");
					}
				});
			}

			@Override
			public void onResponse(Response response) throws IOException {
				final String respon = response.body().string();
				try {
					JSONObject mJson = new JSONObject(respon);
					Log.v("JSON", mJson.toString());
					// getString throws JSONException when sukses is absent, and the catch below
					// turns that into onFailure.
					sukses = mJson.getString("sukses");
					infopes = mJson.has("infopes") ? mJson.getString("infopes") : null;
					if (sukses.equals("1")) {
						// act "get" matches neither branch, so it only updates the WebView below.
						if (act.equals("login")) {
							myPref.setValue("idlisensi", idlisensi);
							myPref.setValue("noreg", noreg);
							MainActivity.this.runOnUiThread(new Runnable() {
								public void run() {
									cilukba(lytReport, lytLogin);
								}
							});
						} else if (act.equals("logout")) {
							myPref.clear();
							MainActivity.this.runOnUiThread(new Runnable() {
								public void run() {
									uiHelper.dismissProgress();
									cilukba(lytLogin, lytReport);
								}
							});
						}
						if (infopes!=null) {
							wvReport.post(new Runnable() {
								@Override
								public void run() {
									// Appends sisipLogo's final row and closing table tag to
									// infopes, so idlisensi 42 adds an image at img/42.jpg.
									wvReport.loadData(infopes+sisipLogo(idlisensi), "text/html", "UTF-8");
								}
							});
							uiHelper.dismissProgress();
						} else {
							MainActivity.this.runOnUiThread(new Runnable() {
								public void run() {
									uiHelper.dismissProgress();
									uiHelper.toaster("Data tidak tersedia. Silakan pilih periode lain");
								}
							});
						}

					} else {
						MainActivity.this.runOnUiThread(new Runnable() {
							public void run() {
								uiHelper.dismissProgress();
								uiHelper.toaster("Data Tidak Tersedia");
							}
						});
					}
				} catch (JSONException e) {
					e.printStackTrace();
					onFailure(response.request(), new IOException(e));
				}

			}
		});
	}

	/**
	 * Shows a toast and returns false when either value is empty; both must be non-null because
	 * isEmpty is called on them.
	 */
	protected boolean verifikasi(String idlisensi, String noreg) {
		boolean out = true;
		if (idlisensi.isEmpty() || noreg.isEmpty()) {
			uiHelper.toaster("Password Tidak Boleh Kosong");
			out = false;
		}
		return out;
	}

	// Closing rows of the report table, with the license logo.
	protected String sisipLogo(String idlisensi) {
		// The image name is idlisensi used verbatim, with .jpg appended.
		return "<tr><td colspan='3' align='center'><img src='https://reports.example/img/" + idlisensi + ".jpg'></td></tr></table>";
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Fabric.with(this, new Crashlytics());
		setContentView(R.layout.activity_main);

		txtIdlisensi = findViewById(R.id.text_idlisensi);
		txtNoreg = findViewById(R.id.text_noreg);
		txtBulan = findViewById(R.id.text_bulan);
		txtTahun = findViewById(R.id.text_tahun);

		lytLogin = findViewById(R.id.layout_login);
		lytReport = findViewById(R.id.layout_report);

		btnLogin = findViewById(R.id.btn_login);
		btnBack = findViewById(R.id.btn_back);
		btnPeriode = findViewById(R.id.btn_periode);

		wvReport = findViewById(R.id.webview_report);

		uiHelper = new UiHelper(this);
		myPref = MyPref.getInstance(this);

		draberex = findViewById(R.id.imgit);
		alharom = findViewById(R.id.imgah);

		idlisensi = myPref.getValue("idlisensi");
		noreg = myPref.getValue("noreg");

		// An empty value in either field selects the login panel; otherwise the report panel opens
		// without any request to the server.
		if (idlisensi.isEmpty() || noreg.isEmpty()) {
			cilukba(lytLogin, lytReport);
		} else {
			cilukba(lytReport, lytLogin);
		}
		// CLICK LISTENER
		btnLogin.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Blanks the previous report before the new request starts.
				wvReport.loadUrl("about:blank");
				String idlisensi = txtIdlisensi.getText().toString();
				String noreg = txtNoreg.getText().toString();
				if (verifikasi(idlisensi, noreg)) {
					// Login sends periode "0". The pair is written to MyPref only after the server
					// answers sukses "1".
					retrieve(idlisensi, noreg, "0", "login");
				}
			}
		});

		btnPeriode.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				wvReport.loadUrl("about:blank");
				String idlisensi = myPref.getValue("idlisensi");
				String noreg = myPref.getValue("noreg");
				String bulan = txtBulan.getText().toString();
				String tahun = txtTahun.getText().toString();
				// Month and year are joined with no separator, so the server receives the two
				// fields back to back.
				String periode = bulan + tahun;
				// Checks the stored pair, so after logout clears it the request is blocked with a
				// toast.
				if (verifikasi(idlisensi, noreg)) {
					retrieve(idlisensi, noreg, periode, "get");
				}
			}
		});

		btnBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String idlisensi = myPref.getValue("idlisensi");
				String noreg = myPref.getValue("noreg");
				String periode = "0";
				// Logout skips verifikasi, and the preference is cleared only when the server
				// answers sukses "1".
				retrieve(idlisensi, noreg, periode, "logout");
			}
		});
		draberex.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				wvReport.loadUrl("about:blank");
				// Each image requests the iklan entry keyed by its own name.
				iklan("draberex");
			}
		});
		alharom.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				wvReport.loadUrl("about:blank");
				iklan("alharom");
			}
		});
	}
}

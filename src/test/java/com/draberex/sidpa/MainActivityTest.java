/*
 * Drives MainActivity under Robolectric against a local HTTPS ReportServer on port 443, seeding
 * the stored license pair before each activity starts. Helpers type into fields, tap buttons and
 * wait for the progress dialog to close, then read visibility, the WebView's loaded HTML, toasts
 * and stored preferences. The server is shared across tests through a static field; the last test
 * stops it and clears the field so a later test's setup starts a new one.
 */
package com.draberex.sidpa;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;

import com.squareup.okhttp.ConnectionPool;
import com.sun.net.httpserver.HttpServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import reports.ReportServer;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

	static HttpServer server;
	MainActivity activity;

	@Before
	public void startServer() throws Exception {
		if (server == null) {
			server = ReportServer.start(443);
		}
	}

	MainActivity start(String idlisensi, String noreg) {
		MyPref.getInstance(RuntimeEnvironment.getApplication()).setValue("idlisensi", idlisensi);
		MyPref.getInstance(RuntimeEnvironment.getApplication()).setValue("noreg", noreg);
		// The pair is stored before the activity is built, so the activity sees it from creation
		// on; setup runs it through create and resume.
		activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		return activity;
	}

	void type(int id, String text) {
		((EditText) activity.findViewById(id)).setText(text);
	}

	// Taps a view, then waits for the server's answer to reach the screen.
	void tap(int id) throws InterruptedException {
		activity.findViewById(id).performClick();
		// Waits at most 400 × 25 ms = 10 seconds; idling the main looper each round lets callbacks
		// posted to the main thread run and close the dialog.
		for (int i = 0; i < 400 && ShadowDialog.getLatestDialog().isShowing(); i++) {
			Thread.sleep(25);
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	boolean shown(int id) {
		return activity.findViewById(id).getVisibility() == View.VISIBLE;
	}

	String page() {
		// Reads the HTML most recently passed to the WebView's loadData.
		return shadowOf((WebView) activity.findViewById(R.id.webview_report)).getLastLoadData().data;
	}

	String stored(String key) {
		return MyPref.getInstance(activity).getValue(key);
	}

	@Test
	public void startShowsLoginUntilAHolderIsStored() {
		start("", "");
		assertTrue(shown(R.id.layout_login));
		assertTrue(!shown(R.id.layout_report));
		// Starting again with a stored pair builds a fresh activity that must open on the report.
		start("L001", "R2026");
		assertTrue(shown(R.id.layout_report));
		assertTrue(!shown(R.id.layout_login));
	}

	@Test
	public void loginWithARightPairStoresItAndShowsTheHoldersInfo() throws Exception {
		start("", "");
		type(R.id.text_idlisensi, "L001");
		type(R.id.text_noreg, "R2026");
		tap(R.id.btn_login);
		assertEquals("L001", stored("idlisensi"));
		assertEquals("R2026", stored("noreg"));
		assertTrue(shown(R.id.layout_report));
		assertTrue(page().contains("Siti Aminah"));
		assertTrue(page().endsWith("img/L001.jpg'></td></tr></table>"));
	}

	@Test
	public void loginIsRefusedForAWrongPairAndNotSentWhenEmpty() throws Exception {
		start("", "");
		// Clicked directly, not through tap: with empty fields no dialog opens, as the assertNull
		// below checks.
		activity.findViewById(R.id.btn_login).performClick();
		assertEquals("Password Tidak Boleh Kosong", ShadowToast.getTextOfLatestToast());
		assertNull(ShadowDialog.getLatestDialog());
		type(R.id.text_idlisensi, "L001");
		type(R.id.text_noreg, "R7788");
		tap(R.id.btn_login);
		assertEquals("Data Tidak Tersedia", ShadowToast.getTextOfLatestToast());
		assertTrue(shown(R.id.layout_login));
		assertEquals("", stored("idlisensi"));
	}

	@Test
	public void periodShowsItsReportOrSaysThereIsNone() throws Exception {
		start("L001", "R2026");
		type(R.id.text_bulan, "12");
		type(R.id.text_tahun, "2026");
		tap(R.id.btn_periode);
		assertTrue(page().contains("Laporan Desember 2026"));
		type(R.id.text_bulan, "11");
		tap(R.id.btn_periode);
		assertEquals("Data tidak tersedia. Silakan pilih periode lain", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void logoutClearsTheHolderAndShowsLogin() throws Exception {
		start("L001", "R2026");
		tap(R.id.btn_back);
		assertEquals("", stored("idlisensi"));
		assertEquals("", stored("noreg"));
		assertTrue(shown(R.id.layout_login));
	}

	@Test
	public void logosShowTheirNotes() throws Exception {
		start("", "");
		tap(R.id.imgit);
		assertTrue(page().contains("Draberex"));
		tap(R.id.imgah);
		assertTrue(page().contains("Mitra layanan \"umroh\""));
	}

	@Test
	public void unreachableServerSaysSo() throws Exception {
		// Stops the shared server and clears the field so later setups start a new one; evicting
		// pooled connections keeps the client from reusing one to the stopped server.
		server.stop(0);
		server = null;
		ConnectionPool.getDefault().evictAll();
		start("", "");
		type(R.id.text_idlisensi, "L001");
		type(R.id.text_noreg, "R2026");
		tap(R.id.btn_login);
		assertEquals("Gagal ambil data", ShadowToast.getTextOfLatestToast());
	}
}

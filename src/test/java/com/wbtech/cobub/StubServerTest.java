/*
 * Base class that gives every test a fresh stub server on a free loopback port. It undoes each
 * global change afterwards: the service prefix is saved and restored, the proxy properties are
 * cleared and the AsyncTask executor is reset, so tests do not leak into each other.
 */
package com.wbtech.cobub;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;

import com.sun.net.httpserver.HttpServer;
import com.wbtech.cobub.model.Constants;

import org.junit.After;
import org.junit.Before;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/**
 * Starts the stand-in server of stubs/lbs, points Constants.serviceURLPrefix and the HTTP proxy
 * (the map's URL) at it, and runs each AsyncTask's background work inline on the click.
 */
public abstract class StubServerTest {

	protected HttpServer server;
	private String servicePrefix;

	@Before
	public void startStub() throws Exception {
		// LbsStub is loaded by name through reflection because it sits in the default package,
		// which a named package cannot import.
		server = (HttpServer) Class.forName("LbsStub").getMethod("start", int.class).invoke(null, 0);
		String port = String.valueOf(server.getAddress().getPort());
		servicePrefix = Constants.serviceURLPrefix;
		Constants.serviceURLPrefix = "http://localhost:" + port + "/lbs/index.php?lbservice/";
		System.setProperty("http.proxyHost", "localhost");
		System.setProperty("http.proxyPort", port);
		// Background work now runs on the calling thread, so a click's lookup has finished when
		// performClick returns.
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
	}

	@After
	public void stopStub() {
		server.stop(0);
		Constants.serviceURLPrefix = servicePrefix;
		System.clearProperty("http.proxyHost");
		System.clearProperty("http.proxyPort");
		ShadowPausedAsyncTask.reset();
	}

	/** Clicks the view and runs what the click posted to the main thread. */
	static void click(View view) {
		view.performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}
}

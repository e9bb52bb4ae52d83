/*
 * Checks how the screens refuse input and how they fail, against the stub server that
 * StubServerTest starts for each test. Empty input is caught on the screen itself, so
 * assertRefused expects a toast with no alert and no started map. Bad input or a far-off fix
 * reaches the server, and its msg is shown in an alert. A stopped server gives the screen's own
 * retry dialog, or a toast on the map screen.
 */
package com.wbtech.cobub;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** The checks the screens make before and after a lookup, and what they show when one fails. */
@RunWith(RobolectricTestRunner.class)
public class ErrorPathsTest extends StubServerTest {

	/** Search and map with nothing to look up: a toast each, no request and no map. */
	static void assertRefused(Activity activity, String searchToast) {
		click(activity.findViewById(R.id.btnSearch));
		assertEquals(searchToast, ShadowToast.getTextOfLatestToast());
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
		click(activity.findViewById(R.id.btnViewMap));
		assertEquals("当前无GPS数据", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(activity).getNextStartedActivity());
	}

	@Test
	public void gpsWithoutFix() {
		assertRefused(Robolectric.buildActivity(GPSActivity.class).setup().get(), "GPS信息不能为空");
	}

	@Test
	public void ipWithoutInput() {
		assertRefused(Robolectric.buildActivity(IPActivity.class).setup().get(), "IP地址不能为空");
	}

	@Test
	public void wifiWithoutAccessPoint() {
		assertRefused(Robolectric.buildActivity(WIFIActivity.class).setup().get(), "WIFI信息不能为空");
	}

	@Test
	public void refusedLookupShowsTheServersMessage() {
		IPActivity activity = Robolectric.buildActivity(IPActivity.class).setup().get();
		((EditText) activity.findViewById(R.id.ip)).setText("not an ip");
		click(activity.findViewById(R.id.btnSearch));
		// The stub's IPv4 check rejects the text before any place is searched, and its msg reaches
		// the dialog word for word.
		assertEquals("not an IPv4 address: not an ip",
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		// A refused answer carries only flag and msg, so the latitude field keeps its empty text.
		assertEquals("", ScreensTest.text(activity, R.id.textLatitudeValue));
	}

	@Test
	public void fixFarFromAnyPlaceIsRefused() {
		// No listed place lies within the stub's 5 km of latitude 0, longitude 0.
		GPSActivity activity = ScreensTest.gpsWithFix(0, 0);
		click(activity.findViewById(R.id.btnSearch));
		assertEquals("no place known within 5.0 km",
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
	}

	@Test
	public void noServerAsksToRetry() {
		GPSActivity activity = ScreensTest.gpsWithFix(39.9836, 116.3165);
		// The server is stopped after the fix arrives, so the click passes the empty-input check
		// and fails only on the connection.
		server.stop(0);
		click(activity.findViewById(R.id.btnSearch));
		assertEquals("查询失败,当前网络较慢或无连接，请稍后重试....",
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
	}

	@Test
	public void failedMapDownloadIsToasted() {
		// The server is stopped before setup, so the map download through the proxy fails while
		// the screen is being created.
		server.stop(0);
		Intent intent = new Intent().putExtra("latitude", "39.9836").putExtra("longitude", "116.3165");
		Robolectric.buildActivity(MapsActivity.class, intent).setup();
		assertEquals("加载地图失败", ShadowToast.getTextOfLatestToast());
	}
}

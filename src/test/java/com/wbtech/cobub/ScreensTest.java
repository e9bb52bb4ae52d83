/*
 * Drives each screen through Robolectric as a user would and checks what it shows, with every
 * lookup answered by the stub server that StubServerTest starts before each test. Location and
 * Wi-Fi input come from the shadow LocationManager and WifiManager, set before or just after the
 * activity is built. Clicks go through StubServerTest.click, so a lookup's AsyncTask runs and
 * posts its result before the asserts. The last two tests call LocationService directly, with no
 * screen.
 */
package com.wbtech.cobub;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.location.Location;
import android.location.LocationManager;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.view.KeyEvent;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.wbtech.cobub.model.Cord;
import com.wbtech.cobub.model.Locations;
import com.wbtech.cobub.service.LocationService;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

/** One test for each thing a screen does, each screen started as the manifest starts it. */
@RunWith(RobolectricTestRunner.class)
public class ScreensTest extends StubServerTest {

	/** The GPS screen with a GPS fix at the given place. */
	static GPSActivity gpsWithFix(double latitude, double longitude) {
		LocationManager manager = (LocationManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.LOCATION_SERVICE);
		// The provider is enabled before setup, since the simulated fix below only reaches
		// listeners registered for that provider.
		shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		GPSActivity activity = Robolectric.buildActivity(GPSActivity.class).setup().get();
		Location fix = new Location(LocationManager.GPS_PROVIDER);
		fix.setLatitude(latitude);
		fix.setLongitude(longitude);
		fix.setTime(System.currentTimeMillis());
		shadowOf(manager).simulateLocation(fix);
		// Idling the main looper lets any update posted there reach the screen before it is
		// returned.
		shadowOf(Looper.getMainLooper()).idle();
		return activity;
	}

	static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	@Test
	public void gpsFixIsShown() {
		GPSActivity activity = gpsWithFix(39.9836, 116.3165);
		assertEquals("经度:116.3165\n纬度:39.9836", text(activity, R.id.textCellInfo));
	}

	@Test
	public void gpsListenersStopWithTheScreenAndComeBack() {
		LocationManager manager = (LocationManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.LOCATION_SERVICE);
		shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		shadowOf(manager).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
		ActivityController<GPSActivity> screen = Robolectric.buildActivity(GPSActivity.class).setup();
		screen.pause().stop();
		// Pausing and stopping must remove the listeners of every provider, not just GPS.
		assertTrue(shadowOf(manager).getLocationUpdateListeners().isEmpty());
		screen.restart().start().resume();
		// Exactly one network listener after coming back, so a resume that registered again
		// without the stop having removed the old one would fail here.
		assertEquals(1, shadowOf(manager).getLocationUpdateListeners(LocationManager.NETWORK_PROVIDER).size());
	}

	@Test
	public void gpsSearchFillsTheAddress() {
		// The fix is about 0.5 km from the place at 39.9836, 116.3165, inside the stub's 5 km
		// reach. The answer therefore shows that place's latitude rather than the fix's 39.98.
		GPSActivity activity = gpsWithFix(39.98, 116.32);
		click(activity.findViewById(R.id.btnSearch));
		assertEquals("39.9836", text(activity, R.id.textLatitudeValue));
		assertEquals("海淀区", text(activity, R.id.textCountyValue));
		assertEquals("中关村大街", text(activity, R.id.textStreetValue));
		assertEquals("27", text(activity, R.id.textStreetNumberValue));
	}

	@Test
	public void ipLookupFillsTheAddress() {
		IPActivity activity = Robolectric.buildActivity(IPActivity.class).setup().get();
		((EditText) activity.findViewById(R.id.ip)).setText("198.51.100.7");
		click(activity.findViewById(R.id.btnSearch));
		assertEquals("上海市", text(activity, R.id.textCitryValue));
		assertEquals("浦东新区", text(activity, R.id.textCountyValue));
		assertEquals("200120", text(activity, R.id.textPostalCodeValue));
	}

	@Test
	public void wifiShowsAndLooksUpTheStrongestAccessPoint() {
		ScanResult weak = new ScanResult();
		weak.SSID = "weak";
		weak.BSSID = "02:1a:11:00:00:01";
		weak.level = -80;
		ScanResult strong = new ScanResult();
		strong.SSID = "strong";
		// This BSSID is written in capitals, and the stub compares MAC addresses ignoring case, so
		// the lookup still matches.
		strong.BSSID = "02:1A:11:00:00:03";
		strong.level = -40;
		WifiManager wifi = (WifiManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.WIFI_SERVICE);
		shadowOf(wifi).setScanResults(Arrays.asList(weak, strong));
		WIFIActivity activity = Robolectric.buildActivity(WIFIActivity.class).setup().get();
		// Only the level -40 access point is shown, so the screen picks the strongest scan result
		// and the weaker one listed first is ignored.
		assertEquals("MAC:02:1A:11:00:00:03\nSignal:-40 SSID:strong", text(activity, R.id.textCellInfo));
		click(activity.findViewById(R.id.btnSearch));
		assertEquals("南京市", text(activity, R.id.textCitryValue));
		assertEquals("中国", text(activity, R.id.textCountryValue));
		assertEquals("玄武区", text(activity, R.id.textCountyValue));
	}

	@Test
	public void mapShowsTheLookedUpPlace() {
		IPActivity ip = Robolectric.buildActivity(IPActivity.class).setup().get();
		((EditText) ip.findViewById(R.id.ip)).setText("192.0.2.1");
		click(ip.findViewById(R.id.btnSearch));
		// The map button uses the coordinates of the last lookup and passes them on as string
		// extras.
		click(ip.findViewById(R.id.btnViewMap));
		Intent intent = shadowOf(ip).getNextStartedActivity();
		assertEquals(MapsActivity.class.getName(), intent.getComponent().getClassName());
		assertEquals("39.9836", intent.getStringExtra("latitude"));

		// The caught intent is replayed to start the map screen, whose image is fetched from the
		// stub through the HTTP proxy.
		MapsActivity map = Robolectric.buildActivity(MapsActivity.class, intent).setup().get();
		BitmapDrawable image = (BitmapDrawable) ((ImageView) map.findViewById(R.id.ImageViewMap)).getDrawable();
		// The stub draws a PNG of exactly the requested size, so an equal width shows the map was
		// asked for at the display's width.
		assertEquals(map.getWindowManager().getDefaultDisplay().getWidth(), image.getBitmap().getWidth());
	}

	@Test
	public void backAsksBeforeClosingEachScreen() {
		for (Class<? extends Activity> screen : Arrays.asList(GPSActivity.class, IPActivity.class,
				WIFIActivity.class)) {
			Activity activity = Robolectric.buildActivity(screen).setup().get();
			AlertDialog dialog = pressBack(activity);
			Button cancel = dialog.getButton(AlertDialog.BUTTON_NEGATIVE);
			// Both buttons must be shown, and the screen's name in the message tells which screen
			// failed.
			assertTrue(screen.getSimpleName(), cancel.isShown()
					&& dialog.getButton(AlertDialog.BUTTON_POSITIVE).isShown());
			click(cancel);
			// Cancel leaves the screen running; only the positive button finishes it.
			assertFalse(activity.isFinishing());
			click(pressBack(activity).getButton(AlertDialog.BUTTON_POSITIVE));
			assertTrue(screen.getSimpleName(), activity.isFinishing());
		}
	}

	static AlertDialog pressBack(Activity activity) {
		KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
		// onKeyDown must report Back as handled, or the default handling would close the screen
		// without asking.
		assertTrue(activity.onKeyDown(KeyEvent.KEYCODE_BACK, back));
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	@Test
	public void cellLookupFindsThePlace() {
		// The stub matches mcc, mnc, lac and cellid exactly as strings, so these arguments must
		// equal one row's values character for character.
		Locations place = LocationService.GetAddressByCellID("00", "460", "6213", "20002", "zh-CN");
		assertTrue(place.getFlag());
		assertEquals("陆家嘴环路", place.getStreet());
	}

	@Test
	public void addressGivesItsCoordinates() {
		// The stub finds an address when the text is a non-empty substring of a row's address, so
		// part of a listed address is enough.
		Cord cord = LocationService.GetCordByAddress("中山路18号");
		assertTrue(cord.getFlag());
		assertEquals("32.0603", cord.getLatitude());
		assertEquals("118.7969", cord.getLongitude());
	}
}

/*
 * Shows the device's latest latitude and longitude from the platform location manager, lets the
 * user look up an address for them on a background task, or opens MapsActivity centred on them.
 * Listeners are registered by getBestProvider in onStart and removed in onStop and onDestroy.
 * Enabling or disabling a provider runs getBestProvider again. When both GPS and network are
 * enabled, a second listener takes network fixes until GPS reports AVAILABLE. latitudeString and
 * longitudeString are the shared state: onLocationChanged writes them, and the buttons and the
 * lookup task read them.
 */
package com.wbtech.cobub;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.location.LocationProvider;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.wbtech.cobub.model.Locations;
import com.wbtech.cobub.service.LocationService;

public class GPSActivity extends Activity {

	protected LocationManager mLocationManager;
	protected SampleLocationListener mLocationListener;
	protected static final String PROVIDER_NAME = "gps";
	protected SampleLocationListener mNetListener;

	public static final String GPS = "gps";
	public static final String NETWORK = "network";
	/**
	 * Set from the "satellites" extra on each status callback, falling back to 0 when the extra is
	 * absent.
	 */
	public int mNumSatellites = 0;

	/**
	 * True makes getBestProvider ask for updates with 0 ms and 0 m limits, so providers report as
	 * often as they can; false uses 2000 ms and 20 m.
	 */
	private boolean mGPSFastUpdate = true;
	/**
	 * Empty until the first fix. Both strings are assigned together in onLocationChanged, so an
	 * empty value means no fix has arrived yet.
	 */
	private String latitudeString = "";
	private String longitudeString = "";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.gps);

		initLocation();

		Button btnSearch = (Button) this.findViewById(R.id.btnSearch);
		btnSearch.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// The lookup is refused with a toast until a fix exists; checking latitude alone
				// is enough because both strings are filled together.
				if (latitudeString.equals("")) {
					Toast toast = Toast.makeText(getApplicationContext(),
							"GPS信息不能为空", Toast.LENGTH_SHORT);
					toast.show();
				} else {
					WSAsyncTask task = new WSAsyncTask();
					task.execute();
				}
			}
		});

		Button btnMap = (Button) this.findViewById(R.id.btnViewMap);
		btnMap.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (latitudeString.equals("") || longitudeString.equals("")) {
					Toast toast = Toast.makeText(getApplicationContext(),
							"当前无GPS数据", Toast.LENGTH_SHORT);
					toast.show();
				} else {
					// The extra keys "latitude" and "longitude" must match the ones MapsActivity
					// reads in onCreate.
					Intent intent = new Intent(GPSActivity.this,
							MapsActivity.class);
					intent.putExtra("latitude", latitudeString);
					intent.putExtra("longitude", longitudeString);
					startActivity(intent);
				}
			}
		});
	}

	/**
	 * Fetches the system location service on first use and caches it, so every caller works with
	 * the same manager.
	 */
	private LocationManager getLocationManager() {
		if (mLocationManager == null) {
			mLocationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
		}
		return mLocationManager;
	}

	/**
	 * Re-registers listeners against whichever providers are enabled right now: GPS first, plus
	 * network alongside it if that is also enabled, otherwise network alone.
	 */
	private void getBestProvider() {
		int minTime = 0;
		int minDistance = 0;
		if (mGPSFastUpdate == false) {
			minTime = 2000;
			minDistance = 20;
		}
		// Removing current registrations first stops repeated calls (from onStart and the provider
		// callbacks) from stacking duplicate listeners.
		getLocationManager().removeUpdates(mLocationListener);
		if (mNetListener != null) {
			getLocationManager().removeUpdates(mNetListener);
		}
		// Try GPS on device first.
		if (getLocationManager().isProviderEnabled(LocationManager.GPS_PROVIDER)) {
			getLocationManager().requestLocationUpdates(
					LocationManager.GPS_PROVIDER, minTime, minDistance,
					mLocationListener);
			try {
				if (getLocationManager().isProviderEnabled(
						LocationManager.NETWORK_PROVIDER)) {
					// A fresh listener is used for network so StatusChanged can later remove just
					// it and keep GPS running.
					mNetListener = new SampleLocationListener();
					getLocationManager().requestLocationUpdates(
							LocationManager.NETWORK_PROVIDER, minTime,
							minDistance, mNetListener);
				}
			} catch (Exception e) {
				// A failure while checking or registering the network provider is only logged; the
				// GPS registration made above stays active.
				Log.e("NETWROK", "isProviderEnabled(NETWORK) exception");
				e.printStackTrace();
			}
		} else if (getLocationManager().isProviderEnabled(
				LocationManager.NETWORK_PROVIDER)) {
			// With GPS disabled, the main listener itself takes network fixes and mNetListener is
			// not created.
			getLocationManager().requestLocationUpdates(
					LocationManager.NETWORK_PROVIDER, minTime, minDistance,
					mLocationListener);
		}
	}

	private void initLocation() {
		mLocationListener = new SampleLocationListener();
	}

	/**
	 * Forwards platform callbacks to the activity; provider enable or disable events rerun
	 * getBestProvider so registrations follow settings changes.
	 */
	private class SampleLocationListener implements LocationListener {
		public void onLocationChanged(Location loc) {
			if (loc != null) {
				GPSActivity.this.onLocationChanged(loc);
			} else {
				// A null location is routed to onLocationLost, which does nothing.
				GPSActivity.this.onLocationLost();
			}
		}

		public void onStatusChanged(String provider, int status, Bundle extras) {
			mNumSatellites = extras.getInt("satellites", 0);
			GPSActivity.this.StatusChanged(provider, status, extras);
		}

		public void onProviderEnabled(String provider) {
			Log.e("NETWORK", "onProviderEnabled");
			GPSActivity.this.getBestProvider();
		}

		public void onProviderDisabled(String provider) {
			Log.e("NETWORK", "onProviderDisabled");
			GPSActivity.this.getBestProvider();
		}
	}

	public void onLocationLost() {
	}

	public void onLocationChanged(Location loc) {
		// String.valueOf renders the double directly, e.g. 39.9 becomes "39.9"; these exact
		// strings are later sent to the lookup service and to the map screen.
		latitudeString = String.valueOf(loc.getLatitude());
		longitudeString = String.valueOf(loc.getLongitude());

		TextView cellText = (TextView) this.findViewById(R.id.textCellInfo);
		cellText.setText("经度:" + longitudeString + "\n纬度:" + latitudeString);
	}

	/**
	 * Receives only the statuses that StatusChanged lets through; it has no body here.
	 */
	public void onStatusChanged(String provider, int status, Bundle extras) {
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		getLocationManager().removeUpdates(mLocationListener);
		if (mNetListener != null) {
			getLocationManager().removeUpdates(mNetListener);
		}
	}

	@Override
	protected void onStart() {
		// onStop removes both listeners; this registers them again.
		getBestProvider();
		super.onStart();
	}

	@Override
	protected void onStop() {
		// Stopping updates while the activity is not visible; both listeners must be removed
		// because either may be registered.
		getLocationManager().removeUpdates(mLocationListener);
		if (mNetListener != null) {
			getLocationManager().removeUpdates(mNetListener);
		}
		super.onStop();
	}

	/**
	 * Drops the network listener once GPS is usable, then forwards statuses. Example: GPS reports
	 * AVAILABLE while mNetListener exists, so the listener is removed and set to null, and the
	 * status is then forwarded. While the network listener is still active, only network statuses
	 * are forwarded and GPS statuses are ignored.
	 */
	protected void StatusChanged(String provider, int status, Bundle extras) {

		if (mNetListener != null && provider.equals(GPS) && status == LocationProvider.AVAILABLE) {
			getLocationManager().removeUpdates(mNetListener);
			mNetListener = null;
			Log.e("NETWORK", "Stop NETWORK listener");
		}
		if (mNetListener == null) {
			onStatusChanged(provider, status, extras);
		} else {
			if (mNetListener != null && provider.equals(NETWORK)) {
				onStatusChanged(provider, status, extras);
			}
		}
	}

	private Dialog buildMessageDialog(Context context, String mesg) {
		AlertDialog.Builder builder = new AlertDialog.Builder(context);

		builder.setIcon(R.drawable.icon);
		builder.setTitle("Cobub提示");
		builder.setMessage(mesg);
		builder.setPositiveButton("确定",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						GPSActivity.this.setTitle("Cobub提示");
					}
				});

		return builder.create();
	}

	/**
	 * Confirm finishes the activity; cancel has an empty handler, so the dialog just closes.
	 */
	private Dialog ExitDialog(Context context) {
		AlertDialog.Builder builder = new AlertDialog.Builder(context);

		builder.setIcon(R.drawable.icon);
		builder.setTitle("Cobub提示");
		builder.setMessage("确定退出么?");
		builder.setPositiveButton("确定",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						finish();
					}
				});
		builder.setNegativeButton("取消",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
					}
				});

		return builder.create();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the first back-key event opens the exit prompt; returning true consumes it so the
		// activity stays open until the user confirms. Auto-repeats fall through to the default
		// handling.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && event.getRepeatCount() == 0) {
			Dialog exitDialog = ExitDialog(GPSActivity.this);
			exitDialog.show();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * The raw AsyncTask runs the address lookup. Pre and post steps run on the UI thread around a
	 * background call.
	 */
	class WSAsyncTask extends AsyncTask {

		ProgressDialog dialog = null;

		@Override
		protected Object doInBackground(Object... params) {
			// Reads the coordinate strings at the moment the task runs and always asks for the
			// "zh-CN" language.
			Locations ret = LocationService.GetAddressByCord(latitudeString,
					longitudeString, "zh-CN");

			return ret;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			dialog = new ProgressDialog(GPSActivity.this);
			// Not cancellable, so the user cannot dismiss it; it stays up until onPostExecute
			// dismisses it.
			dialog.setCancelable(false);
			dialog.setTitle("地址查询...");
			dialog.setMessage("查询中,请稍候...");

			dialog.show();
		}

		@Override
		protected void onPostExecute(Object result) {
			super.onPostExecute(result);

			setProgressBarIndeterminateVisibility(false);
			dialog.dismiss();

			Locations ret = (Locations) result;

			// Both the flag and the message must be present for the reply to count as a service
			// answer. A true flag fills the address labels; a false flag shows the service's
			// message. A missing flag or message gets the generic network-failure dialog.
			if (ret.getFlag() != null && ret.getMsg() != null) {
				if (ret.getFlag()) {
					TextView label = (TextView) findViewById(R.id.textLatitudeValue);
					label.setText(ret.getLatitude());
					label = (TextView) findViewById(R.id.textLongitudeValue);
					label.setText(ret.getLongitude());
					label = (TextView) findViewById(R.id.textCountryValue);
					label.setText(ret.getCountry());
					label = (TextView) findViewById(R.id.textRegionValue);
					label.setText(ret.getRegion());
					label = (TextView) findViewById(R.id.textCountyValue);
					label.setText(ret.getCounty());
					label = (TextView) findViewById(R.id.textCitryValue);
					label.setText(ret.getCity());
					label = (TextView) findViewById(R.id.textStreetValue);
					label.setText(ret.getStreet());
					label = (TextView) findViewById(R.id.textStreetNumberValue);
					label.setText(ret.getStreetNumber());
					label = (TextView) findViewById(R.id.textPostalCodeValue);
					label.setText(ret.getPostalcode());
					label = (TextView) findViewById(R.id.textCountryValue);
					label.setText(ret.getCountry());
				} else {
					Dialog messageDialog = buildMessageDialog(GPSActivity.this,
							ret.getMsg());
					messageDialog.show();
				}
			} else {
				Dialog messageDialog = buildMessageDialog(GPSActivity.this,
						"查询失败,当前网络较慢或无连接，请稍后重试....");
				messageDialog.show();
			}

		}
	}
}

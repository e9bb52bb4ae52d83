/*
 * Looks up an address for an IP entered by the user on a background task and shows the returned
 * fields. The returned coordinates are kept so the map button can open MapsActivity with them.
 * latitude and longitude stay empty until a lookup succeeds, and the map button refuses to open
 * until then.
 */
package com.wbtech.cobub;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.wbtech.cobub.model.Locations;
import com.wbtech.cobub.service.LocationService;

public class IPActivity extends Activity {

	/**
	 * Filled only from a successful lookup reply; the empty-string check in the map button depends
	 * on these starting as "".
	 */
	private String latitude = "";
	private String longitude = "";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.ip);

		Button btnSearch = (Button) this.findViewById(R.id.btnSearch);
		btnSearch.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				EditText ip = (EditText) findViewById(R.id.ip);
				String ipValue = ip.getText().toString();
				// Only an empty field is rejected; any other text is sent to the service as it is.
				if (ipValue.equals("")) {
					Toast toast = Toast.makeText(getApplicationContext(),
							"IP地址不能为空", Toast.LENGTH_SHORT);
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
				// No coordinates exist until a lookup has succeeded, so the map is refused with a
				// toast.
				if (latitude.equals("") || longitude.equals("")) {
					Toast toast = Toast.makeText(getApplicationContext(),
							"当前无GPS数据", Toast.LENGTH_SHORT);
					toast.show();
				} else {
					Intent intent = new Intent(IPActivity.this,
							MapsActivity.class);
					intent.putExtra("latitude", latitude);
					intent.putExtra("longitude", longitude);
					startActivity(intent);
				}
			}
		});
	}

	private Dialog buildMessageDialog(Context context, String mesg) {
		AlertDialog.Builder builder = new AlertDialog.Builder(context);

		builder.setIcon(R.drawable.icon);
		builder.setTitle("Cobub提示");
		builder.setMessage(mesg);
		builder.setPositiveButton("确定",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						IPActivity.this.setTitle("Cobub提示");
					}
				});

		return builder.create();
	}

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
		if ((keyCode == KeyEvent.KEYCODE_BACK) && event.getRepeatCount() == 0) {
			Dialog exitDialog = ExitDialog(IPActivity.this);
			exitDialog.show();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Same flow as the GPS screen's task: a non-cancellable progress dialog, a background lookup,
	 * then the labels or an error dialog on the UI thread.
	 */
	class WSAsyncTask extends AsyncTask {

		ProgressDialog dialog = null;

		@Override
		protected Object doInBackground(Object... params) {
			// The IP is read from the field again when the task runs, not passed in from the click
			// handler.
			EditText ip = (EditText) findViewById(R.id.ip);
			String ipValue = ip.getText().toString();
			// The language argument is always "zh-CN".
			Locations ret = LocationService.GetAddressByIP(ipValue, "zh-CN");

			return ret;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			dialog = new ProgressDialog(IPActivity.this);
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

			// Flag and message must both be present. A true flag shows the fields; a false flag
			// shows the service's message. Anything else gets the generic network-failure dialog.
			if (ret.getFlag() != null && ret.getMsg() != null) {
				if (ret.getFlag()) {

					TextView label = (TextView) findViewById(R.id.textLatitudeValue);
					label.setText(ret.getLatitude());
					label = (TextView) findViewById(R.id.textLongitudeValue);
					label.setText(ret.getLongitude());

					// Saving the returned strings here is what enables the map button; a failed
					// lookup leaves the previous values in place.
					latitude = ret.getLatitude();
					longitude = ret.getLongitude();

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
					Dialog messageDialog = buildMessageDialog(IPActivity.this,
							ret.getMsg());
					messageDialog.show();
				}
			} else {
				Dialog messageDialog = buildMessageDialog(IPActivity.this,
						"查询失败,当前网络较慢或无连接，请稍后重试....");
				messageDialog.show();
			}

		}
	}
}

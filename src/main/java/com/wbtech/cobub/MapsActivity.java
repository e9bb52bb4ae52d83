/*
 * Shows a static map image for a point passed in from another screen. onCreate reads the latitude
 * and longitude extras and builds a request URL that both centres on and marks that point, sized
 * to the display. It then starts a background task that downloads and decodes the image. The
 * result goes into the ImageView, or a toast reports the failure.
 */
package com.wbtech.cobub;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Display;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.Toast;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

public class MapsActivity extends Activity {

	private String latitude = "";
	private String longitude = "";
	
	private String mapURL = "";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.static_map);

		Intent intent = getIntent();
		// Expects the string extras "latitude" and "longitude" as put by GPSActivity and
		// IPActivity.
		latitude = intent.getStringExtra("latitude");
		longitude = intent.getStringExtra("longitude");

		WindowManager w = getWindowManager();   
		Display d = w.getDefaultDisplay();
		
		// Example: latitude "39.9", longitude "116.4" on a 480x800 display gives center and
		// markers of 39.9,116.4 and size 480x800 at zoom 14.
		mapURL = "http://ditu.google.cn/staticmap?center=" + latitude + "," + longitude + "&zoom=14&size=" + d.getWidth() + "x" + d.getHeight() + "&maptype=mobile&markers=" + latitude + "," + longitude + ",blues";
		WSAsyncTask task = new WSAsyncTask();
		task.execute();
	}
	
	/**
	 * Opens an HTTP connection, decodes the response body with BitmapFactory, and returns the
	 * bitmap. It returns null when an IOException occurs or the body cannot be decoded.
	 */
	public Bitmap getURLBitmap(String uriPic){
		URL imageUrl = null;
		Bitmap bitmap = null;
		try{
			imageUrl = new URL(uriPic);
		}catch(MalformedURLException e){
			e.printStackTrace();
		}
		try{
			HttpURLConnection conn = (HttpURLConnection) imageUrl.openConnection();
			conn.connect();
			InputStream is = conn.getInputStream();
			bitmap = BitmapFactory.decodeStream(is);
			is.close();
		}catch(IOException e){
			e.printStackTrace();
		}
		return bitmap;
	}
	
	private Dialog buildMessageDialog(Context context, String mesg) {
		AlertDialog.Builder builder = new AlertDialog.Builder(context);

		builder.setIcon(R.drawable.icon);
		builder.setTitle("Cobub提示");
		builder.setMessage(mesg);
		builder.setPositiveButton("确定",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						MapsActivity.this.setTitle("Cobub提示");
					}
				});

		return builder.create();
	}

	class WSAsyncTask extends AsyncTask {

		ProgressDialog dialog = null;

		@Override
		protected Object doInBackground(Object... params) {
			// The network fetch happens here on the background thread; the UI is touched only in
			// onPreExecute and onPostExecute.
			Bitmap bmp = getURLBitmap(mapURL);
			
			return bmp;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			dialog = new ProgressDialog(MapsActivity.this);
			dialog.setCancelable(false);
			dialog.setTitle("加载地图...");
			dialog.setMessage("地图加载中,请稍候...");

			dialog.show();
		}

		@Override
		protected void onPostExecute(Object result) {
			super.onPostExecute(result);

			setProgressBarIndeterminateVisibility(false);
			dialog.dismiss();

			Bitmap bmp = (Bitmap) result;

			// A null result covers both network and decode failures; either case only shows a
			// toast.
			if (bmp != null) {
				ImageView img = (ImageView) findViewById(R.id.ImageViewMap);
				BitmapDrawable bmpDraw = new BitmapDrawable(bmp);
				img.setImageDrawable(bmpDraw);
			} else {
					Toast toast = Toast.makeText(getApplicationContext(),
							"加载地图失败", Toast.LENGTH_SHORT);
					toast.show();
			}

		}
	}
}

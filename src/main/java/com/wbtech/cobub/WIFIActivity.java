/*
 * Shows the strongest nearby Wi-Fi access point and can look up its location through
 * LocationService. onCreate fills the access-point fields from the latest scan results and wires
 * two buttons. The search button starts WSAsyncTask, which rescans, queries the service off the UI
 * thread and fills the address views. The map button passes the coordinates stored by a successful
 * lookup to MapsActivity. The five string fields are the state shared by the scan, the task and
 * both buttons; all start empty, and back presses ask for confirmation before the activity
 * finishes.
 */
package com.wbtech.cobub;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.wbtech.cobub.model.Locations;
import com.wbtech.cobub.service.LocationService;

import java.util.List;

public class WIFIActivity extends Activity
{

	/**
	 * BSSID of the chosen access point. It stays empty until a scan result is found, and the
	 * search button checks it before querying.
	 */
	private String wifiMacString = "" ;
	private String  wifiSignalString = "" ;
	private String ssid="";
	/**
	 * Coordinates from the last successful lookup, kept as the service returned them; both must be
	 * non-empty for the map button to open MapsActivity.
	 */
	private String latitude="";
	private String longitude="";
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.wifi);

		 // Runs before the label is set so the label shows the scanned values; with no scan
		 // results it shows empty values.
		 RefreshWifiStatus() ;
		TextView cellText = (TextView) findViewById(R.id.textCellInfo);
		cellText.setText("MAC:"+wifiMacString + "\nSignal:" +wifiSignalString +" SSID:"+ssid);
 

		Button btnSearch = (Button) findViewById(R.id.btnSearch);
		btnSearch.setOnClickListener(new View.OnClickListener()
		{

			public void onClick(View v)
			{   
				// An empty MAC means no access point was picked, so a toast is shown instead of
				// starting a lookup.
				if(wifiMacString.equals("")) Toast.makeText(getApplicationContext(), "WIFI\u4fe1\u606f\u4e0d\u80fd\u4e3a\u7a7a" ,Toast.LENGTH_SHORT).show();
				else
					{
						// An AsyncTask instance can execute only once, so each click creates a new
						// one.
						WSAsyncTask task = new WSAsyncTask();
						task.execute();
							
						}

			}
		});
		
		Button btnMap = (Button) findViewById(R.id.btnViewMap);
		btnMap.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{   
				if(latitude.equals("")||longitude.equals("")) Toast.makeText(getApplicationContext(), "\u5f53\u524d\u65e0GPS\u6570\u636e" ,Toast.LENGTH_SHORT).show();
				else
					{						
					     // The coordinates travel as string extras under the keys latitude and
					     // longitude.
					     Intent intentMap = new Intent(WIFIActivity.this, MapsActivity.class);
					     intentMap.putExtra("latitude", latitude);
					     intentMap.putExtra("longitude", longitude);
		                    startActivity(intentMap);
					}

			}
		});
		
	}
	
	private Dialog BuildMap()
	{
		 LayoutInflater inflater = LayoutInflater.from(this);
         final View mlayout = inflater.inflate(R.layout.about, null);
		 
		 AlertDialog.Builder InfoBuilder = new AlertDialog.Builder(this);
		 InfoBuilder.setTitle("\u5f53\u524d\u67e5\u8be2\u4f4d\u7f6e");
		 InfoBuilder.setView(mlayout);
		 
		 InfoBuilder.setPositiveButton("", new DialogInterface.OnClickListener()
		 {					 
		      public void onClick(DialogInterface dialog, int whichButton)
		      {   	
			   }						     
		 });
			 
         return InfoBuilder.create();
	}
	
	/**
	 * Picks the scanned access point with the strongest signal.
	 */
	private void RefreshWifiStatus() {
		 
			// Any exception while reading the scan list leaves the fields as they were.
			try {
				WifiManager wifiManager = (WifiManager) getSystemService(WIFI_SERVICE);  
			    if(wifiManager==null) {Toast.makeText(getApplicationContext(), "" ,Toast.LENGTH_SHORT).show();return ;}
			    List<ScanResult> sResults   =wifiManager.getScanResults();
			    // Starts below any real signal level, so the first result always replaces it. For
			    // levels -70, -55 and -80 dBm the loop keeps -55 along with that point's BSSID and
			    // SSID. Because the comparison is strict, a tie keeps the earlier result.
			    int maxlevel=-10000;
			    // A null or empty list leaves the previous values in place.
			    if(sResults!=null&&sResults.size()>0)
			    {
			    	for(int i=0;i<sResults.size();i++)
			    	{
			    	      ScanResult sr=sResults.get(i);
			    	      if(sr.level>maxlevel)
			    	      {
			    	    	  maxlevel=sr.level;
			    	    	  wifiMacString=sr.BSSID;
			    	    	  wifiSignalString=String.valueOf(sr.level);
			    	    	  ssid=sr.SSID;
			    	    	  
			    	      }
			    	}			    	
			    }			   			
		}
			catch (Exception e)
			{}

	}

	/**
	 * Builds the dialog but does not show it; the single button clears the activity title.
	 */
	private Dialog buildMessageDialog(Context context,String Message)
	{
		AlertDialog.Builder builder = new AlertDialog.Builder(context);

		builder.setIcon(R.drawable.icon);
		builder.setTitle("");
		builder.setMessage(Message);

		builder.setPositiveButton("\u786e\u5b9a", new DialogInterface.OnClickListener()
		{

			public void onClick(DialogInterface dialog, int whichButton)
			{
				WIFIActivity.this.setTitle("");
			}

		});

		return builder.create();

	}
	
	/**
	 * Builds a confirmation dialog in which the positive button finishes the activity and the
	 * negative button only closes the dialog.
	 */
	private Dialog ExitDialog(Context context)
	{
		AlertDialog.Builder builder = new AlertDialog.Builder(context);

		builder.setIcon(R.drawable.icon);
		builder.setTitle("");
		builder.setMessage("\u786e\u5b9a\u9000\u51fa\u4e48?");

		builder.setPositiveButton("\u786e\u5b9a", new DialogInterface.OnClickListener()
		{

			public void onClick(DialogInterface dialog, int whichButton)
			{
				WIFIActivity.this.finish();
			}

		});

		builder.setNegativeButton("\u53d6\u6d88", new DialogInterface.OnClickListener()
		{

			public void onClick(DialogInterface dialog, int whichButton)
			{

			}

		});
		return builder.create();

	}
	
    public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		// Only the first press event is handled; repeats from a held key and all other keys go to
		// the default handling. Returning true consumes the press, so the activity does not close
		// at once.
		if ((keyCode == KeyEvent.KEYCODE_BACK)&& event.getRepeatCount() == 0)
		{
			  ExitDialog(WIFIActivity.this).show();
			  return true;
		}
		else
			return super.onKeyDown(keyCode, event);

	}

    
    /**
     * Runs the Wi-Fi lookup. onPreExecute shows a non-cancelable progress dialog on the UI thread,
     * doInBackground rescans and calls the service, and onPostExecute dismisses the dialog and
     * shows the result.
     */
    class WSAsyncTask extends AsyncTask
	{
		ProgressDialog dialog = null;

		@Override
		protected Object doInBackground(Object... params)
		{			 
			// Rescans so the query uses the strongest point at the time of the click rather than
			// the one from onCreate; an empty string is passed as the language.
			RefreshWifiStatus() ;
			Locations location = LocationService.GetAddressByWIFI(wifiMacString, wifiSignalString, "");
			return location;
		}

		@Override
		protected void onPreExecute()
		{
			super.onPreExecute();
			dialog = new ProgressDialog(WIFIActivity.this);
			dialog.setCancelable(false);
			dialog.setTitle("");
			dialog.setMessage("\u67e5\u8be2\u4e2d,\u8bf7\u7a0d\u5019...");
			dialog.show();
		}

		@Override
		protected void onPostExecute(Object result)
		{
			super.onPostExecute(result);
			setProgressBarIndeterminateVisibility(false);
			dialog.dismiss();
			TextView cellText = (TextView) findViewById(R.id.textCellInfo);
			// Refreshed because doInBackground may have picked a different access point.
			cellText.setText("MAC:"+wifiMacString + "\nSignal:"+wifiSignalString +" SSID:"+ssid);

			Locations ret = (Locations)result;
			// A missing flag or message leads to the generic failure dialog, while a false flag
			// shows the server's own message.
			if(ret.getFlag()!=null&&ret.getMsg()!=null)
			{
				
				if(ret.getFlag()){
				
				((TextView) findViewById(R.id.textLatitudeValue)).setText(ret.getLatitude());
				((TextView) findViewById(R.id.textLongitudeValue)).setText(ret.getLongitude());
				// Stored only on success, so after a later failed lookup the map button still has
				// the last good coordinates.
				latitude=ret.getLatitude();
				longitude=ret.getLongitude();
				
				((TextView) findViewById(R.id.textCountryValue)).setText(ret.getCountry());

				((TextView) findViewById(R.id.textRegionValue)).setText(ret.getRegion());

				((TextView) findViewById(R.id.textCountyValue)).setText(ret.getCounty());
				
				((TextView) findViewById(R.id.textCitryValue)).setText(ret.getCity());

				((TextView) findViewById(R.id.textStreetValue)).setText(ret.getStreet());

				((TextView) findViewById(R.id.textStreetNumberValue)).setText(ret.getStreetNumber());
				
				((TextView) findViewById(R.id.textPostalCodeValue)).setText(ret.getPostalcode());

				((TextView) findViewById(R.id.textCountryValue)).setText(ret.getCountry());
				}	
				else
				{
					Dialog messageDialog = buildMessageDialog(WIFIActivity.this, ret.getMsg());
					messageDialog.show();
				}
			}
			else
			{
				Dialog messageDialog = buildMessageDialog(WIFIActivity.this, "\u67e5\u8be2\u5931\u8d25,\u5f53\u524d\u7f51\u7edc\u8f83\u6162\u6216\u65e0\u8fde\u63a5\uff0c\u8bf7\u7a0d\u540e\u91cd\u8bd5....");
				messageDialog.show();
			}

		}

	}
   
	
	
}

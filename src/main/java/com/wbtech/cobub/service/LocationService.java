/*
 * Wraps a SOAP location web service for address lookups by IP, Wi-Fi access point, coordinates and
 * cell ID, plus a coordinate lookup by address. Each public method builds a ksoap2 request with
 * its query parameters and the API key from Constants, posts it to an endpoint derived from
 * Constants.serviceURLPrefix, and turns the response into a model object. The four Locations
 * lookups share ProcessDataToLocations, while GetCordByAddress parses its two coordinates inline.
 * Exceptions are caught and printed, so every method returns a non-null object, possibly with
 * nothing set.
 */
package com.wbtech.cobub.service;

import com.wbtech.cobub.model.Constants;
import com.wbtech.cobub.model.Cord;
import com.wbtech.cobub.model.Locations;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;

public class LocationService {
	
	/**
	 * Query location by IP
	 * @param ip The IP to look up
	 */
	
	public static Locations GetAddressByIP(String ip,String language)
	{
		 
		String serviceMethodName = "GetAddressByIP";
		// The empty namespace and the method name form the request element; each property becomes
		// a child element in the order it is added.
		SoapObject request = new SoapObject("", serviceMethodName);
		request.addProperty("ip", ip);
		request.addProperty("key", Constants.APIKey);
		request.addProperty("language", language);
		 		
		// A SOAP 1.0 envelope, the same version every lookup here uses.
		SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER10);
		envelope.setOutputSoapObject(request);

		// Each method has its own endpoint: the configured prefix followed by the method name and
		// a slash.
		HttpTransportSE androidHttpTransport = new HttpTransportSE(Constants.serviceURLPrefix + serviceMethodName+"/");
		// Returned unchanged if the call or the parsing throws, so callers get an empty object
		// rather than null.
		Locations ret=new Locations(); 
		try
		{
			// A null SOAP action is passed, so the target is chosen by the URL alone.
			androidHttpTransport.call(null, envelope); 
			// A response that is not a SoapObject throws here and ends in the catch, leaving ret
			// as the empty object.
			SoapObject returnResult = (SoapObject) envelope.getResponse();
			ret=ProcessDataToLocations(returnResult);			
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		 return ret;
		
	}
	
	/**
	 * Query location by WIFI Mac 
	 * @param mac The Mac of the WIFI 
	 * @param signalStrength  The signal strength for the WIFI
	 * @return Return the location info
	 */
	
	public static Locations GetAddressByWIFI(String mac,String signalStrength,String language)
	{
		
		String serviceMethodName = "GetAddressByWIFI";
		SoapObject request = new SoapObject("", serviceMethodName);
		// The values are sent as given; WIFIActivity passes the BSSID and the signal level in dBm
		// as text.
		request.addProperty("mac", mac);
		request.addProperty("signal_strength",signalStrength);
		request.addProperty("key", Constants.APIKey);
		request.addProperty("language", language);
		 		
		SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER10);
		envelope.setOutputSoapObject(request);

		HttpTransportSE androidHttpTransport = new HttpTransportSE(Constants.serviceURLPrefix + serviceMethodName+"/");
		Locations ret=new Locations();
		try
		{
			androidHttpTransport.call(null, envelope); 
			SoapObject returnResult = (SoapObject) envelope.getResponse();
			ret=ProcessDataToLocations(returnResult);
		  
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		 return ret;

	}
	
	/**
	 * Query location by GPS coordinates
	 * @param latitude  Latitude 
	 * @param longitude  longitude
	 * @return  Return the location info  
	 */
	
	public static Locations GetAddressByCord(String latitude,String longitude,String language)
	{
 
		String serviceMethodName = "GetAddressByCord";
		SoapObject request = new SoapObject("", serviceMethodName);
		// The coordinates are sent as strings, in whatever format the caller holds them.
		request.addProperty("latitude", latitude);
		request.addProperty("longitude",longitude);
		request.addProperty("key", Constants.APIKey);
		request.addProperty("language", language);
		 		
		SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER10);
		envelope.setOutputSoapObject(request);

		HttpTransportSE androidHttpTransport = new HttpTransportSE(Constants.serviceURLPrefix + serviceMethodName+"/");
		Locations ret=new Locations(); 
		try
		{
			androidHttpTransport.call(null, envelope); 
			SoapObject returnResult = (SoapObject) envelope.getResponse();
			ret=ProcessDataToLocations(returnResult);
		  
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		 return ret;

	}
	
	 
	/**
	 * Query the location by mobile's BaseStation CellID 
	 * @param mnc  Mobile Network Code
	 * @param mcc  Mobile Country Code
	 * @param lac  Location Area Code
	 * @param cellid  CellID in the mobile base station
	 * @return  Return the location information
	 */
	public static Locations GetAddressByCellID(String mnc,String mcc,String lac,String cellid,String language)
	{
      
		String serviceMethodName = "GetAddressByCellID";
		SoapObject request = new SoapObject("", serviceMethodName);
		// Each cell identifier is sent as a separately named property alongside the key and
		// language.
		request.addProperty("mnc", mnc);
		request.addProperty("mcc", mcc);
		request.addProperty("lac", lac);
		request.addProperty("cellid", cellid);
		request.addProperty("key", Constants.APIKey);
		request.addProperty("language", language);
		 		
		SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER10);
		envelope.setOutputSoapObject(request);

		HttpTransportSE androidHttpTransport = new HttpTransportSE(Constants.serviceURLPrefix + serviceMethodName+"/");
		Locations ret=new Locations(); 
		try
		{
			androidHttpTransport.call(null, envelope); 
			SoapObject returnResult = (SoapObject) envelope.getResponse();
			ret=ProcessDataToLocations(returnResult);
		  
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		 return ret;
		 
	}
	
	/**
	 * Query GPS by address 
	 * @return  Return the Latitude and Longitude 
	 */
	
	public static Cord GetCordByAddress(String address)
	{
		 
		// Unlike the other lookups, no language is sent and the result is a Cord parsed inline.
		String serviceMethodName = "GetCordByAddress";
		SoapObject request = new SoapObject("", serviceMethodName);
		request.addProperty("address", address);
		request.addProperty("key", Constants.APIKey);
		 		
		SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER10);
		envelope.setOutputSoapObject(request);

		HttpTransportSE androidHttpTransport = new HttpTransportSE(Constants.serviceURLPrefix + serviceMethodName+"/");
		Cord ret=new Cord(); 
		try
		{
			androidHttpTransport.call(null, envelope); 
			SoapObject returnResult = (SoapObject) envelope.getResponse();
			
			if(returnResult!=null)
			{
				// Boolean.valueOf yields true only for the text true, in any letter case; anything
				// else gives false.
				ret.setFlag(Boolean.valueOf(returnResult.getProperty("flag").toString()));		
				ret.setMsg(returnResult.getProperty("msg").toString());
				
				if(ret.getFlag())
				{
					// Here only a null property maps to an empty string, whereas the shared parser
					// below also treats anyType{} as empty.
					ret.setLatitude((returnResult.getProperty("latitude")==null ? "":returnResult.getProperty("latitude").toString()));
					ret.setLongitude(returnResult.getProperty("longitude")==null ? "":returnResult.getProperty("longitude").toString());
				}
				
			}
			else
			{
				// A null response is recorded as a failure with an empty message.
				ret.setFlag(false);
				ret.setMsg("");
			}
			
		  
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		 return ret;
			
	}
	
	/**
	 * Maps a service response onto a new Locations. Flag and msg are always read, and the address
	 * fields only when flag is true. With flag false the caller gets just the flag and message,
	 * which WIFIActivity shows in a dialog.
	 */
	private static Locations ProcessDataToLocations(SoapObject returnResult)
	{
		Locations ret=new Locations(); 
		
		if(returnResult!=null)
		{
			ret.setFlag(Boolean.valueOf(returnResult.getProperty("flag").toString()));		
			ret.setMsg(returnResult.getProperty("msg").toString());
			
			if(ret.getFlag())
			{
				// ksoap2 renders an empty element as the text anyType{}, which, like a null
				// property, becomes an empty string. For example, a response with an empty street
				// element yields street "" while a filled city is copied as text.
				ret.setLatitude((returnResult.getProperty("latitude")==null||returnResult.getProperty("latitude").toString().equals("anyType{}") ? "":returnResult.getProperty("latitude").toString()));
				ret.setLongitude((returnResult.getProperty("longitude")==null||returnResult.getProperty("longitude").toString().equals("anyType{}") ? "":returnResult.getProperty("longitude").toString()));
				ret.setCountry((returnResult.getProperty("country")==null||returnResult.getProperty("country").toString().equals("anyType{}") ? "":returnResult.getProperty("country").toString()));
				ret.setCountry_code((returnResult.getProperty("country_code")==null||returnResult.getProperty("country_code").toString().equals("anyType{}") ? "":returnResult.getProperty("country_code").toString()));
				ret.setCounty((returnResult.getProperty("county")==null||returnResult.getProperty("county").toString().equals("anyType{}") ? "":returnResult.getProperty("county").toString()));
				ret.setCity((returnResult.getProperty("city")==null||returnResult.getProperty("city").toString().equals("anyType{}") ? "":returnResult.getProperty("city").toString()));
				ret.setStreet((returnResult.getProperty("street")==null||returnResult.getProperty("street").toString().equals("anyType{}") ? "":returnResult.getProperty("street").toString()));
				// The response names postal_code and street_number map onto setPostalcode and
				// setStreetNumber.
				ret.setPostalcode((returnResult.getProperty("postal_code")==null||returnResult.getProperty("postal_code").toString().equals("anyType{}") ? "":returnResult.getProperty("postal_code").toString()));
				ret.setStreetNumber((returnResult.getProperty("street_number")==null||returnResult.getProperty("street_number").toString().equals("anyType{}") ? "":returnResult.getProperty("street_number").toString()));
				ret.setRegion((returnResult.getProperty("region")==null||returnResult.getProperty("region").toString().equals("anyType{}") ? "":returnResult.getProperty("region").toString()));
			}
			
		}
		else
		{
			ret.setFlag(false);
			ret.setMsg("");
		}
		
		return ret; 
		
	}
	

}

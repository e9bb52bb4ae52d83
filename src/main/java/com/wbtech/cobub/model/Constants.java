package com.wbtech.cobub.model;

public class Constants {
	/**
	 * By changing this URL, you can use the corresponding value of the API.
	 */
	public static String serviceURLPrefix="https://lbs.example/lbs/index.php?lbservice/";
	
	
	public static String APIKey="";  //the value of APIKey for users, add it here
	
	
	 
}

/*
 * Looks up user-visible messages by key in SDADiagnosticResourceBundle.BUNDLE, caching the bundle
 * in a static field on first use. Messages can also be formatted with MessageFormat arguments or
 * URL-encoded.
 */
package com.ti.eps.diagnostic.utils;

import com.ti.et.utils.TILogger;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.MessageFormat;
import java.util.ResourceBundle;

public class SDADiagnosticStrings {

	/** Internal reference to aid in caching. */
	private static ResourceBundle bundle = null;
	
	/***
	 * Private constructor
	 */
	private SDADiagnosticStrings()
	{
	}
	
	/**
	 * ResourceBundle.getString throws MissingResourceException for an unknown key.
	 */
	public static String getMessage(String key){
		if(bundle==null){
			bundle = SDADiagnosticResourceBundle.BUNDLE;
		}
			return bundle.getString(key);
	}
	
	public static String getURLEncodedMessage(String key){
		return encodeURLString(getMessage(key));
	}
	
	public static String encodeURLString(String s)
	{
		try {
			// URLEncoder turns spaces into '+', so each '+' is replaced with %20. A literal '+' in
			// the message is already encoded as %2B and is left alone. For example, "a b" becomes
			// "a%20b".
			return URLEncoder.encode(s, "UTF-8").replaceAll("\\+","%20");
		} catch (UnsupportedEncodingException e) {
			TILogger.logError(SDADiagnosticStrings.class.getSimpleName(), "Error encoding", e);
		}
		// This is reached only if UTF-8 is unsupported, and then the result is an empty string.
		return "";
	}
	
	public static String getMessage(String key, Object[] args){
		if(bundle==null){
			bundle = SDADiagnosticResourceBundle.BUNDLE;
		}
		String message = bundle.getString(key);
		// For the message "Found {0} files" and the args {3}, the result is "Found 3 files".
		return MessageFormat.format(message, args);
	}
	
	/**
	 * Reset the bundle
	 */
	public static void reload(){
		bundle = SDADiagnosticResourceBundle.BUNDLE;
	}
	
	private static void loadBundle() {
		bundle = SDADiagnosticResourceBundle.BUNDLE;
	}
}

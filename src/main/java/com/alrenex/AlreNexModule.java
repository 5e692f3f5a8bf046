package com.alrenex;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;

/**
 * Fields and checks shared by the modules of the AlreNex Publisher API. A module is named by the
 * path the API serves its single entries under: "topic", "source", "tweet" or "video".
 */
public abstract class AlreNexModule {
	/**
	 * Entry's name.
	 */
	public String name;
	/**
	 * AlreNex generated global unique id.
	 */
	public String guid;
	/**
	 * Publisher API access key.
	 */
	public String accessKey;
	/**
	 * The last URL that this entry asked.
	 */
	public String url;

	private String moduleName;

	protected AlreNexModule(String moduleName) {
		// Fields start as empty strings, so values the response lacks read as "" rather than null.
		this.moduleName = moduleName;
		name = "";
		guid = "";
		accessKey = "";
		url = "";
	}

	/**
	 * @return the name the module was made with, as it stands in the request paths.
	 */
	public String getModuleName() {
		return moduleName;
	}

	/**
	 * Throws AlreNexException when the access key is null or empty, before any request is made.
	 */
	protected static void checkAPIAccessKey(String accessKey) throws AlreNexException {
		if(accessKey == null || accessKey.length() == 0)
			throw new AlreNexException("The Publisher API access key is required");
	}

	/**
	 * Checks this entry's own access key.
	 */
	protected void checkAPIAccessKey() throws AlreNexException {
		checkAPIAccessKey(accessKey);
	}

	/**
	 * Throws AlreNexException when this entry has no guid.
	 */
	protected void checkGUID() throws AlreNexException {
		if(guid == null || guid.length() == 0)
			throw new AlreNexException("The GUID is required");
	}

	/**
	 * Gives "&name=value" for each entry of options, or "" for null. Callers add it after the
	 * fixed query and access_key parameters.
	 */
	protected static String buildRequestURL(Hashtable options) {
		String parameters = "";
		if(options == null)
			return parameters;
		Enumeration keys = options.keys();
		while(keys.hasMoreElements()) {
			Object key = keys.nextElement();
			parameters += "&" + key + "=" + options.get(key);
		}
		return parameters;
	}

	/**
	 * Asks for the single entry named by this module's guid and returns its record, or null when
	 * the response holds none.
	 */
	protected Hashtable getHashtable() throws AlreNexException {
		checkAPIAccessKey();
		checkGUID();
		url = AlreNex.getDomain() + "/" + moduleName + "/" + guid + "?access_key=" + accessKey;
		
		ArrayList list = AlreNexParser.parse(moduleName, AlreNex.getXMLResponse(url));
		if(list.isEmpty())
			return null;
		return (Hashtable) list.get(0);
	}
}

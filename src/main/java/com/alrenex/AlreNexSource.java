package com.alrenex;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Hashtable;

/**
 * This class is used for accessing the AlreNex Publisher API's Source Module. A unique GUID is 
 * assigned by AlreNex to the source.
 *   
 */
public class AlreNexSource extends AlreNexModule {
	/**
     * Source's website. 
     */
	public String website;
	/**
     * Registration country. 
     */
	public String country;
	/**
     * Source's updated frequency.
     */
	public String frequency;
	/**
     * Source's media type. 
     */
	public String mediaType;
	/**
     * Blog flag. 
     */
	public String isBlog;
	/**
     * Source's description.  
     */
	public String description;
	/**
     * Original thumbnail image's URL. 
     */
	public String thumbnail;
	
	/*  Instance Methods 	*/
	public AlreNexSource() {
		// Fields start as empty strings, so values the response lacks read as "" rather than null.
		super ("source");
		website = "";
		country = "";
		frequency = "";
		mediaType = "";
		isBlog = "";
		description = "";
		thumbnail = "";
	}
	
	/**
	 * Gets the particular, single source specified by the global unique id (GUID).
	 * 
	 * @param accessKey		access key for accessing AlreNex Publisher API
	 * @param guid			AlreNex generated unique id for a source
	 * @throws AlreNexException
	 */
	public AlreNexSource (String accessKey, String guid) throws AlreNexException
	{
		super ("source");
  		name = "";
		website = "";
		country = "";
		frequency = "";
		mediaType = "";
		isBlog = "";
		description = "";
		thumbnail = "";
  		
  		this.accessKey = accessKey;
  		this.guid = guid;
  		
 		// set the instance variables for this class from the data obtained through the XML/hashtable
 		setInstanceVariables(this, getHashtable());
	}

	/**
	 * Only keys that are present overwrite a field; absent ones keep their current value. Keys use
	 * the response's element names, so "media_type" feeds mediaType and "is_blog" feeds isBlog. A
	 * value that is not a String fails the cast.
	 */
	private static void setInstanceVariables(AlreNexSource source, Hashtable ht) {
		if(source == null || ht == null)
  			return;
  		
  		if(ht.containsKey("guid"))
  			source.guid = (String) ht.get("guid");
  		if(ht.containsKey("name"))
  			source.name = (String) ht.get("name");
  		if(ht.containsKey("website"))
  			source.website = (String) ht.get("website");
  		if(ht.containsKey("description"))
  			source.description = (String) ht.get("description");
  		if(ht.containsKey("country"))
  			source.country = (String) ht.get("country");
  		if(ht.containsKey("frequency"))
  			source.frequency = (String) ht.get("frequency");
  		if(ht.containsKey("media_type"))
  			source.mediaType = (String) ht.get("media_type");
  		if(ht.containsKey("is_blog"))
  			source.isBlog = (String) ht.get("is_blog");
  		if(ht.containsKey("thumbnail"))
  			source.thumbnail = (String) ht.get("thumbnail");
  			
	}

	/**
	 * Builds a source from an already parsed record, without a request of its own. The access key
	 * is kept for later calls.
	 */
	public static AlreNexSource getInstance(Hashtable ht, String accessKey) {
		AlreNexSource source = new AlreNexSource();
		source.accessKey = accessKey;
		setInstanceVariables(source, ht);
		return source;
	}
  	
	public String toString() {
		return "AlreNexSource: " + name;
	}
	
	/*  Static Methods 	*/
	public static ArrayList search(String accessKey, String query, Hashtable options) throws AlreNexException
	{
		checkAPIAccessKey(accessKey);
		String url = AlreNex.getDomain() + "/sources?query=" + URLEncoder.encode(query, StandardCharsets.UTF_8) + "&access_key=" + accessKey;
		
		// Options follow the fixed query and access_key parameters. The two-argument overload
		// passes null here.
		url += buildRequestURL(options);
		
		return AlreNex.parse("source", accessKey, AlreNex.getXMLResponse(url));
	}
	
	/**
	 * Method to search for the given query among the source names that AlreNex 
	 * tracks.
	 * 		
	 * @param accessKey			-	String- access key for accessing Publisher API
	 * @param query				-	String - search term
	 * @throws AlreNexException
	 * @return ArrayList object containing records of the AlreNexSource object that satisfy the query.
	 */
	public static ArrayList search(String accessKey, String query) throws AlreNexException {
		return AlreNexSource.search(accessKey, query, null);
	}
}

package com.alrenex;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Hashtable;

/**
 * Tweet search only. The private constructor keeps instances from being made outside this class.
 */
public class AlreNexTweet extends AlreNexModule {

	private AlreNexTweet() {
		super ("tweet");	
	}
	
	public static ArrayList search(String accessKey, String query, Hashtable options) throws AlreNexException 
	{
		// Unlike the source and topic searches, no access-key check runs here. Results are raw
		// Hashtable records.
		String url = AlreNex.getDomain() + "/tweets?query=" + URLEncoder.encode(query, StandardCharsets.UTF_8) + "&access_key=" + accessKey;
		
		url += buildRequestURL(options);

		return AlreNexParser.parse("tweet", AlreNex.getXMLResponse(url));
	}
	
	/**
	 * Method to search for the query among the tweet texts that AlreNex 
	 * indexes.
	 * 		
	 * @param accessKey			-	String- access key for Publisher API
	 * @param query				-	String - search term
	 * @throws AlreNexException
	 * @return ArrayList object containing Hashtable records of the tweets that satisfy the query.
	 */
	public static ArrayList search(String accessKey, String query) throws AlreNexException {
		return AlreNexTweet.search(accessKey, query, null);
	}	
}

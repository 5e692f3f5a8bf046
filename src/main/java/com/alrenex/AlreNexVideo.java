package com.alrenex;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Hashtable;

/**
 * Video search only. The private constructor keeps instances from being made outside this class.
 */
public class AlreNexVideo extends AlreNexModule {
	
	private AlreNexVideo() {
		super ("video");	
	}
	
	public static ArrayList search(String accessKey, String query, Hashtable options) throws AlreNexException 
	{
		// Unlike the source and topic searches, no access-key check runs here. Results are raw
		// Hashtable records.
		String url = AlreNex.getDomain() + "/videos?query=" + URLEncoder.encode(query, StandardCharsets.UTF_8) + "&access_key=" + accessKey;
		
		url += buildRequestURL(options);

		return AlreNexParser.parse("video", AlreNex.getXMLResponse(url));
	}
	
	/**
	 * Method to search for the query among the video titles that AlreNex 
	 * indexes.
	 * 		
	 * @param accessKey			-	String- access key for Publisher API, required
	 * @param query				-	String - search keyword, required
	 * @throws AlreNexException
	 * @return ArrayList object containing Hashtable records of the videos that satisfy the query.
	 */
	public static ArrayList search(String accessKey, String query) throws AlreNexException {
		return AlreNexVideo.search(accessKey, query, null);
	}	
}

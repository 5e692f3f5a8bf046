package com.alrenex;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Hashtable;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;

/**
 * Requests to the AlreNex Publisher API: its base URL, the HTTP GET of a request and the reading
 * of its XML answer into records or module objects. Every method here is static.
 */
public class AlreNex {
	/**
	 * The Java system property that holds the API's base URL, for example
	 * -Dalrenex.domain=http://127.0.0.1:8080
	 */
	public static final String domainProperty = "alrenex.domain";

	/**
	 * @return the API's base URL, from the alrenex.domain property, or http://localhost:8080.
	 */
	public static String getDomain() {
		return System.getProperty(domainProperty, "http://localhost:8080");
	}

	/**
	 * GETs the url and parses the body, whatever the status, as it comes. A server that can't be
	 * reached or a body that isn't XML becomes an AlreNexException.
	 */
	public static Document getXMLResponse(String url) throws AlreNexException {
		try {
			HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
			try(InputStream in = connection.getResponseCode() < HttpURLConnection.HTTP_BAD_REQUEST ? connection.getInputStream() : connection.getErrorStream()) {
				return DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(in);
			}
		} catch(Exception e) {
			throw new AlreNexException(e.toString());
		}
	}

	/**
	 * Reads the tagName records of doc. "topic" and "source" records become AlreNexTopic and
	 * AlreNexSource objects that keep the access key; "cluster" gives one list of article records
	 * a story; any other tag gives the records as they are.
	 */
	public static ArrayList parse(String tagName, String accessKey, Document doc) throws AlreNexException {
		if(tagName.equals("cluster"))
			return AlreNexParser.parseClusters(doc);
		ArrayList list = AlreNexParser.parse(tagName, doc);
		for(int i=0; i<list.size(); i++)
		{
			if(tagName.equals("topic"))
				list.set(i, AlreNexTopic.getInstance((Hashtable) list.get(i), accessKey));
			else if(tagName.equals("source"))
				list.set(i, AlreNexSource.getInstance((Hashtable) list.get(i), accessKey));
		}
		return list;
	}
}

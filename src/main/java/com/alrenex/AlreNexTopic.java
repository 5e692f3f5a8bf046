package com.alrenex;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Hashtable;

/**
 * A topic's fields, plus searches for topics and for the videos, tweets, sources, images and
 * stories tied to one topic's guid.
 */
public class AlreNexTopic extends AlreNexModule {
	/**
     * Associated image's URL.  
     */
	public String imageUrl;
	/**
     * Broad classification or category the topic belongs to. 
     */
	public String classification;
	/**
     * Refined classification within the broad classification of the topic.
     */
	public String subClassification;
	/**
     * Topic's description.
     */
	public String description;
	/**
     * Topic's name with words separated by hyphen.   
     */
	public String dashedName;
	/**
     * AlreNex link associated with the topic name.  
     */
	public String link;

	/*  Instance Methods 	*/
	public AlreNexTopic() {
		// Fields start as empty strings, so values the response lacks read as "" rather than null.
		super ("topic");
  		name = "";
  		imageUrl = "";
  		classification = "";
  		subClassification = "";
		description = "";
		dashedName = "";
		link = "";
	}
	
	/**
	 * Gets the particular, single topic specified by the global unique id (GUID).
	 * 
	 * @param accessKey
	 * @param guid		AlreNex generated global unique id
	 * @throws AlreNexException
	 */
	public AlreNexTopic (String accessKey, String guid) throws AlreNexException
	{
		super ("topic");
  		name = "";
  		imageUrl = "";
  		classification = "";
  		subClassification = "";
		description = "";
		dashedName = "";
		
  		this.accessKey = accessKey;
  		this.guid = guid;
  		this.link = "";
 		
  		// set the instance variables for this class from the data obtained through the XML/hashtable
 		setInstanceVariables(this, getHashtable());
	}

	/**
	 * Only keys that are present overwrite a field. "classification" is the name parseTopicNode
	 * gives to topic_classification. image_url and dashed_name keep their element spelling.
	 */
	private static void setInstanceVariables(AlreNexTopic topic, Hashtable ht) {
		if(topic == null || ht == null)
  			return;
  		
  		if(ht.containsKey("guid"))
  			topic.guid = (String) ht.get("guid");
  		if(ht.containsKey("name"))
  			topic.name = (String) ht.get("name");
  		if(ht.containsKey("image_url"))
  			topic.imageUrl = (String) ht.get("image_url");
  		if(ht.containsKey("description"))
  			topic.description = (String) ht.get("description");
  		if(ht.containsKey("classification"))
  			topic.classification = (String) ht.get("classification");
  		if(ht.containsKey("subclassification"))
  			topic.subClassification = (String) ht.get("subclassification");
  		if(ht.containsKey("dashed_name"))
  			topic.dashedName = (String) ht.get("dashed_name");
  		if(ht.containsKey("link"))
  			topic.link = (String) ht.get("link");
  			
	}

	/**
	 * Builds a topic from an already parsed record, without a request of its own. The access key
	 * is kept for later calls.
	 */
	public static AlreNexTopic getInstance(Hashtable ht, String accessKey) {
		AlreNexTopic topic = new AlreNexTopic();
		topic.accessKey = accessKey;
		setInstanceVariables(topic, ht);
		return topic;
	}
  	
	public String toString() {
		return "AlreNexTopic: " + name;
	}
	
	/*  Static Methods 	*/
	public static ArrayList search(String accessKey, String query, Hashtable options) throws AlreNexException
	{
		checkAPIAccessKey(accessKey);
		String url = AlreNex.getDomain() + "/topics?query=" + URLEncoder.encode(query, StandardCharsets.UTF_8) + "&access_key=" + accessKey;
		
		url += buildRequestURL(options);
		
		return AlreNex.parse("topic", accessKey, AlreNex.getXMLResponse(url));
	}
	
	/**
	 * Method to search for the given query among the topics that AlreNex tracks.
	 * 		
	 * @param accessKey		-	String - Publisher API access key
	 * @param query			-	String - search term
	 * @throws AlreNexException
	 * @return ArrayList object containing records of the AlreNexTopic object that satisfy the query.
	 */
	public static ArrayList search(String accessKey, String query) throws AlreNexException {
		return search(accessKey, query, null);
	}
	
	/**
	 * The endpoint depends on the "exact" option. "true" in any letter case selects
	 * /topics/extract. "false", any other text, a non-String value, or no option at all selects
	 * /topics/related.
	 */
	public static ArrayList extract(String accessKey, String query, Hashtable options) throws AlreNexException
	{
		checkAPIAccessKey(accessKey);		
		String url = AlreNex.getDomain() + "/topics";
		if (options != null)
		{
			if(options.containsKey("exact")){
				try{
					// Hashtable cannot hold null, so a present key always has a value. A
					// non-String value fails the cast and falls back to /related.
					String value = (String)options.get("exact");
					if (value.toLowerCase().equals("true"))
						url += "/extract";
					else
						url += "/related";
				}catch(Exception e){
					url += "/related";
				}
			} else 
				url += "/related";
		}
		else
			url += "/related";
		
		// The query and key follow the path. The same options, "exact" included, are then handed
		// to buildRequestURL.
		url += "?query=" + URLEncoder.encode(query, StandardCharsets.UTF_8) + "&access_key=" + accessKey;
		
		url += buildRequestURL(options);
		
		return AlreNex.parse("topic", accessKey, AlreNex.getXMLResponse(url));
	}
	
	/**
	 * Method require for extracting all the topics similar or related to the provided query.
	 * If exact parameter in the Hashtable object passed with -'true' value, all the similar topics 
	 * will be returned that match exactly against the query. If set to false or none, the method 
	 * will return related topics.
	 * 		
	 * @param accessKey			-	String - Publisher API access key
	 * @param query				-	String - search term
	 * @throws AlreNexException
	 * @return ArrayList object containing AlreNexTopic objects that are either similar or related 
	 * to the given query.
	 */
	public static ArrayList extract(String accessKey, String query) throws AlreNexException {
		return extract(accessKey, query, null);
	}
	
	/* Method to get the videos related to this topic. All videos can be obtained 
	 * by calling the method with null options parameter. To get specfic outcomes 
	 * please pass the definite values of these options.
	 * 
	 * @param options -  Hashtable object containing key-value pairs for configuring 
	 * the returned results. Passing null for this parameter invokes the method with 
	 * default value for these options.
	 * @throws AlreNexException
	 * @return ArrayList object containing Hashtable records of the videos related to this topic.
	 */	
	public ArrayList getRelatedVideos(Hashtable options) throws AlreNexException 
	{
		// Both checks run before the URL is built. The URL is stored in the inherited url field,
		// replacing whatever the previous call left there.
		checkAPIAccessKey();
		checkGUID();
		url = AlreNex.getDomain() + "/" + getModuleName() + "/" + guid + "/videos?access_key=" + accessKey;
		
		url += buildRequestURL(options);
		
		// Videos come back as raw Hashtable records from AlreNexParser, not as module objects.
		return AlreNexParser.parse("video", AlreNex.getXMLResponse(url));
	}
	
	/**
	 * Method required for getting all the videos related to this topic with default values.
	 * 
	 * @throws AlreNexException
	 * @return ArrayList object containing Hashtable records of the videos related to this topic.
	 */
	public ArrayList getRelatedVideos() throws AlreNexException {
		return getRelatedVideos(null);
	}
	
	/* Method to get the tweets related to this topic. All tweets can be obtained by 
	 * calling the method with null options parameter. To get specfic outcomes please 
	 * pass the definite values of these options.
	 * 
	 * @param options -  Hashtable object containing key-value pairs for configuring 
	 * the returned results. Passing null for this parameter invokes the method with 
	 * default value for these options.
	 * @throws AlreNexException
	 * @return ArrayList object containing Hashtable records of the tweets related to this topic.
	 */	
	public ArrayList getRelatedTweets(Hashtable options) throws AlreNexException 
	{
		checkAPIAccessKey();
		checkGUID();
		url = AlreNex.getDomain() + "/" + getModuleName() + "/" + guid + "/tweets?access_key=" + accessKey;
		
		url += buildRequestURL(options);
		
		// Tweets come back as raw Hashtable records from AlreNexParser.
		return AlreNexParser.parse("tweet", AlreNex.getXMLResponse(url));
	}
	
	/**
	 * Gets all the tweets related to this topic with default values.
	 * 
	 * @throws AlreNexException
	 * @return ArrayList object containing Hashtable records of the tweets related to this topic.
	 */
	public ArrayList getRelatedTweets() throws AlreNexException {
		return getRelatedTweets(null);
	}
	
	/**
	 * Method required for getting all the sources related to this topic.
	 * 
	 * @param options		-	Hashtable object containing key-value pairs for configuring the 
	 * results. Passing null as the parameter invokes the method with default value for 
	 * these options. 
	 * @throws AlreNexException
	 * @return ArrayList object containing AlreNexSource objects that are related to 
	 * the topic.
	 */
	public ArrayList getRelatedSources(Hashtable options) throws AlreNexException 
	{
		checkAPIAccessKey();
		checkGUID();
				
		url = AlreNex.getDomain() + "/" + getModuleName() + "/" + guid;
		url += "/sources?access_key=" + accessKey;
		
		url += buildRequestURL(options);
		
		// Unlike videos, tweets and images, sources go through AlreNex.parse together with the
		// access key.
		return AlreNex.parse("source", accessKey, AlreNex.getXMLResponse(url));
	}
	
	/**
	 * Overloaded method required for getting all the sources related to this 
	 * topic with default values.
	 * 
	 * @return ArrayList object containing AlreNexSource objects that are related 
	 * to this topic.
	 */
	public ArrayList getRelatedSources() throws AlreNexException {
		return getRelatedSources(null);
	}
	
	/**
	 * Method required for getting all the images related to this topic.
	 * 
	 * @param options		-	Hashtable object containing key-value pairs for configuring 
	 * the results. Passing null parameter invokes the method with default values for 
	 * these options. 
	 * @throws AlreNexException
	 * @return ArrayList object containing Hashtable records of the images that are related to
	 * this topic.
	 */
	public ArrayList getRelatedImages(Hashtable options) throws AlreNexException 
	{
		checkAPIAccessKey();
		checkGUID();
				
		url = AlreNex.getDomain() + "/" + getModuleName() + "/" + guid;
		url += "/images?access_key=" + accessKey;
		
		url += buildRequestURL(options);
		
		// Images come back as raw Hashtable records from AlreNexParser.
		return AlreNexParser.parse("image", AlreNex.getXMLResponse(url));
	}
	
	/**
	 * Overloaded method required for getting all the images related to this topic
	 * with default values
	 *  
	 * @return ArrayList object containing Hashtable records of the images related to this topic.
	 */
	public ArrayList getRelatedImages() throws AlreNexException {
		return getRelatedImages(null);
	}
	
	/**
	 * Method required for getting all the stories related to this topic.
	 * 
	 * @param options		-	Hashtable object containing key-value pairs for configuring the 
	 * results.
	 * @throws AlreNexException
	 * @return ArrayList object containing the stories related to this topic.
	 */
	public ArrayList getRelatedStories(Hashtable options) throws AlreNexException 
	{
		checkAPIAccessKey();
		checkGUID();
				
		url = AlreNex.getDomain() + "/" + getModuleName() + "/" + guid;
		url += "/stories?access_key=" + accessKey;
		
		url += buildRequestURL(options);
		
		// Stories are read as "cluster" elements, so each story is a list of article records.
		return AlreNex.parse("cluster", accessKey, AlreNex.getXMLResponse(url));
	}
	
	/**
	 * Overloaded method required for getting all the stories related to this topic
	 * with default values.
	 * 
	 * @return ArrayList object containing the stories related to this topic.
	 */
	public ArrayList getRelatedStories() throws AlreNexException {
		return getRelatedStories(null);
	}
}

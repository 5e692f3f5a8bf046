/*
 * Turns parsed AlreNex XML into Hashtable records, one per matching element, each keyed by child
 * element name. parse finds every element with the requested tag and hands each to the record
 * parser for that tag, while parseClusters builds one list of article records per cluster. The
 * record parsers copy child text under the child's node name and rename, flatten or convert a few
 * known children; article and video parsing share the per-thread date format. A request whose tag
 * and its "_set" wrapper are both absent raises invalidURL, whereas a wrapper with no records
 * yields an empty list.
 */
package com.alrenex;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Hashtable;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Turns AlreNex XML responses into lists of Hashtable records keyed by element name. Every method
 * here is static.
 */
public class AlreNexParser{
	
	/**
	 * Both timestamp fields are read in this layout, for example "2011-03-05 14:20:00". Text in
	 * any other layout makes parse throw, and the caller then drops that one field. SimpleDateFormat
	 * is not thread-safe, so each thread gets its own.
	 */
	private static ThreadLocal<DateFormat> dateFormat = ThreadLocal.withInitial(() -> new SimpleDateFormat("yyyy-MM-dd HH:mm:ss"));
	
	/**
	 * getElementsByTagName matches descendants at any depth, in document order, so nested elements
	 * with the same tag are returned as records too. A null document gives an empty list rather
	 * than an error. A tag outside the chain below still passes the emptiness check but adds
	 * nothing, giving an empty list.
	 */
	public static ArrayList parse(String tagName, Document doc) throws AlreNexException{
		ArrayList list = new ArrayList();
		if(doc == null)
			return list;
		NodeList nodeList = doc.getElementsByTagName(tagName);
		
		// Example: for tagName "article", a response holding only an empty article_set returns an
		// empty list. A response with neither article nor article_set throws.
		if(nodeList == null || nodeList.getLength() < 1){
			// an empty "<tag>_set" element means a valid but empty result
			if(doc.getElementsByTagName(tagName + "_set").getLength() < 1)
				throw new AlreNexException(AlreNexException.invalidURL);
			return list;
		}
		int nodeLength = nodeList.getLength();
		for(int i=0; i<nodeLength; i++)
		{
			// Every known tag adds exactly one record per iteration, so index i always equals the
			// list's current size and the result keeps document order.
			if(tagName.equals("topic"))
				list.add(i, parseTopicNode(nodeList.item(i)));
			else if(tagName.equals("article"))
				list.add(i, parseArticleNode(nodeList.item(i)));
			else if(tagName.equals("source"))
				list.add(i, parseSourceNode(nodeList.item(i)));
			else if(tagName.equals("author"))
				list.add(i, parseAuthorNode(nodeList.item(i)));
			else if(tagName.equals("image"))
				list.add(i, parseImageNode(nodeList.item(i)));
			else if(tagName.equals("tweet"))
				list.add(i, parseTweetNode(nodeList.item(i)));
			else if(tagName.equals("video"))
				list.add(i, parseVideoNode(nodeList.item(i)));
		}
		return list;
	}
	
	/**
	 * Follows the same emptiness rule as parse, using "cluster_set". The result is a list of
	 * lists: one ArrayList of article Hashtables per cluster element, in document order.
	 */
	public static ArrayList parseClusters(Document doc) throws AlreNexException{
		ArrayList clusterList = new ArrayList();
		if(doc == null)
			return clusterList;
		NodeList nodeList;
		// Any other failure while locating the clusters leaves this method as a plain AlreNexException.
		try{
			nodeList = doc.getElementsByTagName("cluster");
			if(nodeList == null || nodeList.getLength() < 1){
				if(doc.getElementsByTagName("cluster_set").getLength() < 1)
					throw new AlreNexException(AlreNexException.invalidURL);
				return clusterList;
			}
		}catch(AlreNexException e){
			throw e;
		}catch(Exception e){
			throw new AlreNexException();
		}
		if(nodeList != null) {
			int length = nodeList.getLength();
			for(int i=0; i<length; i++)
				clusterList.add(parseClusterNode(nodeList.item(i)));
		}
		return clusterList;
	}
	
	/**
	 * Only article_set children are read. Every element child of article_set goes through
	 * parseArticleNode, in order; the text between them is skipped.
	 */
	private static ArrayList parseClusterNode(Node clusterNode) {
		ArrayList articleList = new ArrayList();
		if(clusterNode.hasChildNodes()){
			NodeList childNodes = clusterNode.getChildNodes();
			for(int i=0;i<childNodes.getLength();i++){
				Node node = childNodes.item(i);
				// Several article_set children in one cluster are merged into the same list, in
				// the order they appear.
				if(node.getNodeName().equals("article_set")) {
					NodeList articleNodes = node.getChildNodes();
					for(int j=0;j<articleNodes.getLength();j++)
						if(articleNodes.item(j).getNodeType() == Node.ELEMENT_NODE)
							articleList.add(parseArticleNode(articleNodes.item(j)));
				}
			}
		}
		return articleList;
	}
	
	/**
	 * Every child node is stored, text nodes included. In DOM these are named "#text", so white
	 * space between elements lands under that key, and later entries with a repeated name
	 * overwrite earlier ones.
	 */
	private static Hashtable parseTopicNode(Node topicNode) {
		Hashtable hashTable = new Hashtable();
		NodeList childNodes = topicNode.getChildNodes();
		int childNodesLength = childNodes.getLength();
		for(int i=0; i<childNodesLength; i++)
		{
			Node node = childNodes.item(i);
			// When topic_classification has child nodes, only a child named name supplies the
			// value; if none matches, classification stays unset. Only an element with no child
			// nodes at all is stored by its own text.
			if(node.getNodeName().equals("topic_classification")){
				if(node.hasChildNodes()){
					NodeList topicChildNodes = node.getChildNodes();
					for(int j=0;j<topicChildNodes.getLength();j++){
						if(topicChildNodes.item(j).getNodeName().equals("name")){
							hashTable.put("classification", topicChildNodes.item(j).getTextContent());
							break;
						}
					}
				}
				else
					hashTable.put("classification",node.getTextContent());
			}
			else if(node.getNodeName().equals("topic_subclassification"))
				hashTable.put("subclassification", node.getTextContent());
			else
				hashTable.put(node.getNodeName(), node.getTextContent());
		}
		return hashTable;
	}

	/**
	 * Copies each child's text under its node name with no renaming. Each put has its own try, so
	 * a failure on one child loses only that key. parseArticleNode reuses this for a nested source
	 * element.
	 */
	private static Hashtable parseSourceNode(Node sourceNode) {
		Hashtable hashTable = new Hashtable();
		NodeList childNodes = sourceNode.getChildNodes();
		int childNodesLength = childNodes.getLength();
		for(int i=0; i<childNodesLength; i++)
		{
			Node node = childNodes.item(i);
			try{
			hashTable.put(node.getNodeName(), node.getTextContent());
			}catch(Exception e){}
		}
		return hashTable;
	}

	/**
	 * Same flat copy as parseSourceNode, one key per child node name.
	 */
	private static Hashtable parseAuthorNode(Node authorNode) {
		Hashtable hashTable = new Hashtable();
		NodeList childNodes = authorNode.getChildNodes();
		int childNodesLength = childNodes.getLength();
		for(int i=0; i<childNodesLength; i++)
		{
			Node node = childNodes.item(i);
			try{
			hashTable.put(node.getNodeName(), node.getTextContent());
			}catch(Exception e){}
		}
		return hashTable;
	}
	
	/**
	 * Each child is handled inside one try, so any exception drops only that child's key and the
	 * loop goes on. For example, a category with no child node makes item(0) null, the call on it
	 * throws, and no category key is stored.
	 */
	private static Hashtable parseArticleNode(Node articleNode) {
		Hashtable hashTable = new Hashtable();
		NodeList childNodes = articleNode.getChildNodes();
		int childNodesLength = childNodes.getLength();
		for(int i=0; i<childNodesLength; i++)
		{
			Node node = childNodes.item(i);
			try{
				if(node.getNodeName().equals("category"))
					hashTable.put("category", node.getChildNodes().item(0).getTextContent());
				else if(node.getNodeName().equals("created_at"))
					hashTable.put("created_at", dateFormat.get().parse(node.getTextContent()));
				else if(node.getNodeName().equals("published_at"))
					hashTable.put("published_at", dateFormat.get().parse(node.getTextContent()));
				else if(node.getNodeName().equals("source")){ 
					// The nested source is flattened into three keys. Hashtable rejects null
					// values, so if name is missing the put for it throws and guid and website are
					// not stored either; a missing guid likewise skips website.
					Hashtable sourceHashtable = parseSourceNode(node);
					hashTable.put("source", sourceHashtable.get("name"));
					hashTable.put("source_guid", sourceHashtable.get("guid"));
					hashTable.put("source_website", sourceHashtable.get("website"));
				}
				else if(node.getNodeName().equals("topic_set")){
					if(node.hasChildNodes()){
						NodeList topicNodes = node.getChildNodes();
						int topicNodeCount = topicNodes.getLength();
						// The array has one slot per child node, including white-space text nodes.
						// For a formatted topic_set holding one topic element, three slots result,
						// and the outer two hold the white space.
						String[] topics = new String[topicNodeCount];
						for(int j=0;j<topicNodeCount;j++){
							Node tnode = topicNodes.item(j);
							if(tnode.hasChildNodes())
								topics[j]= tnode.getChildNodes().item(0).getTextContent();
							else
								topics[j] = tnode.getTextContent();
						}
						hashTable.put("topics", topics);
					}
				}
				else if(node.getNodeName().equals("thumbnail")){
					// link becomes "thumbnail" and thumbnail_original keeps its name. The inner
					// try lets one failing child be skipped without losing the other. A thumbnail
					// with no child nodes is stored by its own text under "thumbnail".
					if(node.hasChildNodes()){
						NodeList thumbnailChildNodes = node.getChildNodes();
						for(int t = 0;t<thumbnailChildNodes.getLength();t++){
							try{
								if(thumbnailChildNodes.item(t).getNodeName().equals("link"))
									hashTable.put("thumbnail", thumbnailChildNodes.item(t).getTextContent());
								
								else if(thumbnailChildNodes.item(t).getNodeName().equals("thumbnail_original"))
									hashTable.put("thumbnail_original", thumbnailChildNodes.item(t).getTextContent());
							}catch(Exception e){}
						}
					} else
						hashTable.put(node.getNodeName(), node.getTextContent());
				}
				else
					hashTable.put(node.getNodeName(), node.getTextContent());
			}catch(Exception e){}
		}
		return hashTable;
	}
	
	/**
	 * Flat copy of every child's text under its node name, each guarded separately.
	 */
	private static Hashtable parseTweetNode(Node tweetNode) {
		Hashtable hashTable = new Hashtable();
		NodeList childNodes = tweetNode.getChildNodes();
		int childNodesLength = childNodes.getLength();
		for(int i=0; i<childNodesLength; i++)
		{
			Node node = childNodes.item(i);
			try{
				hashTable.put(node.getNodeName(), node.getTextContent());
			}catch(Exception e){}
		}
		return hashTable;
	}

	/**
	 * Of a source child only its name is kept, as "source_name". A category is stored by its name
	 * child, topic_set is dropped, and published_at becomes a Date; any other child is kept as
	 * text. A published_at that fails to parse is skipped by the catch, leaving no key.
	 */
	private static Hashtable parseVideoNode(Node videoNode) {
		Hashtable hashTable = new Hashtable();
		NodeList childNodes = videoNode.getChildNodes();
		int childNodesLength = childNodes.getLength();
		for(int i=0; i<childNodesLength; i++)
		{
			Node node = childNodes.item(i);
			try{
			if(node.getNodeName().equals("source"))
				for(int j=0;j<node.getChildNodes().getLength();j++){
					if(node.getChildNodes().item(j).getNodeName().equals("name")){
						hashTable.put("source_name", node.getChildNodes().item(j).getTextContent());
						break;
					}
				}
			else if(node.getNodeName().equals("category"))
				for(int j=0;j<node.getChildNodes().getLength();j++){
					if(node.getChildNodes().item(j).getNodeName().equals("name")){
						hashTable.put(node.getNodeName(), node.getChildNodes().item(j).getTextContent());
						break;
					}
				}
			else if(!node.getNodeName().equals("topic_set")){
				if(node.getNodeName().equals("published_at"))
					hashTable.put("published_at", dateFormat.get().parse(node.getTextContent()));
				else
					hashTable.put(node.getNodeName(), node.getTextContent());
			}
			}catch(Exception e){}
		}
		return hashTable;
	}

	/**
	 * The small, medium and large entries under urls become "image_small", "image_medium" and
	 * "image_large"; other sizes are ignored. Every other child is stored by the text of its first
	 * child node; a child without a child node, such as the white space between elements, is
	 * skipped.
	 */
	private static Hashtable parseImageNode(Node imageNode) {
		Hashtable hashTable = new Hashtable();
		NodeList childNodes = imageNode.getChildNodes();
		int childNodesLength = childNodes.getLength();
		for(int i=0; i<childNodesLength; i++)
		{
			Node node = childNodes.item(i);
			
			// The urls element itself is never stored. Only its recognised size children become
			// keys.
			if(node.getNodeName().equals("urls")){
				NodeList urlNodes = node.getChildNodes();
				int urlNodeLength = urlNodes.getLength();
				for(int j=0;j<urlNodeLength;j++){
					Node urlNode = urlNodes.item(j);
					if(urlNode.getNodeName().equals("small") || urlNode.getNodeName().equals("medium") || urlNode.getNodeName().equals("large"))
						hashTable.put("image_" + urlNode.getNodeName(), urlNode.getTextContent());
				}
			}
			else if(node.hasChildNodes())
				hashTable.put(node.getNodeName(), node.getChildNodes().item(0).getTextContent());
		}
		return hashTable;
	}
}

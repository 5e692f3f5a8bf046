// Stand-in for the AlreNex Publisher API, which can't be had here: not the real service. It serves
// on 127.0.0.1 the paths that the library asks, answering from the records of a data file.
package stubs;

import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.function.Predicate;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

/**
 * Usage: java stubs/AlreNexServer.java [port, default 8080] [data file, default
 * stubs/alrenex-data.xml]. The data file's root holds topic, source, tweet, video, image and
 * cluster records as the API answers them; a record's "topics" attribute names the guids of the
 * topics it is tied to.
 */
public class AlreNexServer {
	/** The element that each path answers with, by the path's last part. */
	private static final Hashtable TAGS = new Hashtable();
	static {
		TAGS.put("topics", "topic");
		TAGS.put("sources", "source");
		TAGS.put("tweets", "tweet");
		TAGS.put("videos", "video");
		TAGS.put("images", "image");
		TAGS.put("stories", "cluster");
		TAGS.put("extract", "topic");
		TAGS.put("related", "topic");
	}

	public static void main(String[] args) throws Exception {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
		start(port, args.length > 1 ? args[1] : "stubs/alrenex-data.xml");
		System.out.println("AlreNex stand-in serving http://127.0.0.1:" + port);
	}

	/**
	 * Serves the records of dataFile on 127.0.0.1:port (0 takes a free port) until stopped.
	 */
	public static HttpServer start(int port, String dataFile) throws Exception {
		Document data = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new File(dataFile));
		strip(data.getDocumentElement());
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/", exchange -> answer(exchange, data));
		server.start();
		return server;
	}

	/** Drops the white space between elements, since the library counts text nodes. */
	private static void strip(Node node) {
		NodeList children = node.getChildNodes();
		for (int i = children.getLength() - 1; i >= 0; i--) {
			Node child = children.item(i);
			if (child.getNodeType() == Node.ELEMENT_NODE)
				strip(child);
			else if (child.getNodeType() != Node.TEXT_NODE || child.getTextContent().trim().isEmpty())
				node.removeChild(child);
		}
	}

	private static void answer(HttpExchange exchange, Document data) {
		try {
			Hashtable parameters = new Hashtable();
			String query = exchange.getRequestURI().getRawQuery();
			for (String pair : query == null ? new String[0] : query.split("&")) {
				String[] nameValue = pair.split("=", 2);
				if (nameValue.length == 2)
					parameters.put(nameValue[0], URLDecoder.decode(nameValue[1], StandardCharsets.UTF_8));
			}
			String text = ((String) parameters.getOrDefault("query", "")).toLowerCase();
			String[] path = exchange.getRequestURI().getPath().substring(1).split("/");
			String tag = (String) TAGS.get(path[path.length - 1]);
			Predicate<Element> test = null;
			if (path.length == 1 && tag != null)
				test = record -> record.getTextContent().toLowerCase().contains(text);
			else if (path.length == 2 && path[0].equals("topics") && path[1].equals("extract"))
				test = record -> child(record, "name").equals(text);
			else if (path.length == 2 && path[0].equals("topics") && path[1].equals("related"))
				test = record -> child(record, "name").contains(text) || child(record, "description").contains(text);
			else if (path.length == 2 && (path[0].equals("topic") || path[0].equals("source")))
				test = record -> child(record, "guid").equals(path[1].toLowerCase());
			else if (path.length == 3 && path[0].equals("topic") && tag != null)
				test = record -> (" " + record.getAttribute("topics") + " ").contains(" " + path[1] + " ");
			if (parameters.getOrDefault("access_key", "").equals(""))
				send(exchange, 403, error("An access key is required"));
			else if (test == null)
				send(exchange, 404, error("No such path: " + exchange.getRequestURI().getPath()));
			else
				send(exchange, 200, records(data, tag == null ? path[0] : tag, test));
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			exchange.close();
		}
	}

	/** The lower-case text of the record's first child element called name, or "". */
	private static String child(Element record, String name) {
		for (Node node = record.getFirstChild(); node != null; node = node.getNextSibling())
			if (node.getNodeName().equals(name))
				return node.getTextContent().toLowerCase();
		return "";
	}

	/** A response holding the data's tag records that pass test, in a tag_set. */
	private static Document records(Document data, String tag, Predicate<Element> test) throws Exception {
		Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
		Element set = doc.createElement(tag + "_set");
		doc.appendChild(doc.createElement("response")).appendChild(set);
		for (Node node = data.getDocumentElement().getFirstChild(); node != null; node = node.getNextSibling()) {
			if (node.getNodeName().equals(tag) && test.test((Element) node)) {
				Element record = (Element) doc.importNode(node, true);
				record.removeAttribute("topics");
				set.appendChild(record);
			}
		}
		return doc;
	}

	private static Document error(String message) throws Exception {
		Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
		doc.appendChild(doc.createElement("error")).setTextContent(message);
		return doc;
	}

	private static void send(HttpExchange exchange, int status, Document doc) throws Exception {
		exchange.getResponseHeaders().set("Content-Type", "application/xml; charset=UTF-8");
		exchange.sendResponseHeaders(status, 0);
		try (OutputStream out = exchange.getResponseBody()) {
			TransformerFactory.newInstance().newTransformer().transform(new DOMSource(doc), new StreamResult(out));
		}
	}
}

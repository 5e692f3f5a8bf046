/*
 * Runs the public calls of AlreNexTopic, AlreNexSource, AlreNexTweet and AlreNexVideo over HTTP
 * against stubs.AlreNexServer, started once for the class on a free port with the records of
 * stubs/alrenex-data.xml. The alrenex.domain system property, read by AlreNex.getDomain, is the
 * state all tests share: set in startServer, then swapped and restored by the test of a failing
 * server. Expected counts and names come from that data file.
 */
package com.alrenex;

import static org.junit.Assert.*;

import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.Hashtable;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import com.sun.net.httpserver.HttpServer;

import stubs.AlreNexServer;

/**
 * The library's jobs through its public calls, against the API stand-in of stubs/ and its data.
 */
public class AlreNexTest {
	private static final String KEY = "test-key";
	private static HttpServer server;

	@BeforeClass
	public static void startServer() throws Exception {
		// Port 0 lets the system pick a free port, read back from the server's address.
		server = AlreNexServer.start(0, "stubs/alrenex-data.xml");
		// Must come before any request, because each URL is built from this property at call time.
		System.setProperty(AlreNex.domainProperty, "http://127.0.0.1:" + server.getAddress().getPort());
	}

	@AfterClass
	public static void stopServer() {
		server.stop(0);
	}

	private static AlreNexTopic mars() throws AlreNexException {
		// The constructor is expected to fetch the topic by guid, so each call makes one request.
		return new AlreNexTopic(KEY, "8a1e2b");
	}

	@Test
	public void searchTopics() throws Exception {
		ArrayList topics = AlreNexTopic.search(KEY, "mars");
		// Two topics contain mars somewhere in their text; the server matches a plain search by
		// substring of the whole record.
		assertEquals(2, topics.size());
		AlreNexTopic topic = (AlreNexTopic) topics.get(0);
		assertEquals("8a1e2b", topic.guid);
		assertEquals("Mars", topic.name);
		assertEquals("Science", topic.classification);
		assertEquals("Astronomy", topic.subClassification);
		assertEquals("mars", topic.dashedName);
		assertEquals("http://images.alrenex.example/mars.jpg", topic.imageUrl);
		assertEquals(KEY, topic.accessKey);
		// A query with a space has to reach the server intact to match.
		assertEquals("Climate Change", ((AlreNexTopic) AlreNexTopic.search(KEY, "climate change").get(0)).name);
	}

	@Test
	public void extractAsksExtractOnlyForExactTrue() throws Exception {
		Hashtable options = new Hashtable();
		options.put("exact", "True");
		// With exact set to the string True the request is expected to go to /topics/extract,
		// where the name must equal the query, so only Mars matches; otherwise /topics/related
		// matches name or description and gives 2.
		ArrayList exact = AlreNexTopic.extract(KEY, "mars", options);
		assertEquals(1, exact.size());
		assertEquals("Mars", ((AlreNexTopic) exact.get(0)).name);
		assertEquals(1, AlreNexTopic.extract(KEY, "space exploration", options).size());
		options.put("exact", "false");
		assertEquals(2, AlreNexTopic.extract(KEY, "mars", options).size());
		// The Boolean TRUE, unlike the string, is expected to count as not exact.
		options.put("exact", Boolean.TRUE);
		assertEquals(2, AlreNexTopic.extract(KEY, "mars", options).size());
		assertEquals(2, AlreNexTopic.extract(KEY, "mars").size());
	}

	@Test
	public void topicByGuid() throws Exception {
		AlreNexTopic topic = mars();
		assertEquals("Mars", topic.name);
		assertEquals("http://alrenex.example/topics/mars", topic.link);
		// An unknown guid gives an empty set, and the fields keep the empty strings AlreNexModule
		// starts them with.
		assertEquals("", new AlreNexTopic(KEY, "unknown").name);
	}

	@Test
	public void topicVideosWithOptions() throws Exception {
		AlreNexTopic topic = mars();
		Hashtable options = new Hashtable();
		options.put("limit", "5");
		ArrayList videos = topic.getRelatedVideos(options);
		assertEquals(1, videos.size());
		Hashtable video = (Hashtable) videos.get(0);
		assertEquals("Orbital Times", video.get("source_name"));
		// url holds the last request, with the options after access_key; with a single option
		// their order is fixed.
		assertTrue(topic.url.endsWith("/topic/8a1e2b/videos?access_key=" + KEY + "&limit=5"));
	}

	@Test
	public void topicTweets() throws Exception {
		ArrayList tweets = mars().getRelatedTweets();
		assertEquals(2, tweets.size());
		assertEquals("redplanetwatch", ((Hashtable) tweets.get(0)).get("user"));
	}

	@Test
	public void topicSources() throws Exception {
		ArrayList sources = mars().getRelatedSources();
		assertEquals(1, sources.size());
		AlreNexSource source = (AlreNexSource) sources.get(0);
		assertEquals("Orbital Times", source.name);
		assertEquals(KEY, source.accessKey);
	}

	@Test
	public void topicImages() throws Exception {
		Hashtable image = (Hashtable) mars().getRelatedImages().get(0);
		assertEquals("http://images.alrenex.example/mars-m.jpg", image.get("image_medium"));
	}

	@Test
	public void topicStories() throws Exception {
		ArrayList stories = mars().getRelatedStories();
		assertEquals(1, stories.size());
		Hashtable article = (Hashtable) ((ArrayList) stories.get(0)).get(0);
		assertEquals("Rover finds traces of ancient water on Mars", article.get("headline"));
		// Article topics come back as a String[] in document order.
		assertArrayEquals(new String[] {"Mars", "Space Exploration"}, (String[]) article.get("topics"));
	}

	@Test
	public void searchSources() throws Exception {
		ArrayList sources = AlreNexSource.search(KEY, "blog");
		assertEquals(1, sources.size());
		AlreNexSource source = (AlreNexSource) sources.get(0);
		assertEquals("Green Ledger", source.name);
		assertEquals("blog", source.mediaType);
		assertEquals("true", source.isBlog);
		assertEquals(1, AlreNexSource.search(KEY, "orbital times").size());
	}

	@Test
	public void sourceByGuid() throws Exception {
		AlreNexSource source = new AlreNexSource(KEY, "s-101");
		assertEquals("Orbital Times", source.name);
		assertEquals("http://orbitaltimes.example", source.website);
		assertEquals("daily", source.frequency);
	}

	@Test
	public void searchTweetsAndVideos() throws Exception {
		ArrayList tweets = AlreNexTweet.search(KEY, "temperatures");
		assertEquals(1, tweets.size());
		assertEquals("climatenow", ((Hashtable) tweets.get(0)).get("user"));
		ArrayList videos = AlreNexVideo.search(KEY, "glaciers");
		assertEquals(1, videos.size());
		assertEquals("Green Ledger", ((Hashtable) videos.get(0)).get("source_name"));
		assertEquals(1, AlreNexTweet.search(KEY, "dust storm").size());
		assertEquals(1, AlreNexVideo.search(KEY, "jezero crater").size());
	}

	@Test
	public void noMatchGivesEmptyList() throws Exception {
		assertTrue(AlreNexTopic.search(KEY, "zebra").isEmpty());
	}

	@Test
	public void emptyKeyFailsBeforeAnyRequest() throws Exception {
		// The key is empty but the guid is set, so only the key check can make the related calls
		// fail.
		AlreNexTopic topic = AlreNexTopic.getInstance(new Hashtable(), "");
		topic.guid = "8a1e2b";
		assertThrows(AlreNexException.class, () -> AlreNexTopic.search("", "mars"));
		assertThrows(AlreNexException.class, () -> AlreNexTopic.extract(null, "mars"));
		assertThrows(AlreNexException.class, () -> AlreNexSource.search("", "blog"));
		assertThrows(AlreNexException.class, () -> new AlreNexTopic("", "8a1e2b"));
		assertThrows(AlreNexException.class, () -> new AlreNexSource(null, "s-101"));
		assertGetRelatedFails(topic);
	}

	@Test
	public void topicWithoutGuidFails() throws Exception {
		assertGetRelatedFails(AlreNexTopic.getInstance(new Hashtable(), KEY));
	}

	private static void assertGetRelatedFails(AlreNexTopic topic) {
		assertThrows(AlreNexException.class, () -> topic.getRelatedVideos());
		assertThrows(AlreNexException.class, () -> topic.getRelatedTweets());
		assertThrows(AlreNexException.class, () -> topic.getRelatedSources());
		assertThrows(AlreNexException.class, () -> topic.getRelatedImages());
		assertThrows(AlreNexException.class, () -> topic.getRelatedStories());
		// url staying empty shows that the checks threw before any request URL was built.
		assertEquals("", topic.url);
	}

	@Test
	public void refusedRequestIsInvalidURL() {
		// Tweet and video searches with an empty key are expected to reach the server, which
		// answers 403 with an error document; with no result set in it, the message is invalidURL,
		// not the key check's.
		assertEquals(AlreNexException.invalidURL, assertThrows(AlreNexException.class, () -> AlreNexTweet.search("", "mars")).getMessage());
		assertEquals(AlreNexException.invalidURL, assertThrows(AlreNexException.class, () -> AlreNexVideo.search("", "mars")).getMessage());
	}

	@Test
	public void unreachableServerOrNonXMLBodyFails() throws Exception {
		HttpServer text = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		text.createContext("/", exchange -> {
			// Length 0 asks for a chunked body; the 200 status makes getXMLResponse read the input
			// stream, and the parse of plain text fails.
			exchange.sendResponseHeaders(200, 0);
			exchange.getResponseBody().write("not XML".getBytes());
			exchange.close();
		});
		text.start();
		String domain = AlreNex.getDomain();
		System.setProperty(AlreNex.domainProperty, "http://127.0.0.1:" + text.getAddress().getPort());
		try {
			assertThrows(AlreNexException.class, () -> AlreNexTopic.search(KEY, "mars"));
			// With the server stopped the connection is refused, which also becomes an
			// AlreNexException.
			text.stop(0);
			assertThrows(AlreNexException.class, () -> AlreNexTopic.search(KEY, "mars"));
		} finally {
			// Restores the main server's URL so later tests don't hit the stopped one.
			System.setProperty(AlreNex.domainProperty, domain);
		}
	}
}

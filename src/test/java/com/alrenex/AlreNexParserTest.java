/*
 * Builds small XML documents in memory and checks the records AlreNexParser reads from them: which
 * child elements become which keys, which are dropped, which values turn into Date or String[],
 * how clusters nest, and what an empty or missing result set gives. No server is involved; topics
 * and sources are built from parsed records with getInstance.
 */
package com.alrenex;

import static org.junit.Assert.*;

import java.io.ByteArrayInputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Hashtable;
import java.util.concurrent.atomic.AtomicInteger;

import javax.xml.parsers.DocumentBuilderFactory;

import org.junit.Test;
import org.w3c.dom.Document;

/**
 * AlreNexParser's rules on small response documents.
 */
public class AlreNexParserTest {

	private static Document doc(String xml) throws Exception {
		// Parses the text as UTF-8 with a default DocumentBuilder, so white space between elements
		// stays in the tree as text nodes.
		return DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new ByteArrayInputStream(xml.getBytes("UTF-8")));
	}

	private static Hashtable first(String tagName, String xml) throws Exception {
		// ArrayList.get(0) throws IndexOutOfBoundsException when the parser found no record, which
		// fails the test.
		return (Hashtable) AlreNexParser.parse(tagName, doc(xml)).get(0);
	}

	@Test
	public void topicRecordMakesTopic() throws Exception {
		Hashtable record = first("topic", "<topic_set><topic><guid>g1</guid><name>Mars</name>"
			+ "<topic_classification><id>7</id><name>Science</name></topic_classification></topic></topic_set>");
		// The nested topic_classification is expected to flatten to its name, under the key
		// classification, which getInstance then copies into the field.
		assertEquals("Science", record.get("classification"));
		AlreNexTopic topic = AlreNexTopic.getInstance(record, "key");
		assertEquals("g1", topic.guid);
		assertEquals("Science", topic.classification);
		assertEquals("key", topic.accessKey);
	}

	@Test
	public void sourceAndAuthorRecordsAreFlat() throws Exception {
		AlreNexSource source = AlreNexSource.getInstance(first("source", "<r><source><name>Orbital Times</name>"
			+ "<media_type>newspaper</media_type></source></r>"), "key");
		assertEquals("newspaper", source.mediaType);
		assertEquals("Ann", first("author", "<r><author><name>Ann</name></author></r>").get("name"));
	}

	@Test
	public void articleRecord() throws Exception {
		Hashtable article = first("article", "<r><article><category><name>Science</name></category>"
			+ "<created_at>2011-03-05 14:20:00</created_at><published_at>5 March 2011</published_at>"
			+ "<source><name>Orbital Times</name><guid>s1</guid><website>http://o.example</website></source>"
			+ "<topic_set><topic><name>Mars</name></topic><topic>Moon</topic></topic_set>"
			+ "<thumbnail><link>http://t.example/s.jpg</link><thumbnail_original>http://t.example/o.jpg</thumbnail_original></thumbnail>"
			+ "</article></r>");
		// category keeps only its name, and source splits into source, source_guid and
		// source_website.
		assertEquals("Science", article.get("category"));
		assertTrue(article.get("created_at") instanceof Date);
		// published_at is not in the yyyy-MM-dd HH:mm:ss form that created_at uses, and the record
		// is expected to lack it rather than keep it as text.
		assertFalse(article.containsKey("published_at"));
		assertEquals("Orbital Times", article.get("source"));
		assertEquals("s1", article.get("source_guid"));
		assertEquals("http://o.example", article.get("source_website"));
		// Each topic gives its name child, or its own text when it has none: Mars comes from name,
		// Moon from bare text.
		assertArrayEquals(new String[] {"Mars", "Moon"}, (String[]) article.get("topics"));
		assertEquals("http://t.example/s.jpg", article.get("thumbnail"));
		assertEquals("http://t.example/o.jpg", article.get("thumbnail_original"));
	}

	@Test
	public void videoRecord() throws Exception {
		Hashtable video = first("video", "<r><video><title>Rover</title><source><guid>s1</guid><name>Orbital Times</name></source>"
			+ "<category><id>3</id><name>Science</name></category><topic_set><topic>Mars</topic></topic_set>"
			+ "<published_at>2011-03-05 14:20:00</published_at></video></r>");
		assertEquals("Rover", video.get("title"));
		assertEquals("Orbital Times", video.get("source_name"));
		assertEquals("Science", video.get("category"));
		// Unlike an article, a video's topic_set is expected to leave no key.
		assertFalse(video.containsKey("topic_set"));
		assertTrue(video.get("published_at") instanceof Date);
	}

	@Test
	public void videoDatesOnSeveralThreads() throws Exception {
		String[] dates = {"2011-03-05 14:20:00", "2026-12-31 01:02:03"};
		AtomicInteger wrong = new AtomicInteger();
		Thread[] threads = new Thread[4];
		for(int t=0; t<threads.length; t++) {
			// Each thread gets its own document; threads 0 and 2 use the first date, 1 and 3 the
			// second, so both values are read at the same time.
			Document doc = doc("<r><video><published_at>" + dates[t % 2] + "</published_at></video></r>");
			Date date = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(dates[t % 2]);
			threads[t] = new Thread(() -> {
				for(int i=0; i<500; i++)
					try {
						// A Date that differs from the one parsed here, or an exception, counts as
						// wrong; over 4 threads of 500 calls, any count above 0 fails.
						if(!date.equals(((Hashtable) AlreNexParser.parse("video", doc).get(0)).get("published_at")))
							wrong.incrementAndGet();
					} catch(AlreNexException e) {
						wrong.incrementAndGet();
					}
			});
			threads[t].start();
		}
		for(Thread thread : threads)
			thread.join();
		assertEquals(0, wrong.get());
	}

	@Test
	public void imageAndTweetRecords() throws Exception {
		Hashtable image = first("image", "<r><image>\n\t<caption>Mars</caption>\n\t<urls><small>s</small><large>l</large>"
			+ "<huge>h</huge></urls></image></r>");
		assertEquals("Mars", image.get("caption"));
		assertEquals("s", image.get("image_small"));
		assertEquals("l", image.get("image_large"));
		// Three keys: caption, image_small and image_large; huge and the newline and tab text
		// between elements add none.
		assertEquals(3, image.size());
		assertEquals("Dust", first("tweet", "<r><tweet><text>Dust</text></tweet></r>").get("text"));
	}

	@Test
	public void clusters() throws Exception {
		ArrayList clusters = AlreNexParser.parseClusters(doc("<cluster_set><cluster><article_set>"
			+ "<article><headline>A</headline></article><article><headline>B</headline></article>"
			+ "</article_set></cluster><cluster><article_set/></cluster></cluster_set>"));
		// A cluster whose article_set is empty still counts as a story, with an empty list.
		assertEquals(2, clusters.size());
		ArrayList articles = (ArrayList) clusters.get(0);
		assertEquals("B", ((Hashtable) articles.get(1)).get("headline"));
		assertTrue(((ArrayList) clusters.get(1)).isEmpty());
	}

	@Test
	public void missingSetIsInvalidURLAndEmptySetIsEmpty() throws Exception {
		// A present but empty set gives an empty list, while a document with no set at all gives
		// the invalidURL message, for parse and parseClusters alike.
		assertTrue(AlreNexParser.parse("video", doc("<r><video_set/></r>")).isEmpty());
		assertTrue(AlreNexParser.parseClusters(doc("<r><cluster_set/></r>")).isEmpty());
		assertEquals(AlreNexException.invalidURL, assertThrows(AlreNexException.class,
			() -> AlreNexParser.parse("video", doc("<error>denied</error>"))).getMessage());
		assertEquals(AlreNexException.invalidURL, assertThrows(AlreNexException.class,
			() -> AlreNexParser.parseClusters(doc("<error>denied</error>"))).getMessage());
		// A null document is expected to give an empty list, not an exception.
		assertTrue(AlreNexParser.parse("video", null).isEmpty());
	}
}

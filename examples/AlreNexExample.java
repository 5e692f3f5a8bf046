import java.util.ArrayList;
import java.util.Hashtable;

import com.alrenex.AlreNexException;
import com.alrenex.AlreNexSource;
import com.alrenex.AlreNexTopic;
import com.alrenex.AlreNexTweet;
import com.alrenex.AlreNexVideo;

/**
 * A caller of the library: the topics that match a query, the videos, tweets, sources, images and
 * stories of the first of them, then the source, tweet and video searches for the same query.
 * Usage: AlreNexExample <access key> <query>, with -Dalrenex.domain set to the API's base URL.
 */
public class AlreNexExample {
	public static void main(String[] args) throws AlreNexException {
		String accessKey = args[0];
		String query = args[1];
		
		ArrayList topics = AlreNexTopic.search(accessKey, query);
		System.out.println("Topics: " + topics);
		if(!topics.isEmpty()) {
			AlreNexTopic topic = (AlreNexTopic) topics.get(0);
			System.out.println(topic.name + " (" + topic.classification + "): " + topic.description);
			System.out.println("  videos: " + topic.getRelatedVideos());
			System.out.println("  tweets: " + topic.getRelatedTweets());
			System.out.println("  sources: " + topic.getRelatedSources());
			System.out.println("  images: " + topic.getRelatedImages());
			ArrayList stories = topic.getRelatedStories();
			for(int i=0; i<stories.size(); i++) {
				ArrayList articles = (ArrayList) stories.get(i);
				for(int j=0; j<articles.size(); j++)
					System.out.println("  story " + (i + 1) + ": " + ((Hashtable) articles.get(j)).get("headline"));
			}
		}
		System.out.println("Sources: " + AlreNexSource.search(accessKey, query));
		System.out.println("Tweets: " + AlreNexTweet.search(accessKey, query));
		System.out.println("Videos: " + AlreNexVideo.search(accessKey, query));
	}
}

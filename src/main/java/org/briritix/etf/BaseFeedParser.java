/*
 * Parses the feed address once, when the object is built, and opens a new connection stream on
 * each getInputStream call.
 */
package org.briritix.etf;

import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;

/**
 * Holds the URL of a feed and opens it for the parser that extends this class.
 */
public abstract class BaseFeedParser implements FeedParser {

	private final URL feedUrl;

	protected BaseFeedParser(String feedUrl) {
		try {
			this.feedUrl = new URL(feedUrl);
		} catch (MalformedURLException e) {
			// A malformed address makes the constructor fail with an unchecked exception.
			throw new RuntimeException(e);
		}
	}

	protected InputStream getInputStream() throws IOException {
		return feedUrl.openConnection().getInputStream();
	}
}

/*
 * Defines a parser that returns its result as a retGood.
 */
package org.briritix.etf;

public interface FeedParser {

	retGood parse();
	
}

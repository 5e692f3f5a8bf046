package com.alrenex;

/**
 * Thrown when a request to the AlreNex Publisher API can't be made, or when its answer can't be
 * read.
 */
public class AlreNexException extends Exception {
	/**
	 * Message for a response that holds neither the requested element nor its "_set" wrapper.
	 */
	public static final String invalidURL = "Invalid URL: the response holds no result set";

	public AlreNexException() {
		super();
	}

	public AlreNexException(String message) {
		super(message);
	}
}

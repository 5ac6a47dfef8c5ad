package com.dalvaza.searchapi.xmlv10.client;

/**
 * Reports a search answer that could not be read or used.
 */
public class SearchClientException extends Exception {

    private static final long serialVersionUID = 1L;

    public SearchClientException(String message) {
        super(message);
    }

    public SearchClientException(String message, Throwable cause) {
        super(message, cause);
    }
}

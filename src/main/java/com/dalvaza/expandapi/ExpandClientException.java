/*
 * Wraps an ExpandError from the server in a search client exception. Its getters expose the
 * error's code and messages, and all four fields are folded into the exception message.
 */
package com.dalvaza.expandapi;

import com.dalvaza.search.internal.answer.ExpandError;
import com.dalvaza.searchapi.xmlv10.client.SearchClientException;

public class ExpandClientException extends SearchClientException {

    private static final long serialVersionUID = 1659232994825699850L;

    private ExpandError error;

    public ExpandClientException(ExpandError error) {
        super(buildMessage(error));
        this.error = error;
    }

    public int getErrorCode() {
        return error.code;
    }

    public String getErrorMessage() {
        return error.genericMessage;
    }

    public String getAdditionalMessage() {
        return error.additionalMessage;
    }

    public String getContextMessage() {
        return error.contextMessage;
    }

    /**
     * Joins the fields in brackets, in the order code, generic, context, additional; a null field
     * appears as the text null.
     */
    private static String buildMessage(ExpandError error) {
        return "[" + error.code + "][" + error.genericMessage + "][" + error.contextMessage + "][" + error.additionalMessage + "]";
    }
}

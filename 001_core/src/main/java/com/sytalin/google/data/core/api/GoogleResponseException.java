/*
 * Reports an error answer from Google as an IOException that keeps the HTTP status beside the
 * message, so callers can tell a 404 from a 400 without parsing text.
 */
package com.sytalin.google.data.core.api;

import java.io.IOException;

/**
 * An error answered by Google, with its message and HTTP status. Without a status it reports 0,
 * below every error status.
 */
public class GoogleResponseException extends IOException
{
    private final int statusCode;

    public GoogleResponseException(String message, int statusCode)
    {
        super(message);
        this.statusCode = statusCode;
    }

    public GoogleResponseException(String message)
    {
        // A status of 0 means no HTTP status was given, and a check such as status >= 400 never
        // counts it as one.
        this(message, 0);
    }

    public int getStatusCode()
    {
        return statusCode;
    }
}

/* Stand-in for the host application's framework: only the members this project calls. */
package com.subx.general.data.core.api;

public class ForbiddenUrlException extends RuntimeException
{
    public ForbiddenUrlException(String message)
    {
        super(message);
    }
}

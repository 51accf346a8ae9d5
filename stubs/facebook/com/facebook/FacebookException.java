// Stand-in for the Facebook Android SDK, whose dependencies no registry here serves: the service is not rebuilt.
package com.facebook;

public class FacebookException extends RuntimeException
{
    public FacebookException(String message)
    {
        super(message);
    }
}

// Stand-in for the Facebook Android SDK, whose dependencies no registry here serves: the service is not rebuilt.
package com.facebook.login;

/** A successful login; its token is the new current AccessToken. */
public class LoginResult
{
}

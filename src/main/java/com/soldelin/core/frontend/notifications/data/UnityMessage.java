/*
 * Pairs a Unity method name with the string parameters to pass to it.
 */
package com.soldelin.core.frontend.notifications.data;

public class UnityMessage
{
    public String method;
    public String parameters;

    public UnityMessage(String method, String parameters)
    {
        this.method = method;
        this.parameters = parameters;
    }
}

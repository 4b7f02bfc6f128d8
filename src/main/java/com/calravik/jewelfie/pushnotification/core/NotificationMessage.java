/*
 * Plain holder for one push payload's text, link and HTML text, filled by
 * NotificationMessageFactory.
 */
package com.calravik.jewelfie.pushnotification.core;

public class NotificationMessage {
    public String message;
    public String url;
    public String htmlMessage;
}

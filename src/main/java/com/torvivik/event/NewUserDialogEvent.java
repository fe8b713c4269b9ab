/*
 * Empty marker event: its type alone is the message, with no data.
 */
package com.torvivik.event;

public class NewUserDialogEvent {

}

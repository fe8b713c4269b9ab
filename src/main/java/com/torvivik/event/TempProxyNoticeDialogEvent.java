/*
 * Empty marker event; subscribers react to its type alone, since it holds no data.
 */
package com.torvivik.event;

public class TempProxyNoticeDialogEvent {

}

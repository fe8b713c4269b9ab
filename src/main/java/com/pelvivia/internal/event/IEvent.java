/*
 * Contract for a recorded event: its numeric type and whether it may be kept.
 */
package com.pelvivia.internal.event;

import com.pelvivia.util.json.IJsonAble;

/**
 * One recorded event. Events are stored and sent as the JSON of their declared fields.
 */
public interface IEvent extends IJsonAble {

	int getEventType();

	boolean isValid();
}

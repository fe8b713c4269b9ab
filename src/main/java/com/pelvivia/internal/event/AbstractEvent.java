/*
 * Gives every event a toString made of its simple class name followed by its packed string form.
 */
package com.pelvivia.internal.event;

/**
 * Base of the event classes that EventUtils can unpack by type.
 */
public abstract class AbstractEvent implements IEvent {

	@Override
	public String toString() {
		return getClass().getSimpleName() + EventUtils.packToStr(this);
	}
}

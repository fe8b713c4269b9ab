/*
 * Describes an item whose reset, visibility, enabled state, failure, cache, hidden, starred,
 * pinned and persisted status can be read or set.
 */
package com.torvivik.home.selection;

public interface Selectable {
    void reset();

    boolean isVisible();

    boolean isEnabled();

    boolean isDone();

    String getName();

    void setFailed(boolean isFailed);

    boolean isCached();

    void setHidden(boolean isHidden);

    boolean isHidden();

    void setStarred(boolean isStarred);

    boolean isStarred();

    void setPinned(boolean isPinned);

    boolean isPinned();

    void setPersisted(boolean isPersisted);
}

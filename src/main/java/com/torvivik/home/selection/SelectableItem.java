/*
 * Base item with a three-value state and hidden, starred and pinned flags, mirroring some changes
 * into the DialogManager singleton; subclasses supply reset, isVisible and isEnabled.
 */
package com.torvivik.home.selection;

import com.torvivik.home.banner.DialogManager;

public abstract class SelectableItem implements Selectable {

    public static final int STATE_IDLE = 0;
    public static final int STATE_FAILED = -1;
    public static final int STATE_DONE = 1;

    private int state = STATE_IDLE;
    private boolean hidden = false;
    private boolean starred = false;
    private boolean pinned = false;
    protected String name;

    public SelectableItem(String name) {
        this.name = name;
    }

    @Override
    public String getName() {
        return name;
    }

    /**
     * Once the state is DONE it never changes. From IDLE or FAILED, true gives FAILED and false
     * gives DONE.
     */
    @Override
    public void setFailed(boolean failed) {
        if (state != STATE_DONE) {
            state = failed ? STATE_FAILED : STATE_DONE;
        }
    }

    @Override
    public boolean isDone() {
        return state == STATE_DONE;
    }

    @Override
    public boolean isCached() {
        // Answered by DialogManager for this name, not from local state.
        return DialogManager.getInstance().canShow(name);
    }

    @Override
    public void setHidden(boolean hidden) {
        this.hidden = hidden;
    }

    @Override
    public boolean isHidden() {
        return hidden;
    }

    @Override
    public void setStarred(boolean starred) {
        this.starred = starred;
        DialogManager.getInstance().updatePending(name, starred);
    }

    @Override
    public boolean isStarred() {
        return starred;
    }

    @Override
    public void setPinned(boolean pinned) {
        this.pinned = pinned;
        // Pinning also stars the item, but sets the field directly, so updatePending is not called
        // for it. setEnabled receives the pinned value without the name.
        if (pinned) {
            starred = true;
        }
        DialogManager.getInstance().setEnabled(pinned);
    }

    @Override
    public boolean isPinned() {
        return pinned;
    }

    @Override
    public void setPersisted(boolean isPersist) {
        // true marks the item failed; false marks it done and then shows it through DialogManager.
        setFailed(isPersist);
        if (!isPersist) {
            DialogManager.getInstance().show(name);
        }
    }
}

/*
 * Abstract base for requests that ask for several permissions at once; it keeps the strategy that
 * built it, the permission names and the callback, and takes its Context from the strategy.
 */
package com.galdetix.epermission.base;

import com.galdetix.epermission.callback.ListPermissionCallback;

public abstract class ListPermissionRequest<T extends ListPermissionStrategy> extends PermissionRequester {
    protected T strategy;
    protected String[] permissions;
    protected ListPermissionCallback callback;

    public ListPermissionRequest(T strategy) {
        super(strategy.getContext());
        this.strategy = strategy;
    }

    /**
     * Both setters return this so calls can be chained; the array is stored as it is passed.
     */
    public ListPermissionRequest setPermissions(String... permissions) {
        this.permissions = permissions;
        return this;
    }

    public ListPermissionRequest setCallback(ListPermissionCallback callback) {
        this.callback = callback;
        return this;
    }
}

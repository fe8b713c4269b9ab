/*
 * Declares confirm and cancel callbacks, each with and without a source string.
 */
package com.zensanor.permissionlibrary;

public interface PermissionUiCallback {

    void onConfirm();

    void onCancel();

    void onConfirm(String source);

    void onCancel(String source);
}

/*
 * Callback that receives the clicks FragmentClickListener lets through its time filter.
 */
package com.zensanor.permissionlibrary.listener;

import android.view.View;

public interface ViewClickListener {

   void onViewClick(View v);

}

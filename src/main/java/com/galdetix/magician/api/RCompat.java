/*
 * Maps resource ids between the host app and a loaded patch. When Tinker reports a patch as
 * loaded, the id goes through ShareTinkerInternals to get the host or patch identifier; otherwise
 * the id passed in comes back unchanged.
 */
package com.galdetix.magician.api;

import android.content.Context;

import com.galdetix.magician.loader.api.IProguard;
import com.galdetix.magician.loader.shareutil.ShareTinkerInternals;
import com.galdetix.magician.tinker.Tinker;

public class RCompat implements IProguard {

    public static final String TAG = RCompat.class.getSimpleName();


    public static int getHostIdentifier(Context context, int id) {
        return Tinker.getInstance().isTinkerLoaded() ? ShareTinkerInternals.getHostIdentifier(context, id) : id;
    }


    public static int getPatchIdentifier(Context context, int id) {
        return Tinker.getInstance().isTinkerLoaded() ? ShareTinkerInternals.getPatchIdentifier(context, id) : id;
    }
}

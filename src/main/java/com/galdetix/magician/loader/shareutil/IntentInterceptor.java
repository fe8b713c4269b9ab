package com.galdetix.magician.loader.shareutil;

import com.galdetix.magician.loader.api.IProguard;

/**
 * A host-side hook on intents, registered through MagicianCompat and kept by RuntimeEnv.
 */
public interface IntentInterceptor extends IProguard {
}

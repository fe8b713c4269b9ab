/*
 * An immutable pair that TinkerInstaller.install builds from the loader's result intent; Tinker
 * compares loadCode with STATE_PATCH_RUNNING to tell whether a patch is active.
 */
package com.galdetix.magician.tinker;

/**
 * What the loader did at start: the patch version it loaded (null when none) and its state code.
 */
public class TinkerLoadResult {
    public final String currentVersion;
    public final int loadCode;

    public TinkerLoadResult(String currentVersion, int loadCode) {
        this.currentVersion = currentVersion;
        this.loadCode = loadCode;
    }
}

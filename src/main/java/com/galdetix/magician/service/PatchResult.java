/*
 * A Serializable value object that travels as an Intent extra from the patch service to
 * AbstractResultService. Its fields are public and are filled in by the sender.
 */
package com.galdetix.magician.service;

import java.io.Serializable;

/**
 * The outcome of one patch install, sent from the patch service to the result service.
 */
public class PatchResult implements Serializable {
    /**
     * A fixed serialVersionUID ties the stream format to this number rather than to a hash
     * computed from the class shape.
     */
    private static final long serialVersionUID = 1L;

    public boolean isSuccess;
    /** The downloaded file, set when the service copied it into the patch store. */
    public String rawPatchFilePath;
    public long costTime;
    public int patchType;
    /**
     * Throwable is Serializable, so the exception crosses with the rest of the result.
     */
    public Throwable e;
    /** The md5 of the installed patch. */
    public String patchVersion;
    /** The app versions the patch was made for. */
    public String targetVersion;

    @Override
    public String toString() {
        return "PatchResult{isSuccess=" + isSuccess + ", rawPatchFilePath=" + rawPatchFilePath + ", costTime=" + costTime
                + ", patchType=" + patchType + ", patchVersion=" + patchVersion + ", targetVersion=" + targetVersion
                + ", e=" + e + "}";
    }
}

/*
 * Keeps one process-wide ITranist in a static field. Registering again replaces the previous
 * handler, and getMagicTranist returns null until something is registered.
 */
package com.galdetix.magician.api.tranist;

import com.galdetix.magician.loader.api.IProguard;

/**
 * Holds the {@link ITranist} used by {@link MagicianTranistActivity}.
 */
public class TranistManager implements IProguard {

    public static final String TRANIST_ACTION = "com.galdetix.magician.MAGIC_TRANIST";

    static ITranist magicTranist = null ;

    public static void resigisterMagicTranist( ITranist iTranist ){
        magicTranist = iTranist ;
    }


    public static ITranist getMagicTranist(){
        return magicTranist;
    }
}

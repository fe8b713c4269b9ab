/*
 * Relays an intent to a pluggable handler. Started with TranistManager.TRANIST_ACTION, it passes
 * the intent to the ITranist registered in TranistManager and finishes when the handler calls
 * back. A missing intent, any other action, or no registered handler makes it finish at once
 * without setting a result. Results from activities it starts are passed straight back as
 * RESULT_OK, and the back key is consumed so the user cannot leave before the handler answers.
 */
package com.galdetix.magician.api.tranist;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.KeyEvent;

import com.galdetix.magician.loader.api.IProguard;
import com.galdetix.magician.loader.api.MagicianLog;

/**
 * Hands the incoming transit intent to the registered {@link ITranist} and returns its result.
 */

public class MagicianTranistActivity extends Activity implements IProguard {

    String tag = "MagicianTranistActivity";


    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        MagicianLog.d(tag, "MagicianTranistActivity - onCreate" );
        Intent intent = getIntent() ;
        if( intent == null ){
            finish();
        }else{

            String action = intent.getAction();
            if( TranistManager.TRANIST_ACTION.equals(action) ){

                MagicianLog.d(tag, "MagicianTranistActivity - onCreate -action :  " + action );
                dispatchTranistIntent( intent );
            }else{
                finish();
            }
        }

    }

    private void dispatchTranistIntent( Intent intent ){
        ITranist magicTranist = TranistManager.getMagicTranist();

        if( magicTranist == null ){
            MagicianLog.d(tag, "MagicianTranistActivity - onCreate  getMagicTranist null  " );
            finish();
            return;
        }
        // The callback reuses the intent that started this activity, so extras from resultBundle
        // are merged into it and returned as RESULT_OK; a null bundle finishes with no result,
        // which the caller receives as the default RESULT_CANCELED.
        magicTranist.handleTranistIntent(this, intent, new ITranist.ITranistCallback() {
            @Override
            public void onTranistBack(Bundle resultBundle) {

                if( resultBundle != null ){
                    intent.putExtras(resultBundle);
                    setResult(Activity.RESULT_OK ,intent);
                }

                finish();
            }
        });
    }



    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        MagicianLog.d(tag, "MagicianTranistActivity - onActivityResult : " + (data == null ?"null" : data.toString()) );
        // resultCode is ignored: whatever comes back, including null data or a cancel, is
        // forwarded as RESULT_OK.
        setResult( Activity.RESULT_OK, data );
        finish();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return keyCode == KeyEvent.KEYCODE_BACK;
    }
}

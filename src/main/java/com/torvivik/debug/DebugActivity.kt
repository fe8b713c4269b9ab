/*
 * Debug screen with one checkbox that shows and toggles the API encryption flag, saving each
 * change through ApiEncryptionSwitch.
 */
package com.torvivik.debug

import android.os.Bundle
import android.support.v4.app.FragmentActivity
import com.torvivik.R
import kotlinx.android.synthetic.main.activity_debug.*

class DebugActivity : FragmentActivity(){
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_debug)
        var isApiEncrypt = ApiEncryptionSwitch.isOpen()
        updateApiStatus(isApiEncrypt)

        cbNet.setOnClickListener {
            // Toggles a local copy, then updates the checkbox and the stored flag to match.
            isApiEncrypt = !isApiEncrypt
            updateApiStatus(isApiEncrypt)
            ApiEncryptionSwitch.updateEncryptStatus(isApiEncrypt)
        }
    }


    private fun updateApiStatus(isApiEncrypt: Boolean) {
        cbNet.isChecked = isApiEncrypt

    }
}

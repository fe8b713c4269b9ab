/*
 * Holds an on/off flag for API encryption in memory, backed by SharedPrefs so the choice survives
 * restarts.
 */
package com.torvivik.debug

import com.torvivik.common.SharedPrefs

class ApiEncryptionSwitch {

    companion object {

        const val SP_NAME: String = "gsq_debug"
        const val KEY_API_CONTENT_ENCRYPT: String = "key_api_encrypt"

        private var openEncryption = true

        /**
         * Defaults to on when nothing is stored; until this runs, the in-memory flag is also on.
         */
        fun initSwitch() {
            openEncryption = SharedPrefs.getBoolean(SP_NAME,KEY_API_CONTENT_ENCRYPT, true)
        }

        /**
         * 当前为开启状态
         */
        fun isOpen() = openEncryption

        fun updateEncryptStatus(boolean: Boolean) {
            openEncryption = boolean
            SharedPrefs.putBoolean(SP_NAME,KEY_API_CONTENT_ENCRYPT, openEncryption)
        }
    }
}

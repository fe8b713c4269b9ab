/*
 * Groups compile-time network constants: status and fallback error codes with their message, key
 * names for code, message, data, parameter JSON and headers, the POST method name and a log tag.
 */
package com.torvivik.sdknet

class NetConstants {

    companion object {
        const val DEFAULT_ENCRYPT_KEY: String = "YOUR_DEFAULT_ENCRYPT_KEY"
        const val CODE_HTTP_401: Int = 401
        const val CODE_CONNECT_TIMEOUT: Int = 3000
        const val DEFAULT_ERROR_CODE: Int = 2000
        const val DEFAULT_ERROR_MSG: String = "服务端响应异常"
        const val CODE_BAD_REQUEST: Int = 400
        const val BAD_REQUEST: String = "BADREQUEST"
        const val TAG_SDK_NET = "SDK_NET"
        const val HTTP_METHOD_NAME_POST = "POST"
        const val KEY_CODE = "code"
        const val KEY_MESSAGE = "msg"
        const val KEY_DATA = "data"
        const val KEY_COMMON_PARAMS = "commonParamJson"
        const val KEY_EXTRA_PARAMS = "extraParamJson"
        const val KEY_HEADER_TOKEN = "token"
        const val KEY_HEADER_AUTH = "auth"
    }

}

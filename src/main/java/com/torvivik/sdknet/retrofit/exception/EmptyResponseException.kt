package com.torvivik.sdknet.retrofit.exception

import java.io.IOException

/**
 * The response had no body.
 */
class EmptyResponseException : IOException()

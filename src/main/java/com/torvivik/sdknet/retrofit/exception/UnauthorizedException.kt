package com.torvivik.sdknet.retrofit.exception

import java.io.IOException

/**
 * The server answered code 401: the login token has expired.
 */
class UnauthorizedException : IOException()

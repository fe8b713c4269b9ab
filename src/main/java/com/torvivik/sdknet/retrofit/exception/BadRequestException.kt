package com.torvivik.sdknet.retrofit.exception

import java.io.IOException

/**
 * The server answered BADREQUEST: it could not read the request.
 */
class BadRequestException : IOException()

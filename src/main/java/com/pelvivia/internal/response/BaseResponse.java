package com.pelvivia.internal.response;

import com.pelvivia.util.json.IJsonAble;

/**
 * Base of the server answers, unpacked by WlbJsonUtils from the response body.
 */
public abstract class BaseResponse implements IJsonAble {
}

/*
 * Empty class with no fields or members, so only its type carries meaning.
 */
package com.torvivik.event

class HomeSearchGuideEvent

/*
 * Empty interface that declares no members for its implementers.
 */
package com.torvivik.base.list

interface IBaseView {

}

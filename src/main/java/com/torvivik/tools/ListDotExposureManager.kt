/*
 * Records, per key, which list positions have already been dotted, through one shared instance
 * from get(). Keys are stored by their hashCode, so two keys with equal hashes share one position
 * list.
 */
package com.torvivik.tools

class ListDotExposureManager private constructor(){

    private val cache=HashMap<Any,MutableList<Int>>()



    fun hasDoted(key:Any?,pos: Int):Boolean{
        return if(key!=null){
            val list=cache[key.hashCode()]
            if(list!=null){
                list.indexOf(pos)!=-1
            }else{
                false
            }
        }else{
            false
        }
    }
    fun dot(key: Any?,pos:Int){
        if(key!=null){
            val list=cache[key.hashCode()]
            if(list!=null){
                // There is no duplicate check, so dotting the same position twice stores it twice;
                // hasDoted gives the same answer either way.
                list.add(pos)
            }else{
                cache[key.hashCode()]= mutableListOf(pos)
            }
        }
    }

    companion object {
        private var instance: ListDotExposureManager? = null
        @JvmStatic
        fun get(): ListDotExposureManager {
            if (instance == null) {
                instance = ListDotExposureManager()
            }
            return instance!!
        }
    }
}

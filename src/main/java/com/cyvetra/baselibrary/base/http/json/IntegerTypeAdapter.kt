/*
 * Reads through the double adapter and truncates to Int, so "7.9" becomes 7.
 */
package com.cyvetra.baselibrary.base.http.json

import com.google.gson.stream.JsonReader
import java.io.IOException

class IntegerTypeAdapter:DoubleTypeAdapter() {
    @Throws(IOException::class)
    override fun read(`in`: JsonReader): Number? {
        return  super.read(`in`)?.toInt()
    }
}

/*
 * Reads through the double adapter's lenient rules and narrows the result to Float.
 */
package com.cyvetra.baselibrary.base.http.json

import com.google.gson.stream.JsonReader
import java.io.IOException

class FloatTypeAdapter: DoubleTypeAdapter() {
    @Throws(IOException::class)
    override fun read(`in`: JsonReader): Number? {
        return super.read(`in`)?.toFloat()
    }
}

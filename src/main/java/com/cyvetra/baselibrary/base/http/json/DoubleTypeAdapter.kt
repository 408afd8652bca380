/*
 * Reads numbers for Gson from numeric or string tokens as a Double; unparsable strings, null and
 * other tokens become 0 rather than null, and the Float, Integer and Long adapters convert this
 * result.
 */
package com.cyvetra.baselibrary.base.http.json

import com.google.gson.TypeAdapter
import com.google.gson.stream.JsonReader
import com.google.gson.stream.JsonToken
import com.google.gson.stream.JsonWriter
import java.io.IOException

open class DoubleTypeAdapter : TypeAdapter<Number?>() {
    override fun write(out: JsonWriter, value: Number?) {
        out.value(value)
    }
    @Throws(IOException::class)
    override fun read(`in`: JsonReader): Number? {

        when(`in`.peek()){
            JsonToken.NUMBER->return `in`.nextDouble()
            JsonToken.STRING-> {
                return try {
                    // For example "3.5" gives 3.5 and "abc" gives 0.
                    `in`.nextString().toDouble()
                } catch (ex: NumberFormatException) {
                    0
                }
            }
            JsonToken.NULL->{
                `in`.nextNull()
                return 0
            }
            else->{}
        }
        `in`.skipValue()
        return 0
    }
}

/*
 * Reads any scalar JSON value for Gson as a String, so numbers keep their text and booleans become
 * "true" or "false".
 */
package com.cyvetra.baselibrary.base.http.json

import com.google.gson.TypeAdapter
import com.google.gson.stream.JsonReader
import com.google.gson.stream.JsonToken
import com.google.gson.stream.JsonWriter
import java.io.IOException

class StringTypeAdapter : TypeAdapter<String?>() {
    override fun write(out: JsonWriter?, value: String?) {
        if (out != null) {
            out.value(value)
        }
    }

    @Throws(IOException::class)
    override fun read(`in`: JsonReader): String? {
        when(`in`.peek()){
            JsonToken.STRING,JsonToken.NUMBER-> return `in`.nextString()
            JsonToken.BOOLEAN-> return `in`.nextBoolean().toString()
            JsonToken.NULL-> {
                `in`.nextNull()
                return null
            }
            else->{}
        }
        // Objects and arrays are consumed and read as null; a JSON null also reads as null.
        `in`.skipValue()
        return null
    }
}

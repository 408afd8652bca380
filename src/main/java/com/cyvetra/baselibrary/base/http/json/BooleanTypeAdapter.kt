/*
 * Reads lenient JSON booleans for Gson: real booleans, the exact strings true or false, and
 * numbers, where only 1 means true.
 */
package com.cyvetra.baselibrary.base.http.json

import com.google.gson.TypeAdapter
import com.google.gson.stream.JsonReader
import com.google.gson.stream.JsonToken
import com.google.gson.stream.JsonWriter
import java.io.IOException

class BooleanTypeAdapter : TypeAdapter<Boolean?>() {
    override fun write(out: JsonWriter, value: Boolean?) {
        out.value(value)
    }

    @Throws(IOException::class)
    override fun read(`in`: JsonReader): Boolean? {

        when(`in`.peek()){
            JsonToken.BOOLEAN-> return `in`.nextBoolean()
            JsonToken.STRING-> {
                val value = `in`.nextString()
                // Any other string, such as "yes" or "True", yields null.
                return if (value=="true"||value=="false") {
                    value.toBoolean()
                }else{
                    null
                }
            }

            JsonToken.NUMBER-> return `in`.nextInt()==1

            JsonToken.NULL->{
                `in`.nextNull()
                return null
            }
            else->{}
        }
        // Objects and arrays are skipped whole so the reader stays in step, and they read as null.
        `in`.skipValue()
        return null
    }
}

/*
 * Deserializes a JSON array into a list by handing each element back to Gson with the list's
 * declared element type; anything that is not an array, or a list type without a type argument,
 * gives null.
 */
package com.cyvetra.baselibrary.base.http.json

import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonDeserializer
import com.google.gson.JsonElement
import com.google.gson.JsonParseException
import java.lang.reflect.ParameterizedType
import java.lang.reflect.Type

/**
 * 将服务器返回的数组解析为list，不是数组时返回null
 */
class ListTypeAdapter : JsonDeserializer<List<*>?> {
    @Throws(JsonParseException::class)
    override fun deserialize(json: JsonElement, typeOfT: Type, context: JsonDeserializationContext): List<*>? {
        var list: MutableList<Any>? = null
        if (json.isJsonArray && typeOfT is ParameterizedType) {
            val jsonArray = json.asJsonArray
            val elementType = typeOfT.actualTypeArguments[0]
            // An empty array yields an empty list, not null.
            list = mutableListOf()
            for (item in 0 until jsonArray.size()){
                val jsonElem = jsonArray.get(item)
                list.add(context.deserialize(jsonElem, elementType))
            }
        }
        return list
    }
}

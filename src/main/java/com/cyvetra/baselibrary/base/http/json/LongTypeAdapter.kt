/*
 * Reads through the double adapter and converts to Long, keeping values beyond Int range.
 */
package com.cyvetra.baselibrary.base.http.json

import com.google.gson.stream.JsonReader
import java.io.IOException

/**
 * 处理时间差Long超过int范围时会显示int最大值的情况
 */
class LongTypeAdapter: DoubleTypeAdapter() {
    @Throws(IOException::class)
    override fun read(`in`: JsonReader): Number? {
        return  super.read(`in`)?.toLong()
    }
}

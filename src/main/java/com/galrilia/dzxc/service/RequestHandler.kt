/*
 * Turns OkHttp responses into the type each request asks for and maps request failures onto the
 * HTTP library's exception types. requestSucceed passes raw Response objects through and rejects
 * non-2xx codes. It decodes Bitmaps from the stream; otherwise it reads the body as text once,
 * logs it and returns it as a String, JSONObject, JSONArray or Gson-built bean, and HttpData beans
 * are further checked on their status field. requestFail sorts low-level exceptions by type and
 * uses the device's connectivity state to tell a lost network from an unreachable server.
 */
package com.galrilia.dzxc.service

import android.app.Application
import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.ConnectivityManager

import androidx.lifecycle.LifecycleOwner

import com.galrilia.dzxc.R
import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.google.gson.JsonSyntaxException
import com.google.gson.internal.bind.TypeAdapters
import com.hjq.http.EasyLog
import com.hjq.http.config.IRequestHandler
import com.hjq.http.exception.CancelException
import com.hjq.http.exception.DataException
import com.hjq.http.exception.HttpException
import com.hjq.http.exception.NetworkException
import com.hjq.http.exception.ResponseException
import com.hjq.http.exception.ResultException
import com.hjq.http.exception.ServerException
import com.hjq.http.exception.TimeoutException
import com.hjq.http.exception.TokenException
import com.cyvetra.baselibrary.base.http.json.BooleanTypeAdapter
import com.cyvetra.baselibrary.base.http.json.DoubleTypeAdapter
import com.cyvetra.baselibrary.base.http.json.FloatTypeAdapter
import com.cyvetra.baselibrary.base.http.json.IntegerTypeAdapter
import com.cyvetra.baselibrary.base.http.json.LongTypeAdapter
import com.cyvetra.baselibrary.base.http.json.StringTypeAdapter
import com.cyvetra.baselibrary.base.http.model.HttpData

import java.io.IOException
import java.lang.reflect.Type
import java.net.SocketTimeoutException
import java.net.UnknownHostException

import okhttp3.Response
import okhttp3.ResponseBody

import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

/**
 *    desc   : 请求处理类
 */
class RequestHandler(val application: Application) : IRequestHandler {

    /**
     * Built on the first bean response and reused by later ones. It registers the base library's
     * type adapters for String and for both the primitive and boxed forms of Boolean, Int, Long,
     * Float and Double.
     */
    private var mGson: Gson? = null

    override fun requestSucceed(
        lifecycle: LifecycleOwner?, response: Response,
        type: Type?
    ): Any? {
        // 如果这个 okhttp 请求的 result 等于 response 则直接返回 response
        if (Response::class.java == type) {
            // This return comes before the success check, so callers that ask for Response also
            // receive error codes and must read the body themselves.
            return response
        }

        // For example, a 404 response throws ResponseException whose text ends with the code 404
        // and the server's message, and the response is attached to the exception.
        if (!response.isSuccessful) {
            throw ResponseException(
                application.getString(R.string.http_response_error)
                        + "，responseCode：" + response.code + "，message：" + response.message, response
            )
        }
        // A response without a body yields null for every requested type below.
        val body: ResponseBody = response.body ?: return null
        // The raw byte stream is decoded directly, so no text is read or logged. BitmapFactory
        // returns null when the bytes are not an image.
        if (Bitmap::class.java == type) {
            // 返回 Bitmap 对象
            return BitmapFactory.decodeStream(body.byteStream())
        }

        // 代码能执行到这里，说明没有自定义解析结果，使用 Gson 进行解析
        var result: Any?
        var text: String
        try {
            // The body can be read only once, so this text is the single source for the log and
            // for every parse below.
            text = body.string()
            result = text
        } catch (e: IOException) {
            // 数据解析异常
            throw DataException(
                application.getString(R.string.http_data_explain_error),
                e
            )
        }
        EasyLog.json(text)
        if (String::class.java == type) {
            // 返回字符串
            return result
        }
        if (JSONObject::class.java == type) {
            // 返回 JSONObject 对象
            result = try {
                JSONObject(text)
            } catch (e: JSONException) {
                // 数据解析异常
                throw DataException(
                    application.getString(R.string.http_data_explain_error),
                    e
                )
            }
        } else if (JSONArray::class.java == type) {
            result = try {
                // 返回 JSONArray 对象
                JSONArray(text)
            } catch (e: JSONException) {
                // 数据解析异常
                throw DataException(
                    application.getString(R.string.http_data_explain_error),
                    e
                )
            }
        } else {
            // 返回 Bean 对象
            try {
                if (mGson == null) {
                    mGson = GsonBuilder()
                        .registerTypeAdapterFactory(
                            TypeAdapters.newFactory(
                                String::class.java,
                                StringTypeAdapter()
                            )
                        )
                        .registerTypeAdapterFactory(
                            TypeAdapters.newFactory(
                                Boolean::class.javaPrimitiveType,
                                Boolean::class.javaObjectType,
                                BooleanTypeAdapter()
                            )
                        )
                        .registerTypeAdapterFactory(
                            TypeAdapters.newFactory(
                                Int::class.javaPrimitiveType,
                                Int::class.javaObjectType,
                                IntegerTypeAdapter()
                            )
                        )
                        .registerTypeAdapterFactory(
                            TypeAdapters.newFactory(
                                Long::class.javaPrimitiveType,
                                Long::class.javaObjectType,
                                LongTypeAdapter()
                            )
                        )
                        .registerTypeAdapterFactory(
                            TypeAdapters.newFactory(
                                Float::class.javaPrimitiveType,
                                Float::class.javaObjectType,
                                FloatTypeAdapter()
                            )
                        )
                        .registerTypeAdapterFactory(
                            TypeAdapters.newFactory(
                                Double::class.javaPrimitiveType,
                                Double::class.javaObjectType,
                                DoubleTypeAdapter()
                            )
                        )
                        .create()
                }
                if (mGson != null) {
                    // Deserializes into the caller's declared type, and a JsonSyntaxException
                    // becomes DataException. A result whose type is not HttpData skips the status
                    // check below.
                    result = mGson!!.fromJson(text, type)
                }
            } catch (e: JsonSyntaxException) {
                // 数据解析异常
                throw DataException(
                    application.getString(R.string.http_data_explain_error),
                    e
                )
            }

            // 判断有没有自定义的 Result 类型
            if (result is HttpData<*>) {
                // Only status 200 counts as success. 401 becomes TokenException, and any other
                // status becomes ResultException carrying the parsed model.
                // 判断服务器返回是否成功
                if (result.status == 200) return result

                // 401：请求要求用户的身份认证
                if (result.status == 401) {
                    // Token 失效
                    throw TokenException(result.msg)
                } else {
                    // 请求结果异常
                    throw ResultException(result.msg, result)
                }
            }
        }
        // Returns the parsed JSONObject, JSONArray or non-HttpData bean, because String and Bitmap
        // results have already returned above.
        return result
    }

    /**
     * Each branch builds an exception with a localized message from resources and keeps the
     * original exception as its cause. HttpException subclasses are the exception: they are
     * returned unchanged, so exceptions thrown by requestSucceed keep their type.
     */
    override fun requestFail(lifecycle: LifecycleOwner?, e: Exception?): Exception {
        return if (e is HttpException) { // 请求失败（自定义异常）
            if (e is TokenException) {
                // Token 失效异常
            }
            e // 返回原异常
        } else if (e is SocketTimeoutException) { // 请求超时（服务器处理超时）
            TimeoutException(
                application.getString(R.string.http_server_out_time), e
            )
        } else if (e is UnknownHostException) { // 网络异常（可能连接不上公网或内网）
            // activeNetworkInfo is null when no network is active, and that case is treated the
            // same as a network that is present but not connected.
            val networkInfo =
                (application.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager).activeNetworkInfo
            if (networkInfo == null || !networkInfo.isConnected) {
                // 当前设备连接不上网络
                return NetworkException(
                    application.getString(R.string.http_network_error), e
                )
            } else {
                // 当前设备已经连接上网络，则连接不上服务器
                return ServerException(application.getString(R.string.http_server_error), e)
            }
        } else if (e is IOException) { // 流异常
            // SocketTimeoutException and UnknownHostException are IOException subclasses, so the
            // branches above must stay before this one, or they would also become CancelException.
            CancelException(application.getString(R.string.http_request_cancel), e)
        } else { // 未知异常（其他异常）
            // Covers anything else, including a null e, in which case the message is null too.
            HttpException(e?.message, e)
        }
    }
}

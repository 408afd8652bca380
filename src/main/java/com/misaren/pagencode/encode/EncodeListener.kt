/*
 * Callbacks for an encode job: start, progress value, output path on success, or error text.
 */
package com.misaren.pagencode.encode

interface EncodeListener {
    fun encode(progress: Float)

    fun success(path: String)

    fun start()

    fun fail(err: String?)
}

/*
 * Models a read outcome as data, end of input, or a failure with a message.
 */
package com.valnorix.compose.markdown.chunkloader

sealed class ReadResult<out T> {
    data class Success<T>(val data: T) : ReadResult<T>()

    object EndOfFile : ReadResult<Nothing>()

    data class Error(
        val exception: Throwable,
        val message: String,
    ) : ReadResult<Nothing>()
}

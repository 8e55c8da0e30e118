package com.talraro.huixue.japan.common.json

import com.google.gson.TypeAdapter
import com.google.gson.stream.JsonReader
import com.google.gson.stream.JsonToken
import com.google.gson.stream.JsonWriter

/** Reads a flag the server sends as 0/1 (or true/false) into a Boolean, and writes it as 0/1. */
class IntToBooleanTypeAdapter : TypeAdapter<Boolean>() {
    override fun write(out: JsonWriter, value: Boolean?) {
        if (value == null) out.nullValue() else out.value(if (value) 1 else 0)
    }

    /**
     * Strings count as true only for "1" or "true" in any case, so "0", "yes" and "" are false. An
     * object or array token throws IllegalStateException.
     */
    override fun read(reader: JsonReader): Boolean? = when (reader.peek()) {
        JsonToken.NULL -> { reader.nextNull(); null }
        JsonToken.BOOLEAN -> reader.nextBoolean()
        // Any non-zero number is true, e.g. 2. A non-integer such as 1.5 throws
        // NumberFormatException.
        JsonToken.NUMBER -> reader.nextInt() != 0
        else -> reader.nextString().let { it == "1" || it.equals("true", true) }
    }
}

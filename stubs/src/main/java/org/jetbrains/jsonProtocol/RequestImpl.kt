// Stand-in for the host IDE's platform: a command of a JSON protocol sent as {"id": N, "method": M, "params": {...}}; subclasses
// put their parameters (strings, numbers, booleans, lists, maps, enums by their protocol names, other JSON).
package org.jetbrains.jsonProtocol

import com.google.gson.Gson
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import io.netty.buffer.ByteBuf
import io.netty.buffer.Unpooled

abstract class RequestImpl<RESULT>(override val methodName: String, override val resultReadMethodName: String? = null) : Request<RESULT> {
  protected val params = JsonObject()
  private var id = -1

  /** Puts a parameter; a null value is left out. */
  protected fun put(name: String, value: Any?) {
    if (value != null) params.add(name, toJson(value))
  }

  override fun finalize(id: Int) {
    this.id = id
  }

  val message: JsonObject
    get() {
      val message = JsonObject()
      message.addProperty("id", id)
      message.addProperty("method", methodName)
      if (params.size() > 0) message.add("params", params)
      return message
    }

  override val buffer: ByteBuf
    get() = Unpooled.copiedBuffer(message.toString(), Charsets.UTF_8)

  override fun toString() = message.toString()

  companion object {
    private val gson = Gson()

    fun toJson(value: Any): JsonElement = when (value) {
      is JsonElement -> value
      is Enum<*> -> gson.toJsonTree(protocolName(value))
      is Map<*, *> -> JsonObject().also { o -> value.forEach { (k, v) -> if (v != null) o.add(k.toString(), toJson(v)) } }
      is Iterable<*> -> com.google.gson.JsonArray().also { a -> value.forEach { if (it != null) a.add(toJson(it)) } }
      is Array<*> -> toJson(value.asList())
      else -> gson.toJsonTree(value)
    }

    /** An enum constant's name in the protocol: its own text when it says one, else its name in camel case (BREAK_ON_START: breakOnStart). */
    fun protocolName(value: Enum<*>): String {
      val text = value.toString()
      if (text != value.name) return text
      val parts = value.name.lowercase().split('_')
      return parts.first() + parts.drop(1).joinToString("") { it.replaceFirstChar(Char::uppercaseChar) }
    }
  }
}

// Stand-in for the host IDE's platform: the handlers of a protocol's events by method name; an event read once is handed to each
// handler of its method, in the order they were added.
package org.jetbrains.jsonProtocol

import org.jetbrains.io.JsonReaderEx
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CopyOnWriteArrayList

class EventMap<R : Any>(private val protocolReader: Any) {
  private val nameToHandlers = ConcurrentHashMap<String, MutableList<(Any?) -> Unit>>()
  private val nameToType = ConcurrentHashMap<String, EventType<*, R>>()

  @Suppress("UNCHECKED_CAST")
  fun <T : Any?> add(type: EventType<T, R>, handler: (T) -> Unit) {
    nameToType[type.methodName] = type
    nameToHandlers.computeIfAbsent(type.methodName) { CopyOnWriteArrayList() }.add(handler as (Any?) -> Unit)
  }

  fun addMulti(vararg types: EventType<*, R>, eventHandler: (Any?) -> Unit) {
    for (type in types) {
      nameToType[type.methodName] = type
      nameToHandlers.computeIfAbsent(type.methodName) { CopyOnWriteArrayList() }.add(eventHandler)
    }
  }

  /** Reads the event of the method (its parameters from the reader) and hands it to the method's handlers; false when none. */
  @Suppress("UNCHECKED_CAST")
  fun handleEvent(method: String, data: JsonReaderEx?): Boolean {
    val handlers = nameToHandlers[method]
    val type = nameToType[method]
    if (handlers == null || handlers.isEmpty() || type == null) return false
    val event = type.read(protocolReader as R, data ?: JsonReaderEx("{}"))
    for (handler in handlers) handler(event)
    return true
  }

  fun hasHandlers(method: String): Boolean = nameToHandlers[method]?.isNotEmpty() == true
}

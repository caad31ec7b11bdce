// Stand-in for the host IDE's platform: an event of a protocol, by its method name, read with the protocol's reader.
package org.jetbrains.jsonProtocol

import org.jetbrains.io.JsonReaderEx

abstract class EventType<T, R>(val methodName: String) {
  abstract fun read(protocolReader: R, reader: JsonReaderEx): T
}

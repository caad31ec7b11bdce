// Stand-in for the host IDE's platform: a command of a protocol: its method, the message to send (once its sequence number is
// set), and the name of the protocol reader's method that reads its result (none: the command has no result).
package org.jetbrains.jsonProtocol

import io.netty.buffer.ByteBuf

interface Request<RESULT> {
  val methodName: String

  val buffer: ByteBuf

  val resultReadMethodName: String?
    get() = null

  fun finalize(id: Int)
}

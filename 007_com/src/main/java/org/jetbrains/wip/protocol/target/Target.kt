package org.jetbrains.wip.protocol.target

import org.jetbrains.io.JsonReaderEx
import org.jetbrains.jsonProtocol.EventType
import org.jetbrains.jsonProtocol.RequestImpl
import org.jetbrains.wip.protocol.ProtocolResponseReader

// The Target domain of the DevTools protocol: the workers a page starts, attached as sessions of its connection.

interface TargetInfoValue {
  fun targetId(): String

  /**
   * The target's kind, such as "worker" or "service_worker".
   */
  fun type(): String

  fun url(): String
}

interface AttachedToTargetEventData {
  /**
   * The session the worker's messages travel by; the same id comes back in detachedFromTarget and
   * receivedMessageFromTarget.
   */
  fun sessionId(): String

  fun targetInfo(): TargetInfoValue

  companion object TYPE : EventType<AttachedToTargetEventData, ProtocolResponseReader>("Target.attachedToTarget") {
    override fun read(protocolReader: ProtocolResponseReader, reader: JsonReaderEx) = protocolReader.readTargetAttachedToTargetEventData(reader)
  }
}

interface DetachedFromTargetEventData {
  fun sessionId(): String

  companion object TYPE : EventType<DetachedFromTargetEventData, ProtocolResponseReader>("Target.detachedFromTarget") {
    override fun read(protocolReader: ProtocolResponseReader, reader: JsonReaderEx) = protocolReader.readTargetDetachedFromTargetEventData(reader)
  }
}

interface ReceivedMessageFromTargetEventData {
  fun sessionId(): String

  /**
   * A whole protocol message of the worker as JSON text, to be read again on its own.
   */
  fun message(): String

  companion object TYPE : EventType<ReceivedMessageFromTargetEventData, ProtocolResponseReader>("Target.receivedMessageFromTarget") {
    override fun read(protocolReader: ProtocolResponseReader, reader: JsonReaderEx) = protocolReader.readTargetReceivedMessageFromTargetEventData(reader)
  }
}

/** Workers the page starts are attached as sessions; with waitForDebuggerOnStart they wait until they are set up. */
class SetAutoAttach(autoAttach: Boolean, waitForDebuggerOnStart: Boolean) : RequestImpl<Any?>("Target.setAutoAttach") {
  init {
    put("autoAttach", autoAttach)
    // A waiting worker runs only once RunIfWaitingForDebugger is sent to it through
    // SendMessageToTarget.
    put("waitForDebuggerOnStart", waitForDebuggerOnStart)
  }
}

class SendMessageToTarget(message: String, sessionId: String) : RequestImpl<Any?>("Target.sendMessageToTarget") {
  init {
    put("message", message)
    // The session id from attachedToTarget; the message goes to that worker only.
    put("sessionId", sessionId)
  }
}

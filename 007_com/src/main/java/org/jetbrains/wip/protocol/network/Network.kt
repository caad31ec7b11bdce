package org.jetbrains.wip.protocol.network

import org.jetbrains.io.JsonReaderEx
import org.jetbrains.jsonProtocol.EventType
import org.jetbrains.jsonProtocol.RequestImpl
import org.jetbrains.wip.protocol.ProtocolResponseReader

// The Network domain of the DevTools protocol: the page's requests as the console reports them.

enum class ResourcePriority { VERY_LOW, LOW, MEDIUM, HIGH, VERY_HIGH, NO_ENUM_CONST }

interface ResponseValue {
  fun url(): String

  fun status(): Int

  fun statusText(): String
}

interface RequestWillBeSentEventData {
  /**
   * The same request id in requestWillBeSent, responseReceived and loadingFailed ties one
   * request's events together.
   */
  fun requestId(): String

  fun request(): RequestValue

  fun initiator(): InitiatorValue

  companion object TYPE : EventType<RequestWillBeSentEventData, ProtocolResponseReader>("Network.requestWillBeSent") {
    override fun read(protocolReader: ProtocolResponseReader, reader: JsonReaderEx) = protocolReader.readNetworkRequestWillBeSentEventData(reader)
  }
}

interface ResponseReceivedEventData {
  fun requestId(): String

  fun response(): ResponseValue

  companion object TYPE : EventType<ResponseReceivedEventData, ProtocolResponseReader>("Network.responseReceived") {
    override fun read(protocolReader: ProtocolResponseReader, reader: JsonReaderEx) = protocolReader.readNetworkResponseReceivedEventData(reader)
  }
}

interface LoadingFailedEventData {
  fun requestId(): String

  fun errorText(): String

  /**
   * True when the request was canceled rather than failing on its own; errorText is given either
   * way.
   */
  val canceled: Boolean

  companion object TYPE : EventType<LoadingFailedEventData, ProtocolResponseReader>("Network.loadingFailed") {
    override fun read(protocolReader: ProtocolResponseReader, reader: JsonReaderEx) = protocolReader.readNetworkLoadingFailedEventData(reader)
  }
}

/**
 * Until this request is sent, the browser reports none of the Network events above.
 */
class Enable : RequestImpl<Any?>("Network.enable")

/** Headers the page's requests carry from now on. */
class SetExtraHTTPHeaders(headers: Map<String, String>) : RequestImpl<Any?>("Network.setExtraHTTPHeaders") {
  init {
    // The map is sent as one JSON object of header names to values.
    put("headers", headers)
  }
}

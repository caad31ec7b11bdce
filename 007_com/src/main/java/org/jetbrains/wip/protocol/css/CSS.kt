package org.jetbrains.wip.protocol.css

import org.jetbrains.io.JsonReaderEx
import org.jetbrains.jsonProtocol.EventType
import org.jetbrains.jsonProtocol.RequestImpl
import org.jetbrains.wip.protocol.ProtocolResponseReader

// The CSS domain of the DevTools protocol: the page's style sheets as they come and go.

interface CSSStyleSheetHeaderValue {
  /**
   * StyleSheetRemoved and StyleSheetChanged events give only this id, so they are matched to the
   * added header by it.
   */
  fun styleSheetId(): String

  fun frameId(): String

  fun sourceURL(): String

  /**
   * Null when the style sheet has no source map; WipStyleSheet stores its source map once found.
   */
  val sourceMapURL: String?
}

interface StyleSheetAddedEventData {
  fun header(): CSSStyleSheetHeaderValue

  /**
   * The event's name must match the protocol's method exactly; the event map picks the handlers by
   * this string.
   */
  companion object TYPE : EventType<StyleSheetAddedEventData, ProtocolResponseReader>("CSS.styleSheetAdded") {
    override fun read(protocolReader: ProtocolResponseReader, reader: JsonReaderEx) = protocolReader.readCSSStyleSheetAddedEventData(reader)
  }
}

interface StyleSheetRemovedEventData {
  fun styleSheetId(): String

  companion object TYPE : EventType<StyleSheetRemovedEventData, ProtocolResponseReader>("CSS.styleSheetRemoved") {
    override fun read(protocolReader: ProtocolResponseReader, reader: JsonReaderEx) = protocolReader.readCSSStyleSheetRemovedEventData(reader)
  }
}

interface StyleSheetChangedEventData {
  fun styleSheetId(): String

  companion object TYPE : EventType<StyleSheetChangedEventData, ProtocolResponseReader>("CSS.styleSheetChanged") {
    override fun read(protocolReader: ProtocolResponseReader, reader: JsonReaderEx) = protocolReader.readCSSStyleSheetChangedEventData(reader)
  }
}

/**
 * This must be sent before the style sheet events arrive.
 */
class Enable : RequestImpl<Any?>("CSS.enable")

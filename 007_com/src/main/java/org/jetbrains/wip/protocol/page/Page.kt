package org.jetbrains.wip.protocol.page

import org.jetbrains.io.JsonReaderEx
import org.jetbrains.jsonProtocol.EventType
import org.jetbrains.jsonProtocol.RequestImpl
import org.jetbrains.wip.protocol.ProtocolResponseReader

// The Page domain of the DevTools protocol: the page's frames, navigating and reloading.

interface FrameValue {
  fun id(): String

  fun url(): String

  /**
   * Null for the page's top frame; a child frame names the frame it sits in.
   */
  val parentId: String?
}

interface FrameNavigatedEventData {
  fun frame(): FrameValue

  companion object TYPE : EventType<FrameNavigatedEventData, ProtocolResponseReader>("Page.frameNavigated") {
    /**
     * Sent for child frames too, so the frame's parentId tells a page's navigation from a child
     * frame's.
     */
    override fun read(protocolReader: ProtocolResponseReader, reader: JsonReaderEx) = protocolReader.readPageFrameNavigatedEventData(reader)
  }
}

interface FrameDetachedEventData {
  fun frameId(): String

  companion object TYPE : EventType<FrameDetachedEventData, ProtocolResponseReader>("Page.frameDetached") {
    override fun read(protocolReader: ProtocolResponseReader, reader: JsonReaderEx) = protocolReader.readPageFrameDetachedEventData(reader)
  }
}

class Enable : RequestImpl<Any?>("Page.enable")

class Navigate(url: String) : RequestImpl<Any?>("Page.navigate") {
  init {
    put("url", url)
  }
}

class Reload(ignoreCache: Boolean) : RequestImpl<Any?>("Page.reload") {
  init {
    // True reloads without the browser cache.
    put("ignoreCache", ignoreCache)
  }
}

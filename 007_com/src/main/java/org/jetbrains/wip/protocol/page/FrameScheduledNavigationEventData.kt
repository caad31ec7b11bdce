package org.jetbrains.wip.protocol.page

import org.jetbrains.io.JsonReaderEx
import org.jetbrains.jsonProtocol.EventType
import org.jetbrains.wip.protocol.ProtocolResponseReader

/**
 * Fired when frame schedules a potential navigation.
 */
interface FrameScheduledNavigationEventData {
  /**
   * Id of the frame.
   */
  fun frameId(): String

  fun getDelay(): Double

  /**
   * The reason for the navigation.
   */
  fun reason(): Reason

  /**
   * The destination URL for the scheduled navigation.
   */
  fun url(): String

  enum class Reason {
    FORM_SUBMISSION_GET,
    FORM_SUBMISSION_POST,
    HTTP_HEADER_REFRESH,
    SCRIPT_INITIATED,
    META_TAG_REFRESH,
    PAGE_BLOCK_INTERSTITIAL,
    RELOAD,
    /**
     * Exhaustive when expressions over Reason must handle this constant too.
     */
    NO_ENUM_CONST;
  }

  /**
   * The companion TYPE is the key for the "Page.frameScheduledNavigation" event. Reading is
   * delegated to ProtocolResponseReader.
   */
  companion object TYPE : EventType<FrameScheduledNavigationEventData, ProtocolResponseReader>("Page.frameScheduledNavigation") {
    override fun read(protocolReader: ProtocolResponseReader, reader: JsonReaderEx): FrameScheduledNavigationEventData = protocolReader.readPageFrameScheduledNavigationEventData(reader)
  }
}

package org.jetbrains.wip.protocol.network

import org.jetbrains.wip.protocol.runtime.StackTraceValue

interface InitiatorValue {
  fun type(): Type

  /**
   * Initiator JavaScript stack trace, set for Script only.
   */
  val stack: StackTraceValue?

  /**
   * Initiator URL, set for Parser type or for Script type (when script is importing module).
   */
  val url: String?

  /**
   * Initiator line number, set for Parser type or for Script type (when script is importing
   * module) (0-based).
   */
  val lineNumber: Double

  /**
   * The getStack and getUrl docs say which of these types they are set for.
   */
  enum class Type {
    PARSER,
    SCRIPT,
    PRELOAD,

    /**
     * Other initiator types unknown by service worker.
     */
    OTHER,
    /**
     * Exhaustive when expressions over Type must handle this as well as OTHER.
     */
    NO_ENUM_CONST;
  }
}

package org.jetbrains.wip.protocol.network

interface RequestValue {
  /**
   * Request URL (without fragment).
   */
  fun url(): String

  /**
   * HTTP request method.
   */
  fun method(): String

  /**
   * HTTP request headers.
   */
  fun headers(): Map<String, String>

  /**
   * HTTP POST request data.
   */
  fun getPostData(): String?

  /**
   * The mixed content type of the request.
   */
  fun getMixedContentType(): String?

  /**
   * Priority of the resource request at the time request is sent.
   */
  fun initialPriority(): ResourcePriority

  /**
   * The referrer policy of the request.
   */
  fun referrerPolicy(): ReferrerPolicy

  /**
   * Whether is loaded via link preload.
   */
  fun isLinkPreload(): Boolean

  /**
   * Unlike getMixedContentType, the referrer policy is typed and never null.
   */
  enum class ReferrerPolicy {
    UNSAFE_URL,
    NO_REFERRER_WHEN_DOWNGRADE,
    NO_REFERRER,
    ORIGIN,
    ORIGIN_WHEN_CROSS_ORIGIN,
    SAME_ORIGIN,
    STRICT_ORIGIN,
    STRICT_ORIGIN_WHEN_CROSS_ORIGIN,
    /**
     * Any exhaustive when over ReferrerPolicy must cover NO_ENUM_CONST too.
     */
    NO_ENUM_CONST;
  }
}

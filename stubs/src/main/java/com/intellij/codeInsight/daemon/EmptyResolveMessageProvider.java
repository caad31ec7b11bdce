// Stand-in for the host IDE's platform: a reference that tells the message shown when it does not resolve.
package com.intellij.codeInsight.daemon;

public interface EmptyResolveMessageProvider {
  /** The message, where {0} stands for the reference's text. */
  String getUnresolvedMessagePattern();
}

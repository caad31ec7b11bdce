// Stand-in for the host IDE's platform: how a language comments code out (lang.commenter).
package com.intellij.lang;

public interface Commenter {
  String getLineCommentPrefix();
  default String getBlockCommentPrefix() { return null; }
  default String getBlockCommentSuffix() { return null; }
}

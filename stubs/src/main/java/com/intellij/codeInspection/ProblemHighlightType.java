// Stand-in for the host IDE's platform: how a found problem is shown.
package com.intellij.codeInspection;

public enum ProblemHighlightType {
  GENERIC_ERROR_OR_WARNING, GENERIC_ERROR, WARNING, WEAK_WARNING, ERROR, LIKE_UNUSED_SYMBOL, LIKE_UNKNOWN_SYMBOL, LIKE_DEPRECATED, INFORMATION
}

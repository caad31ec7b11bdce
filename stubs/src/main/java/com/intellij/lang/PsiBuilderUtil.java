// Stand-in for the host IDE's platform: helpers over a tree builder.
package com.intellij.lang;

public final class PsiBuilderUtil {
  private PsiBuilderUtil() { }

  /** The text of the token some raw steps from the current one (white space and comments counted), empty past the end. */
  public static CharSequence rawTokenText(PsiBuilder builder, int index) {
    int start = builder.rawTokenTypeStart(index);
    int end = builder.rawTokenTypeStart(index + 1);
    if (start < 0 || end < start) return "";
    return builder.getOriginalText().subSequence(start, end);
  }
}

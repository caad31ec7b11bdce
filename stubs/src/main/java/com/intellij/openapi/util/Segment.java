// Stand-in for the host IDE's platform: a range of text offsets (TextRange is one).
package com.intellij.openapi.util;

public interface Segment {
  int getStartOffset();

  int getEndOffset();
}

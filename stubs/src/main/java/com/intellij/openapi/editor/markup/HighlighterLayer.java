// Stand-in for the host IDE's platform: the layers highlighters are painted in (higher over lower).
package com.intellij.openapi.editor.markup;

public interface HighlighterLayer {
  int SELECTION = 6000;
}

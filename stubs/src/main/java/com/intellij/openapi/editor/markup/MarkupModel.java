// Stand-in for the host IDE's platform: the highlighters of an editor.
package com.intellij.openapi.editor.markup;

import java.util.ArrayList;
import java.util.List;

public class MarkupModel {
  private final List<RangeHighlighter> myHighlighters = new ArrayList<>();

  public synchronized RangeHighlighter addRangeHighlighter(int startOffset, int endOffset, int layer, TextAttributes textAttributes,
                                                           HighlighterTargetArea targetArea) {
    RangeHighlighter highlighter = new RangeHighlighter(startOffset, endOffset, layer, textAttributes, targetArea);
    myHighlighters.add(highlighter);
    return highlighter;
  }

  public synchronized void removeAllHighlighters() { myHighlighters.clear(); }

  public synchronized void removeHighlighter(RangeHighlighter highlighter) { myHighlighters.remove(highlighter); }

  public synchronized RangeHighlighter[] getAllHighlighters() { return myHighlighters.toArray(new RangeHighlighter[0]); }
}

// Stand-in for the host IDE's platform: a highlighter over a range of an editor's text, with the gutter mark it may paint.
package com.intellij.openapi.editor.markup;

public class RangeHighlighter {
  /**
   * These offsets never change on edits, while the platform's highlighters move with the text.
   */
  private final int myStartOffset;
  private final int myEndOffset;
  private final int myLayer;
  private final TextAttributes myTextAttributes;
  private final HighlighterTargetArea myTargetArea;
  private LineMarkerRenderer myLineMarkerRenderer;

  public RangeHighlighter(int startOffset, int endOffset, int layer, TextAttributes textAttributes, HighlighterTargetArea targetArea) {
    myStartOffset = startOffset;
    myEndOffset = endOffset;
    myLayer = layer;
    myTextAttributes = textAttributes;
    myTargetArea = targetArea;
  }

  public int getStartOffset() { return myStartOffset; }
  public int getEndOffset() { return myEndOffset; }
  public int getLayer() { return myLayer; }
  public TextAttributes getTextAttributes() { return myTextAttributes; }
  public HighlighterTargetArea getTargetArea() { return myTargetArea; }
  public LineMarkerRenderer getLineMarkerRenderer() { return myLineMarkerRenderer; }
  public void setLineMarkerRenderer(LineMarkerRenderer renderer) { myLineMarkerRenderer = renderer; }
}

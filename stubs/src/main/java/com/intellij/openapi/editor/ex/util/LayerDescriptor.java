// Stand-in for the host IDE's platform: a layer of a layered highlighter: the highlighter of the text of one token type.
package com.intellij.openapi.editor.ex.util;

import com.intellij.openapi.editor.colors.TextAttributesKey;
import com.intellij.openapi.fileTypes.SyntaxHighlighter;

public class LayerDescriptor {
  private final SyntaxHighlighter myLayerHighlighter;
  private final String myTokenSeparator;
  private final TextAttributesKey myBackground;

  public LayerDescriptor(SyntaxHighlighter layerHighlighter, String tokenSeparator, TextAttributesKey background) {
    myLayerHighlighter = layerHighlighter;
    myTokenSeparator = tokenSeparator;
    myBackground = background;
  }

  public SyntaxHighlighter getLayerHighlighter() { return myLayerHighlighter; }
  public String getTokenSeparator() { return myTokenSeparator; }
  public TextAttributesKey getBackgroundKey() { return myBackground; }
}

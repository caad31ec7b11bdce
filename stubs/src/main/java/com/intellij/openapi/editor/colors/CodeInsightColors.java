// Stand-in for the host IDE's platform: the text attributes code insight marks text with.
package com.intellij.openapi.editor.colors;

public interface CodeInsightColors {
  TextAttributesKey DEPRECATED_ATTRIBUTES = TextAttributesKey.createTextAttributesKey("DEPRECATED_ATTRIBUTES");
}

// Stand-in for the IDE's Markdown plug-in: the attribute keys of Markdown's highlighting, with only the members the parts call.
package org.intellij.plugins.markdown.highlighting;

import com.intellij.openapi.editor.DefaultLanguageHighlighterColors;
import com.intellij.openapi.editor.colors.TextAttributesKey;

import static com.intellij.openapi.editor.colors.TextAttributesKey.createTextAttributesKey;

public final class MarkdownHighlighterColors {
  private MarkdownHighlighterColors() { }

  public static final TextAttributesKey HEADER_LEVEL_1_ATTR_KEY = createTextAttributesKey("MARKDOWN_HEADER_LEVEL_1", DefaultLanguageHighlighterColors.KEYWORD);
}

// Stand-in for the host IDE's platform: a range of a file's text as HTML, highlighted by its language's syntax highlighter (the
// scheme's attributes of each token's keys) with the given ranges' attributes over it: each run of characters with the same
// colours and font as one span.
package com.intellij.openapi.editor.richcopy;

import com.intellij.lexer.Lexer;
import com.intellij.openapi.editor.colors.EditorColorsScheme;
import com.intellij.openapi.editor.colors.TextAttributesKey;
import com.intellij.openapi.editor.markup.TextAttributes;
import com.intellij.openapi.editor.richcopy.view.HtmlSyntaxInfoReader;
import com.intellij.openapi.fileTypes.SyntaxHighlighter;
import com.intellij.openapi.fileTypes.SyntaxHighlighterFactory;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.psi.PsiFile;

import java.awt.Color;
import java.awt.Font;
import java.util.Objects;

import org.jetbrains.annotations.Nullable;

public final class HtmlSyntaxInfoUtil {
  private HtmlSyntaxInfoUtil() { }

  public static HtmlSyntaxInfoReader createHighlighterHtmlReader(PsiFile file, CharSequence text,
                                                                 @Nullable SyntaxInfoBuilder.RangeIterator ranges,
                                                                 EditorColorsScheme scheme, int startOffset, int endOffset) {
    String[] styles = new String[text.length()];
    SyntaxHighlighter highlighter = SyntaxHighlighterFactory.getSyntaxHighlighter(file.getLanguage(), file.getProject(), file.getVirtualFile());
    if (highlighter != null) {
      Lexer lexer = highlighter.getHighlightingLexer();
      for (lexer.start(text); lexer.getTokenType() != null; lexer.advance()) {
        TextAttributesKey[] keys = highlighter.getTokenHighlights(lexer.getTokenType());
        if (keys.length > 0) fill(styles, lexer.getTokenStart(), lexer.getTokenEnd(), scheme.getAttributes(keys[keys.length - 1]));
      }
    }
    if (ranges != null) {
      while (!ranges.atEnd()) {
        ranges.advance();
        TextAttributes attributes = ranges.getTextAttributes();
        if (attributes != null) fill(styles, ranges.getRangeStart(), ranges.getRangeEnd(), attributes);
      }
      ranges.dispose();
    }
    StringBuilder html = new StringBuilder();
    int end = Math.min(endOffset, text.length());
    for (int start = startOffset; start < end; ) {
      int runEnd = start + 1;
      while (runEnd < end && Objects.equals(styles[runEnd], styles[start])) runEnd++;
      String escaped = StringUtil.escapeXmlEntities(text.subSequence(start, runEnd).toString());
      if (styles[start] == null) html.append(escaped);
      else html.append("<span style=\"").append(styles[start]).append("\">").append(escaped).append("</span>");
      start = runEnd;
    }
    return new HtmlSyntaxInfoReader(html.toString());
  }

  private static void fill(String[] styles, int start, int end, TextAttributes attributes) {
    String style = style(attributes);
    for (int i = Math.max(0, start); i < Math.min(end, styles.length); i++) styles[i] = style;
  }

  private static @Nullable String style(TextAttributes attributes) {
    StringBuilder style = new StringBuilder();
    Color foreground = attributes.getForegroundColor();
    if (foreground != null) style.append(String.format("color:#%06x;", foreground.getRGB() & 0xFFFFFF));
    Color background = attributes.getBackgroundColor();
    if (background != null) style.append(String.format("background-color:#%06x;", background.getRGB() & 0xFFFFFF));
    if ((attributes.getFontType() & Font.BOLD) != 0) style.append("font-weight:bold;");
    if ((attributes.getFontType() & Font.ITALIC) != 0) style.append("font-style:italic;");
    return style.length() == 0 ? null : style.toString();
  }
}

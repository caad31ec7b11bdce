// Stand-in for the host IDE's Emmet support: a generator of the text of abbreviations in the contexts it takes (extension point
// xmlZenCodingGenerator): where it applies, the parser of its abbreviations, how it writes an element, its settings page.
package com.intellij.codeInsight.template.emmet.generators;

import com.intellij.codeInsight.template.CustomTemplateCallback;
import com.intellij.codeInsight.template.emmet.EmmetParser;
import com.intellij.codeInsight.template.emmet.tokens.TemplateToken;
import com.intellij.codeInsight.template.emmet.tokens.ZenCodingToken;
import com.intellij.openapi.extensions.ExtensionPointName;
import com.intellij.openapi.options.Configurable;

import java.util.List;

public abstract class ZenCodingGenerator {
  public static final ExtensionPointName<ZenCodingGenerator> EP_NAME = ExtensionPointName.create("com.intellij.xmlZenCodingGenerator");

  public abstract boolean isMyContext(CustomTemplateCallback callback, boolean wrapping);

  public abstract EmmetParser createParser(List<ZenCodingToken> tokens, CustomTemplateCallback callback, ZenCodingGenerator generator,
                                           boolean surroundWithTemplate);

  /** The text of the element with its content ("$END$" where the caret goes). */
  public abstract String generate(TemplateToken token, String content);

  public boolean isEnabled() { return true; }

  public Configurable createConfigurable() { return null; }

  public boolean isHtml(CustomTemplateCallback callback) { return false; }

  /**
   * The abbreviation before the caret: the characters back to a space or a bracket of the code ("(", "{", ";", ","); from a tag's
   * "<", what follows the tag's ">"; null when no name begins it.
   */
  public String computeTemplateKey(CustomTemplateCallback callback) {
    CharSequence text = callback.getEditor().getDocument().getCharsSequence();
    int end = Math.min(callback.getEditor().getCaretModel().getOffset(), text.length());
    int start = end;
    while (start > 0 && !Character.isWhitespace(text.charAt(start - 1)) && "<({;,".indexOf(text.charAt(start - 1)) < 0) start--;
    if (start > 0 && text.charAt(start - 1) == '<') {
      int tagEnd = text.subSequence(start, end).toString().indexOf('>');
      if (tagEnd < 0) return null;
      start += tagEnd + 1;
    }
    String key = text.subSequence(start, end).toString();
    return key.isEmpty() || !Character.isLetter(key.charAt(0)) ? null : key;
  }
}

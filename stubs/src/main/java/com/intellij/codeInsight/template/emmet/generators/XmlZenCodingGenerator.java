// Stand-in for the host IDE's Emmet support: the generator of markup: an element is the template its key makes ("<p>$END$</p>"),
// the attributes written after the tag's name, the content where the template's caret was.
package com.intellij.codeInsight.template.emmet.generators;

import com.intellij.codeInsight.template.emmet.tokens.TemplateToken;
import com.intellij.codeInsight.template.impl.TemplateImpl;
import com.intellij.lang.Language;
import com.intellij.lang.xml.XMLLanguage;
import com.intellij.openapi.util.Couple;
import com.intellij.psi.PsiElement;

public abstract class XmlZenCodingGenerator extends ZenCodingGenerator {
  public abstract TemplateImpl createTemplateByKey(String key, boolean forceSingleTag);

  public abstract boolean isMyContext(PsiElement context, boolean wrapping);

  /** Whether the language is XML's or a kind of it (HTML). */
  protected boolean isMyLanguage(Language language) {
    return language instanceof XMLLanguage;
  }

  @Override
  public String generate(TemplateToken token, String content) {
    String text = createTemplateByKey(token.getKey(), false).getString();
    StringBuilder attributes = new StringBuilder();
    for (Couple<String> attribute : token.getAttributes()) {
      attributes.append(' ').append(attribute.first).append("=\"").append(attribute.second).append('"');
    }
    int nameEnd = 1 + token.getKey().length();
    text = text.substring(0, nameEnd) + attributes + text.substring(nameEnd);
    return content.isEmpty() ? text : text.replace("$END$", content);
  }
}

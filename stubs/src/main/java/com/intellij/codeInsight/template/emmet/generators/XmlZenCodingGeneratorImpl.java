// Stand-in for the host IDE's Emmet support: the generator of XML and HTML: in the text of a tag (anywhere when wrapping).
package com.intellij.codeInsight.template.emmet.generators;

import com.intellij.codeInsight.template.CustomTemplateCallback;
import com.intellij.codeInsight.template.HtmlTextContextType;
import com.intellij.codeInsight.template.emmet.EmmetParser;
import com.intellij.codeInsight.template.emmet.XmlEmmetParser;
import com.intellij.codeInsight.template.emmet.tokens.ZenCodingToken;
import com.intellij.codeInsight.template.impl.TemplateImpl;
import com.intellij.psi.PsiElement;

import java.util.List;

public class XmlZenCodingGeneratorImpl extends XmlZenCodingGenerator {
  @Override
  public boolean isMyContext(CustomTemplateCallback callback, boolean wrapping) {
    return isMyContext(callback.getContext(), wrapping);
  }

  @Override
  public boolean isMyContext(PsiElement context, boolean wrapping) {
    return isMyLanguage(context.getLanguage()) && (wrapping || HtmlTextContextType.isInContext(context));
  }

  @Override
  public TemplateImpl createTemplateByKey(String key, boolean forceSingleTag) {
    return new TemplateImpl("", forceSingleTag ? "<" + key + "/>" : "<" + key + ">$END$</" + key + ">", "");
  }

  @Override
  public EmmetParser createParser(List<ZenCodingToken> tokens, CustomTemplateCallback callback, ZenCodingGenerator generator,
                                  boolean surroundWithTemplate) {
    return new XmlEmmetParser(tokens, callback, generator, surroundWithTemplate);
  }
}

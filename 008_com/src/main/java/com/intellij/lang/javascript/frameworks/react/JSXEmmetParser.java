package com.intellij.lang.javascript.frameworks.react;

import com.intellij.codeInsight.template.CustomTemplateCallback;
import com.intellij.codeInsight.template.emmet.XmlEmmetParser;
import com.intellij.codeInsight.template.emmet.generators.ZenCodingGenerator;
import com.intellij.codeInsight.template.emmet.tokens.TemplateToken;
import com.intellij.codeInsight.template.emmet.tokens.ZenCodingToken;
import com.intellij.openapi.util.Couple;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;

/** Emmet's abbreviations in JSX: HTML's attributes get JSX's names (".name" gives className). */
public class JSXEmmetParser extends XmlEmmetParser {
  public JSXEmmetParser(List<ZenCodingToken> tokens, CustomTemplateCallback callback, ZenCodingGenerator generator,
                        boolean surroundWithTemplate) {
    super(tokens, callback, generator, surroundWithTemplate);
  }

  @NotNull
  @Override
  protected TemplateToken createTemplateToken(String key, List<Couple<String>> attributes) {
    // The mapping is the project's service, taken from the callback.
    JSXAttributeCustomMapping mapping = JSXAttributeCustomMapping.getMapping(myCallback.getProject());
    List<Couple<String>> jsxAttributes = new ArrayList<>();
    for (Couple<String> attribute : attributes) {
      String jsxName = mapping.getMappedAttribute(attribute.first);
      // Only the name changes: class becomes className and for becomes htmlFor. The value and the
      // order are kept, and unlisted attributes pass as they are.
      jsxAttributes.add(jsxName != null ? Couple.of(jsxName, attribute.second) : attribute);
    }
    // The XML parser builds the token from the renamed attributes.
    return super.createTemplateToken(key, jsxAttributes);
  }
}

// Stand-in for the host IDE's Emmet support: the parser of markup abbreviations: an element is a tag name followed by "#id",
// ".class" (several joined by spaces) and "[name=value]" parts; its attributes are id, class, then the bracketed ones.
package com.intellij.codeInsight.template.emmet;

import com.intellij.codeInsight.template.CustomTemplateCallback;
import com.intellij.codeInsight.template.emmet.generators.ZenCodingGenerator;
import com.intellij.codeInsight.template.emmet.nodes.ZenCodingNode;
import com.intellij.codeInsight.template.emmet.tokens.TemplateToken;
import com.intellij.codeInsight.template.emmet.tokens.ZenCodingToken;
import com.intellij.openapi.util.Couple;

import java.util.ArrayList;
import java.util.List;

public class XmlEmmetParser extends EmmetParser {
  public XmlEmmetParser(List<ZenCodingToken> tokens, CustomTemplateCallback callback, ZenCodingGenerator generator,
                        boolean surroundWithTemplate) {
    super(tokens, callback, generator, surroundWithTemplate);
  }

  @Override
  protected ZenCodingNode parseTemplate() {
    ZenCodingToken name = getToken();
    if (name == null || name.getKind() != ZenCodingToken.Kind.IDENTIFIER) return null;
    advance();
    String id = null;
    List<String> classes = new ArrayList<>();
    List<Couple<String>> others = new ArrayList<>();
    while (isOperation('#') || isOperation('.') || isOperation('[')) {
      boolean isId = isOperation('#');
      boolean isBracket = isOperation('[');
      advance();
      ZenCodingToken part = getToken();
      if (part == null || part.getKind() != ZenCodingToken.Kind.IDENTIFIER) return null;
      advance();
      if (isBracket) {
        String value = "";
        if (isOperation('=')) {
          advance();
          ZenCodingToken valueToken = getToken();
          if (valueToken == null || valueToken.getKind() == ZenCodingToken.Kind.OPERATION) return null;
          value = valueToken.getText();
          advance();
        }
        if (!isOperation(']')) return null;
        advance();
        others.add(Couple.of(part.getText(), value));
      }
      else if (isId) {
        id = part.getText();
      }
      else {
        classes.add(part.getText());
      }
    }
    List<Couple<String>> attributes = new ArrayList<>();
    if (id != null) attributes.add(Couple.of("id", id));
    if (!classes.isEmpty()) attributes.add(Couple.of("class", String.join(" ", classes)));
    attributes.addAll(others);
    return new ZenCodingNode.TemplateNode(createTemplateToken(name.getText(), attributes), null);
  }

  /** The token of an element of the name with the attributes. */
  protected TemplateToken createTemplateToken(String key, List<Couple<String>> attributes) {
    return new TemplateToken(key, attributes);
  }
}

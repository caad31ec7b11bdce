// Stand-in for the host IDE's Emmet support: one element of an abbreviation: its tag name and attributes in written order
// (#id as id, .name as class, several classes joined by spaces, [name=value]).
package com.intellij.codeInsight.template.emmet.tokens;

import com.intellij.openapi.util.Couple;

import java.util.List;

public class TemplateToken extends ZenCodingToken {
  private final List<Couple<String>> myAttributes;

  public TemplateToken(String key, List<Couple<String>> attributes) {
    super(Kind.IDENTIFIER, key);
    myAttributes = attributes;
  }

  public String getKey() { return getText(); }

  public List<Couple<String>> getAttributes() { return myAttributes; }
}

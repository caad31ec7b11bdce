// Stand-in for the host IDE's XML plug-in: the text of a tag's content.
package com.intellij.psi.impl.source.xml;

import com.intellij.psi.impl.source.tree.CompositePsiElement;
import com.intellij.psi.tree.IElementType;
import com.intellij.psi.xml.XmlText;

import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class XmlTextImpl extends CompositePsiElement implements XmlText {
  private static final Pattern REFERENCE = Pattern.compile("&(#x[0-9a-fA-F]+|#[0-9]+|lt|gt|amp|quot|apos|nbsp);");
  private static final Map<String, String> ENTITIES = Map.of("lt", "<", "gt", ">", "amp", "&", "quot", "\"", "apos", "'", "nbsp", "\u00a0");

  public XmlTextImpl(IElementType type) { super(type); }

  @Override
  public String getValue() {
    Matcher matcher = REFERENCE.matcher(getText());
    StringBuilder result = new StringBuilder();
    while (matcher.find()) {
      String name = matcher.group(1);
      String replacement = name.startsWith("#x") ? new String(Character.toChars(Integer.parseInt(name.substring(2), 16)))
                           : name.startsWith("#") ? new String(Character.toChars(Integer.parseInt(name.substring(1))))
                           : ENTITIES.get(name);
      matcher.appendReplacement(result, Matcher.quoteReplacement(replacement));
    }
    matcher.appendTail(result);
    return result.toString();
  }
}

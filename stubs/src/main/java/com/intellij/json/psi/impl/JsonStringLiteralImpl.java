// Stand-in for the host IDE's JSON plug-in: a string literal; its value has the escapes (\" \\ \/ \b \f \n \r \t \\uXXXX) resolved.
package com.intellij.json.psi.impl;

import com.intellij.extapi.psi.ASTWrapperPsiElement;
import com.intellij.json.psi.JsonStringLiteral;
import com.intellij.lang.ASTNode;

public class JsonStringLiteralImpl extends ASTWrapperPsiElement implements JsonStringLiteral {
  public JsonStringLiteralImpl(ASTNode node) {
    super(node);
  }

  @Override
  public String getValue() {
    String text = getText();
    // Only a closing double quote is cut off here; the plug-in strips single quotes as well.
    int end = text.length() > 1 && text.endsWith("\"") ? text.length() - 1 : text.length();
    StringBuilder value = new StringBuilder();
    for (int i = 1; i < end; i++) {
      char c = text.charAt(i);
      if (c != '\\' || i + 1 >= end) {
        value.append(c);
        continue;
      }
      char escaped = text.charAt(++i);
      switch (escaped) {
        case 'b': value.append('\b'); break;
        case 'f': value.append('\f'); break;
        case 'n': value.append('\n'); break;
        case 'r': value.append('\r'); break;
        case 't': value.append('\t'); break;
        case 'u':
          if (i + 4 < end) {
            value.append((char)Integer.parseInt(text.substring(i + 1, i + 5), 16));
            i += 4;
          }
          break;
        default: value.append(escaped);
      }
    }
    return value.toString();
  }

  /** The references the registered reference contributors give the string. */
  @Override
  public com.intellij.psi.PsiReference[] getReferences() {
    return com.intellij.psi.impl.source.resolve.reference.ReferenceProvidersRegistry.getReferencesFromProviders(this);
  }
}

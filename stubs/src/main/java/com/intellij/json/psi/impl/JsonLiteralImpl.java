// Stand-in for the host IDE's JSON plug-in: a number, boolean or null.
package com.intellij.json.psi.impl;

import com.intellij.extapi.psi.ASTWrapperPsiElement;
import com.intellij.json.psi.JsonLiteral;
import com.intellij.lang.ASTNode;

public class JsonLiteralImpl extends ASTWrapperPsiElement implements JsonLiteral {
  public JsonLiteralImpl(ASTNode node) {
    super(node);
  }
}

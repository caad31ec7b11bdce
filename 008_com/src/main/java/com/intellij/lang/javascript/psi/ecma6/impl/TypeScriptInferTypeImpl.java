package com.intellij.lang.javascript.psi.ecma6.impl;

import com.intellij.lang.ASTNode;
import com.intellij.lang.javascript.JSKeywordSets;
import com.intellij.lang.javascript.JSTokenTypes;
import com.intellij.lang.javascript.psi.ecma6.TypeScriptInferType;
import com.intellij.psi.tree.IElementType;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * "infer U": the name after the keyword is the type parameter it declares.
 */
public class TypeScriptInferTypeImpl extends TypeScriptTypeImpl implements TypeScriptInferType {
  public TypeScriptInferTypeImpl(@NotNull IElementType elementType) {
    super(elementType);
  }

  @Nullable
  @Override
  public String getVariableName() {
    ASTNode keyword = getNode().findChildByType(JSTokenTypes.INFER_KEYWORD);
    // Takes the first identifier after the "infer" keyword, with keywords allowed as names. "infer
    // U extends string" gives "U".
    for (ASTNode next = keyword != null ? keyword.getTreeNext() : null; next != null; next = next.getTreeNext()) {
      if (next.getElementType() == JSTokenTypes.IDENTIFIER || JSKeywordSets.IDENTIFIER_NAMES.contains(next.getElementType())) return next.getText();
    }
    // Null when there is no "infer" keyword, or nothing name-like follows it.
    return null;
  }
}

// Stand-in for the host IDE's CSS plug-in: the CSS value validator: checks an element of a value against a leaf of a value
// grammar (a keyword or literal by its text ignoring case, an identifier, a number or a string term by its kind).
package com.intellij.psi.css.impl.util.scheme;

import com.intellij.lang.ASTNode;
import com.intellij.psi.PsiElement;
import com.intellij.psi.css.CssString;
import com.intellij.psi.css.CssTerm;
import com.intellij.psi.css.descriptor.value.CssLeafValue;
import com.intellij.psi.css.descriptor.value.CssValueDescriptor;
import com.intellij.psi.css.descriptor.value.CssValueValidator;
import com.intellij.psi.css.impl.CssElementTypes;

public class CssValueValidatorImpl implements CssValueValidator {
  @Override
  public boolean isValid(PsiElement element, CssValueDescriptor descriptor) {
    if (element == null || !(descriptor instanceof CssLeafValue)) return false;
    CssLeafValue leaf = (CssLeafValue)descriptor;
    ASTNode node = element.getNode();
    ASTNode first = node == null ? null : node.getFirstChildNode();
    switch (leaf.getKind()) {
      case KEYWORD:
        return element.getText().equalsIgnoreCase(leaf.getKeyword());
      case IDENTIFIER:
        return element instanceof CssTerm && first != null && first == node.getLastChildNode()
               && first.getElementType() == CssElementTypes.CSS_IDENT;
      case NUMBER:
        return element instanceof CssTerm && first != null && first.getElementType() == CssElementTypes.CSS_NUMBER_TERM;
      case STRING:
        return element instanceof CssTerm && element.getFirstChild() instanceof CssString;
      default:
        return false;
    }
  }
}

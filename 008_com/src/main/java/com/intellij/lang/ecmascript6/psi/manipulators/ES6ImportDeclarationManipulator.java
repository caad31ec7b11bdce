/*
 * Builds a replacement import declaration by parsing the whole new text as one statement in the
 * context of the element being replaced.
 */
package com.intellij.lang.ecmascript6.psi.manipulators;

import com.intellij.lang.ASTNode;
import com.intellij.lang.ecmascript6.psi.ES6ImportDeclaration;
import com.intellij.lang.javascript.psi.impl.JSChangeUtil;
import com.intellij.lang.javascript.psi.manipulators.JSAbstractElementManipulator;
import com.intellij.psi.PsiElement;

public class ES6ImportDeclarationManipulator extends JSAbstractElementManipulator<ES6ImportDeclaration> {

  @Override
  protected ES6ImportDeclaration createTree(String newText, ES6ImportDeclaration context) {
    final ASTNode node = JSChangeUtil.createStatementFromTextWithContext(newText, context);

    // With assertions enabled, text that does not parse to an import declaration fails here, and
    // the message carries that text.
    assert node != null : newText;
    final PsiElement element = node.getPsi();

    assert element instanceof ES6ImportDeclaration : newText;
    return (ES6ImportDeclaration)element;
  }
}

/*
 * Builds a replacement from clause by parsing the new text as the tail of a placeholder import
 * statement in the given context, then taking that statement's from clause.
 */
package com.intellij.lang.ecmascript6.psi.manipulators;

import com.intellij.lang.ASTNode;
import com.intellij.lang.ecmascript6.psi.ES6FromClause;
import com.intellij.lang.ecmascript6.psi.ES6ImportDeclaration;
import com.intellij.lang.javascript.psi.impl.JSChangeUtil;
import com.intellij.lang.javascript.psi.manipulators.JSAbstractElementManipulator;
import com.intellij.psi.PsiElement;

public class ES6FromClauseManipulator extends JSAbstractElementManipulator<ES6FromClause> {

  @Override
  protected ES6FromClause createTree(String newText, ES6FromClause context) {
    // The fixed prefix makes the text a full import statement; for example newText "from './m'" is
    // parsed as "import {a} from './m'".
    final ASTNode node = JSChangeUtil.createStatementFromTextWithContext("import {a} " + newText, context);

    assert node != null : newText;
    final PsiElement element = node.getPsi();

    assert element instanceof ES6ImportDeclaration : newText;
    return ((ES6ImportDeclaration)element).getFromClause();
  }
}

/*
 * Rebuilds a TypeScript external module reference by placing the new text on the right side of an
 * "import X = ..." statement. That statement is parsed in the old reference's context, and the
 * reference is taken from the parsed import.
 */
package com.intellij.lang.javascript.psi.manipulators;

import com.intellij.lang.ASTNode;
import com.intellij.lang.javascript.psi.impl.JSChangeUtil;
import com.intellij.lang.typescript.psi.impl.TypeScriptExternalModuleReferenceImpl;
import com.intellij.psi.PsiElement;
import com.intellij.psi.util.PsiTreeUtil;

public class TypeScriptDirectiveManipulator extends JSAbstractElementManipulator<TypeScriptExternalModuleReferenceImpl> {
  @Override
  protected TypeScriptExternalModuleReferenceImpl createTree(String newText, TypeScriptExternalModuleReferenceImpl property) {
    ASTNode importNode = JSChangeUtil.createStatementFromTextWithContext("import X = " + newText, property);
    PsiElement psi = importNode.getPsi();
    // Searches only the direct children of the parsed import and yields null if none has this
    // type.
    return PsiTreeUtil.getChildOfType(psi, TypeScriptExternalModuleReferenceImpl.class);
  }
}

// Stand-in for the IDE's Python plug-in: the reference of a name: in an import it names a module (or a name of one); else it
// resolves in the scopes around it (function, class body, module, builtins) or, after a qualifier, as a member of what the
// qualifier names.
package com.jetbrains.python.psi.impl;

import com.intellij.lang.ASTNode;
import com.intellij.openapi.util.TextRange;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiReferenceBase;
import com.intellij.psi.impl.source.tree.LeafElement;
import com.intellij.util.IncorrectOperationException;
import com.jetbrains.python.psi.PyExpression;
import com.jetbrains.python.psi.PyFromImportStatement;
import com.jetbrains.python.psi.PyImportElement;
import com.jetbrains.python.psi.PyReferenceExpression;

public class PyReferenceImpl extends PsiReferenceBase<PyReferenceExpression> {
  public PyReferenceImpl(PyReferenceExpression element) { super(element); }

  @Override
  protected TextRange calculateDefaultRangeInElement() {
    ASTNode name = PyReferenceExpressionImpl.nameNode((PyElementImpl)myElement);
    return name == null ? TextRange.from(0, myElement.getTextLength()) : TextRange.from(name.getStartOffset() - myElement.getTextRange().getStartOffset(), name.getTextLength());
  }

  @Override
  public PsiElement resolve() {
    String name = myElement.getReferencedName();
    if (name == null) return null;
    PsiElement top = myElement;
    while (top.getParent() instanceof PyReferenceExpression) top = top.getParent();
    PsiElement context = top.getParent();
    if (context instanceof PyImportElement) {
      if (context.getParent() instanceof PyFromImportStatement) {
        PsiElement module = PyResolveUtil.resolveImportSource((PyFromImportStatement)context.getParent());
        return module == null ? null : PyResolveUtil.resolveMember(module, name);
      }
      return PyResolveUtil.resolveModule(myElement.asQualifiedName(), myElement.getContainingFile(), 0);
    }
    if (context instanceof PyFromImportStatement) {
      return PyResolveUtil.resolveModule(myElement.asQualifiedName(), myElement.getContainingFile(), ((PyFromImportStatement)context).getRelativeLevel());
    }
    PyExpression qualifier = myElement.getQualifier();
    if (qualifier != null) {
      PsiElement owner = qualifier instanceof PyReferenceExpression ? ((PyReferenceExpression)qualifier).getReference().resolve() : null;
      return owner == null ? null : PyResolveUtil.resolveMember(owner, name);
    }
    return PyResolveUtil.resolveName(myElement, name);
  }

  @Override
  public PsiElement handleElementRename(String newElementName) throws IncorrectOperationException {
    ((LeafElement)PyReferenceExpressionImpl.nameNode((PyElementImpl)myElement)).rawReplaceWithText(newElementName);
    return myElement;
  }
}

// Stand-in for the IDE's Python plug-in: an assignment.
package com.jetbrains.python.psi.impl;

import com.intellij.lang.ASTNode;
import com.intellij.psi.util.PsiTreeUtil;
import com.jetbrains.python.PyElementTypes;
import com.jetbrains.python.psi.PyAssignmentStatement;
import com.jetbrains.python.psi.PyExpression;
import com.jetbrains.python.psi.PyTargetExpression;

import java.util.ArrayList;
import java.util.List;

public class PyAssignmentStatementImpl extends PyStatementImpl implements PyAssignmentStatement {
  public PyAssignmentStatementImpl(ASTNode node) { super(node); }

  @Override
  public PyTargetExpression[] getTargets() {
    List<PyTargetExpression> result = new ArrayList<>();
    List<PyExpression> parts = childrenOf(PyExpression.class);
    for (int i = 0; i < parts.size() - 1; i++) {
      PyExpression part = parts.get(i);
      if (part instanceof PyTargetExpression) result.add((PyTargetExpression)part);
      else if (part.getNode().getElementType() != PyElementTypes.REFERENCE_EXPRESSION) {
        result.addAll(PsiTreeUtil.findChildrenOfType(part, PyTargetExpression.class));
      }
    }
    return result.toArray(new PyTargetExpression[0]);
  }

  @Override
  public PyExpression getAssignedValue() {
    List<PyExpression> parts = childrenOf(PyExpression.class);
    return parts.size() < 2 ? null : parts.get(parts.size() - 1);
  }
}

// Stand-in for the IDE's Python plug-in: renames the parameter the problem is on, and its uses in its function.
package com.jetbrains.python.inspections.quickfix;

import com.intellij.codeInspection.LocalQuickFix;
import com.intellij.codeInspection.ProblemDescriptor;
import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiElement;
import com.intellij.psi.util.PsiTreeUtil;
import com.jetbrains.python.psi.PyFunction;
import com.jetbrains.python.psi.PyNamedParameter;
import com.jetbrains.python.psi.PyReferenceExpression;

import java.util.ArrayList;
import java.util.List;

public class RenameParameterQuickFix implements LocalQuickFix {
  private final String myNewName;

  public RenameParameterQuickFix(String newName) { myNewName = newName; }

  @Override
  public String getFamilyName() { return "Rename parameter"; }

  @Override
  public String getName() { return "Rename to '" + myNewName + "'"; }

  @Override
  public void applyFix(Project project, ProblemDescriptor descriptor) {
    PsiElement element = descriptor.getPsiElement();
    PyNamedParameter parameter = element instanceof PyNamedParameter ? (PyNamedParameter)element : PsiTreeUtil.getParentOfType(element, PyNamedParameter.class);
    PyFunction function = PsiTreeUtil.getParentOfType(parameter, PyFunction.class);
    if (parameter == null || function == null) return;
    List<PyReferenceExpression> uses = new ArrayList<>();
    for (PyReferenceExpression ref : PsiTreeUtil.findChildrenOfType(function, PyReferenceExpression.class)) {
      if (ref.getReference().resolve() == parameter) uses.add(ref);
    }
    for (PyReferenceExpression use : uses) use.getReference().handleElementRename(myNewName);
    parameter.setName(myNewName);
  }
}

// Stand-in for the IDE's Python plug-in: the documentation of Python elements: the registered quick-info providers first, else a
// one-line description (a function's signature, a parameter's or name's type); the documentation adds the doc string.
package com.jetbrains.python.documentation;

import com.intellij.lang.documentation.DocumentationProvider;
import com.intellij.psi.PsiElement;
import com.jetbrains.python.psi.*;
import com.jetbrains.python.psi.types.PyType;
import com.jetbrains.python.psi.types.TypeEvalContext;

public class PythonDocumentationProvider implements DocumentationProvider {
  @Override
  public String getQuickNavigateInfo(PsiElement element, PsiElement originalElement) {
    if (originalElement != null) {
      for (PythonDocumentationQuickInfoProvider provider : PythonDocumentationQuickInfoProvider.EP_NAME.getExtensionList()) {
        String info = provider.getQuickInfo(originalElement);
        if (info != null) return info;
      }
    }
    return describe(element);
  }

  /**
   * Plain text in this stub; the plug-in's documentation is HTML.
   */
  @Override
  public String generateDoc(PsiElement element, PsiElement originalElement) {
    String description = describe(element);
    PsiElement owner = element instanceof PyDecorator ? ((PyDecorator)element).getTarget() : element;
    PyStringLiteralExpression docString = owner instanceof PyDocStringOwner ? ((PyDocStringOwner)owner).getDocStringExpression() : null;
    if (description == null) return null;
    return docString == null ? description : description + "\n" + docString.getStringValue().strip();
  }

  /** One line: what the element is, with its type where known. */
  private static String describe(PsiElement element) {
    TypeEvalContext context = TypeEvalContext.deepCodeInsight(element.getProject());
    if (element instanceof PyDecorator) element = ((PyDecorator)element).getTarget();
    if (element instanceof PyFunction) {
      PyFunction function = (PyFunction)element;
      StringBuilder sb = new StringBuilder("def ").append(function.getName()).append('(');
      PyParameter[] parameters = function.getParameterList() == null ? new PyParameter[0] : function.getParameterList().getParameters();
      for (int i = 0; i < parameters.length; i++) {
        if (i > 0) sb.append(", ");
        PyNamedParameter named = parameters[i].getAsNamed();
        sb.append(named == null ? parameters[i].getText() : typed(named.getRepr(true), context.getType(named)));
      }
      PyClass containingClass = function.getContainingClass();
      return sb.append(')').append(containingClass == null ? "" : " of class " + containingClass.getName()).toString();
    }
    if (element instanceof PyClass) return "class " + ((PyClass)element).getName();
    if (element instanceof PyNamedParameter) return "parameter " + typed(((PyNamedParameter)element).getRepr(true), context.getType((PyNamedParameter)element));
    if (element instanceof PyTargetExpression) return "variable " + typed(((PyTargetExpression)element).getName(), context.getType((PyTargetExpression)element));
    if (element instanceof PyFile) return "module " + ((PyFile)element).getName();
    return null;
  }

  private static String typed(String name, PyType type) { return type == null ? name : name + ": " + type.getName(); }
}

// Stand-in for the IDE's Python plug-in: evaluates the types of elements: functions and classes, names (what they resolve to),
// targets (their assigned value), literals, calls (what the callee returns) and parameters (the registered type providers, then
// the annotation, then the doc string).
package com.jetbrains.python.psi.types;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.Ref;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.util.PsiTreeUtil;
import com.jetbrains.python.PyElementTypes;
import com.jetbrains.python.psi.*;

public final class TypeEvalContext {
  private static final int MAX_DEPTH = 20;
  private final boolean myAllowAnyFile;
  private final PsiFile myOrigin;
  private int myDepth;

  private TypeEvalContext(boolean allowAnyFile, PsiFile origin) {
    myAllowAnyFile = allowAnyFile;
    myOrigin = origin;
  }

  /** For code insight the user asked for: any file's tree may be read. */
  public static TypeEvalContext deepCodeInsight(Project project) { return new TypeEvalContext(true, null); }

  /** For analysis of one file: only that file's tree may be read. */
  public static TypeEvalContext codeAnalysis(Project project, PsiFile origin) { return new TypeEvalContext(false, origin); }

  /** Whether the element's file tree may be read in this context. */
  public boolean maySwitchToAST(PsiElement element) {
    return myAllowAnyFile || myOrigin != null && element.getContainingFile() != null && element.getContainingFile().getOriginalFile() == myOrigin.getOriginalFile();
  }

  public PyType getType(PyTypedElement element) {
    if (element == null || myDepth > MAX_DEPTH) return null;
    myDepth++;
    try {
      return evaluate(element);
    }
    finally {
      myDepth--;
    }
  }

  private PyType evaluate(PyTypedElement element) {
    if (element instanceof PyFunction) return new PyFunctionTypeImpl((PyFunction)element);
    if (element instanceof PyClass) return new PyClassTypeImpl((PyClass)element, true);
    if (element instanceof PyNamedParameter) return parameterType((PyNamedParameter)element);
    if (element instanceof PyReferenceExpression) {
      PsiElement target = ((PyReferenceExpression)element).getReference().resolve();
      return target instanceof PyTypedElement && target != element ? getType((PyTypedElement)target) : null;
    }
    if (element instanceof PyTargetExpression) return getType(((PyTargetExpression)element).findAssignedValue());
    if (element instanceof PyStringLiteralExpression) return PyTypeParser.getTypeByName(element, "str");
    if (element.getNode().getElementType() == PyElementTypes.NUMERIC_LITERAL_EXPRESSION) {
      // An imaginary literal such as 2j counts as float here, while the plug-in types it as
      // complex.
      return PyTypeParser.getTypeByName(element, element.getText().matches("[0-9_]+[lL]?|0[xXoObB][0-9a-fA-F_]+") ? "int" : "float");
    }
    if (element.getNode().getElementType() == PyElementTypes.BOOL_LITERAL_EXPRESSION) return PyTypeParser.getTypeByName(element, "bool");
    if (element instanceof PyCallExpression) {
      PyType callee = getType(((PyCallExpression)element).getCallee());
      return callee instanceof PyCallableType ? ((PyCallableType)callee).getReturnType(this) : null;
    }
    return null;
  }

  private PyType parameterType(PyNamedParameter parameter) {
    PyFunction function = PsiTreeUtil.getParentOfType(parameter, PyFunction.class);
    if (function == null) return null;
    for (PyTypeProvider provider : PyTypeProvider.EP_NAME.getExtensionList()) {
      Ref<PyType> type = provider.getParameterType(parameter, function, this);
      if (type != null) return type.get();
    }
    PyExpression annotation = parameter.getAnnotationValue();
    if (annotation != null) return getTypeOfAnnotation(annotation);
    StructuredDocString docString = function.getStructuredDocString();
    String typeName = docString == null ? null : docString.getParamType(parameter.getName());
    return typeName == null ? null : PyTypeParser.getTypeByName(function, typeName);
  }

  /** The type an annotation expression names (the instances of the class it names). */
  public PyType getTypeOfAnnotation(PyExpression annotation) {
    if (annotation instanceof PyStringLiteralExpression) return PyTypeParser.getTypeByName(annotation, ((PyStringLiteralExpression)annotation).getStringValue());
    PyType type = getType(annotation);
    // Only a bare class name yields a type here; subscripted annotations such as List[int] give
    // null, unlike the plug-in.
    return type instanceof PyClassType && ((PyClassType)type).isDefinition() ? new PyClassTypeImpl(((PyClassType)type).getPyClass(), false) : null;
  }
}

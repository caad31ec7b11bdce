package com.intellij.lang.javascript.refactoring.changeSignature;

import com.intellij.lang.javascript.JSLanguageDialect;
import com.intellij.lang.javascript.psi.JSFunction;
import com.intellij.lang.javascript.psi.JSParameter;
import com.intellij.lang.javascript.psi.JSParameterList;
import com.intellij.lang.javascript.psi.impl.JSChangeUtil;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiReference;
import com.intellij.psi.util.PsiTreeUtil;
import com.intellij.usageView.UsageInfo;
import com.intellij.util.containers.MultiMap;

import org.jetbrains.annotations.NotNull;

/**
 * Writes a changed signature's parameters into a function declaration.
 */
public final class JSChangeSignatureUtil {
  private JSChangeSignatureUtil() { }

  /**
   * Gives the function the parameters: the usages of a kept parameter whose name changes take the new name, the parameter list
   * is written anew ("...name?: type = initializer" each) and the imports its types and initializers need are asked for.
   */
  public static void setParameters(@NotNull JSFunction function,
                                   @NotNull MultiMap<JSParameter, UsageInfo> paramsUsages,
                                   @NotNull JSChangeSignatureProcessor.RequiredImportProcessor importProcessor,
                                   @NotNull JSLanguageDialect dialect,
                                   @NotNull JSParameterInfo... parameters) {
    JSParameterList parameterList = function.getParameterList();
    // A function with no parameter list is left unchanged.
    if (parameterList == null) return;
    // The old parameter variables are read before the list is replaced, since the usages are keyed
    // by them.
    JSParameter[] oldParameters = parameterList.getParameterVariables();
    for (JSParameterInfo parameter : parameters) {
      int oldIndex = parameter.getOldIndex();
      // New parameters, indices outside the old list and destructuring patterns have no single
      // variable whose usages could be renamed.
      if (oldIndex < 0 || oldIndex >= oldParameters.length || parameter.isDestructuringParameter()) continue;
      JSParameter oldParameter = oldParameters[oldIndex];
      // If the name is unchanged there is nothing to rename.
      if (parameter.getName().equals(oldParameter.getName())) continue;
      for (UsageInfo usage : paramsUsages.get(oldParameter)) {
        PsiReference reference = usage.getReference();
        // Usages whose element is gone or invalid are skipped.
        if (reference != null && usage.getElement() != null && usage.getElement().isValid()) {
          reference.handleElementRename(parameter.getName());
        }
      }
    }

    StringBuilder text = new StringBuilder();
    for (JSParameterInfo parameter : parameters) {
      // Declarations are joined with ", ", as in "a, b: string = 1".
      if (text.length() > 0) text.append(", ");
      text.append(parameter.getDeclarationText());
      // Imports are requested for every parameter, kept or new.
      importProcessor.computeImportsForType(parameter.getTypeText(), function);
      importProcessor.computeImportsForExpression(parameter.getInitializer(), function);
    }
    JSParameterList newList = createParameterList(text.toString(), function, dialect);
    // If the text yields no list, the old list stays, though kept parameters' usages were already
    // renamed above.
    if (newList != null) function.getParameterList().replace(newList);
  }

  /** The parameter list "(text)" parsed in the dialect, or null where the text forms none. */
  private static JSParameterList createParameterList(@NotNull String text, @NotNull PsiElement context, @NotNull JSLanguageDialect dialect) {
    PsiElement file = JSChangeUtil.createJSFileFromText(context.getProject(), "function dummy(" + text + ") {}", dialect);
    JSFunction function = PsiTreeUtil.findChildOfType(file, JSFunction.class);
    return function != null ? function.getParameterList() : null;
  }
}

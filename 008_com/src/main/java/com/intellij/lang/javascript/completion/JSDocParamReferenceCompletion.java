package com.intellij.lang.javascript.completion;

import com.intellij.codeInsight.lookup.LookupElement;
import com.intellij.codeInsight.lookup.LookupElementBuilder;
import com.intellij.lang.javascript.psi.JSFunction;
import com.intellij.lang.javascript.psi.JSParameterListElement;
import com.intellij.lang.javascript.psi.jsdoc.impl.JSDocParamReference;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;

/** Completion of the name in a JSDoc "@param" tag: the documented function's parameters. */
public final class JSDocParamReferenceCompletion {
  private JSDocParamReferenceCompletion() { }

  /**
   * Empty when the tag documents no function. Parameters without a name are left out, and each
   * item carries its parameter as its element.
   */
  @NotNull
  public static List<LookupElement> getVariants(@NotNull JSDocParamReference reference) {
    List<LookupElement> result = new ArrayList<>();
    JSFunction function = reference.getDocumentedFunction();
    if (function == null) return result;
    for (JSParameterListElement parameter : function.getParameters()) {
      if (parameter.getName() != null) result.add(LookupElementBuilder.create(parameter, parameter.getName()));
    }
    return result;
  }
}

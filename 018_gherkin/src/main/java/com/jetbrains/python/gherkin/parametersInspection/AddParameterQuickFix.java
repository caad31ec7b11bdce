/*
 * Quick fix that adds missing parameters to a step-definition function and records their types in
 * its docstring. It keeps a copy of the name/type pairs and a smart pointer to the function.
 * applyFix resolves the pointer, appends each parameter in list order, and queues its type on a
 * docstring generator. The docstring is inserted only when the generator is not in new mode and
 * has parameters to add.
 */
package com.jetbrains.python.gherkin.parametersInspection;

import com.google.common.collect.Lists;
import com.intellij.codeInspection.LocalQuickFix;
import com.intellij.codeInspection.ProblemDescriptor;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.Pair;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.psi.SmartPointerManager;
import com.intellij.psi.SmartPsiElementPointer;
import com.jetbrains.python.documentation.docstrings.PyDocstringGenerator;
import com.jetbrains.python.gherkin.PyBDDBundle;
import com.jetbrains.python.psi.PyElementGenerator;
import com.jetbrains.python.psi.PyFunction;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;

class AddParameterQuickFix implements LocalQuickFix {
  @NotNull
  private final SmartPsiElementPointer<PyFunction> myFunction;
  @NotNull
  private final List<Pair<String, String>> myParamNamesAndTypeInfo;

  AddParameterQuickFix(@NotNull List<Pair<String, String>> paramNameAndTypeInfos, @NotNull PyFunction function) {
    // The pairs are copied into a new list, so later changes to the caller's list do not affect
    // this fix.
    myParamNamesAndTypeInfo = new ArrayList<>();
    myParamNamesAndTypeInfo.addAll(paramNameAndTypeInfos);
    // A smart pointer lets the function be looked up again when the fix runs; getElement returns
    // null if it can no longer be found, and applyFix then does nothing.
    myFunction = SmartPointerManager.createPointer(function);
  }

  @NotNull
  @Override
  public String getFamilyName() {
    // The family name lists the parameter names, and GetParamNamesFilter shows a placeholder
    // message for any null name.
    return PyBDDBundle.message("com.jetbrains.python.gherkin.inspections.parameters.quick_fix.add_param",
                               Lists.transform(myParamNamesAndTypeInfo, GetParamNamesFilter.INSTANCE));
  }

  @Override
  public void applyFix(@NotNull Project project, @NotNull ProblemDescriptor descriptor) {
    PyFunction function = myFunction.getElement();
    if (function == null) return;
    PyDocstringGenerator docstringGenerator = PyDocstringGenerator.forDocStringOwner(function);
    for (Pair<String, String> pair : myParamNamesAndTypeInfo) {
      function.getParameterList().addParameter(PyElementGenerator.getInstance(project).createParameter(pair.first));
      // A null type becomes an empty string through notNullize before it is passed to the
      // docstring generator.
      docstringGenerator.withParamTypedByName(pair.first, StringUtil.notNullize(pair.second));
    }
    if (!docstringGenerator.isNewMode() && docstringGenerator.hasParametersToAdd()) {
      docstringGenerator.buildAndInsert();
    }
  }
}

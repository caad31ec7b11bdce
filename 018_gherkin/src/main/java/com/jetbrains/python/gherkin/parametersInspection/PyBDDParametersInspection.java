/*
 * Inspection that checks the parameters of step-definition functions against what their BDD
 * framework expects. buildVisitor returns a checking visitor only when the session file is a
 * Python file in a module, and one of the frameworks from PyGherkinApi accepts that file as a
 * step-definition file. In every other case it falls back to the default visitor of PyInspection,
 * which does no BDD checks.
 */
package com.jetbrains.python.gherkin.parametersInspection;

import com.intellij.codeInspection.LocalInspectionToolSession;
import com.intellij.codeInspection.ProblemsHolder;
import com.intellij.openapi.module.Module;
import com.intellij.openapi.module.ModuleUtilCore;
import com.intellij.psi.PsiElementVisitor;
import com.jetbrains.python.gherkin.PyBDDFramework;
import com.jetbrains.python.gherkin.api.PyGherkinApi;
import com.jetbrains.python.inspections.PyInspection;
import com.jetbrains.python.psi.PyFile;
import com.jetbrains.python.psi.PyUtil;
import com.jetbrains.python.psi.types.TypeEvalContext;

import org.jetbrains.annotations.Nls;
import org.jetbrains.annotations.NotNull;

public class PyBDDParametersInspection extends PyInspection {
  @Nls
  @NotNull
  public String getDisplayName() {
    return "BDD step definition arguments inspection";
  }

  @NotNull
  @Override
  public PsiElementVisitor buildVisitor(@NotNull ProblemsHolder holder, boolean isOnTheFly, @NotNull LocalInspectionToolSession session) {
    final PyFile file = PyUtil.as(session.getFile(), PyFile.class);
    if (file == null) {
      return super.buildVisitor(holder, isOnTheFly, session);
    }
    final Module module = ModuleUtilCore.findModuleForPsiElement(file);
    if (module == null) {
      return super.buildVisitor(holder, isOnTheFly, session);
    }
    // One deep-code-insight type context is used to test every framework against the file.
    final TypeEvalContext typeEvalContext = TypeEvalContext.deepCodeInsight(module.getProject());
    // When several frameworks accept the file, the first one in getAllFrameworks order is used.
    final PyBDDFramework frameworkToLaunch = new PyGherkinApi(module)
      .getAllFrameworks().stream()
      .filter(f -> f.isFrameworkStepDefinition(file, typeEvalContext))
      .findFirst().orElse(null);

    if (frameworkToLaunch == null) {
      return super.buildVisitor(holder, isOnTheFly, session);
    }
    return new PyBDDParametersVisitor(holder, session, frameworkToLaunch);
  }
}

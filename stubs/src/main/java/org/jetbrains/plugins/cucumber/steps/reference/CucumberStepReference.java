// Stand-in for the IDE's Cucumber plug-in: the reference of a step's name: it resolves to the element of the first step definition,
// of the frameworks registered in order, that matches the step's text (for an outline's step, the text with an examples row
// filled in) and supports the step.
package org.jetbrains.plugins.cucumber.steps.reference;

import com.intellij.openapi.module.Module;
import com.intellij.openapi.module.ModuleUtilCore;
import com.intellij.openapi.util.TextRange;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiReferenceBase;
import org.jetbrains.plugins.cucumber.CucumberJvmExtensionPoint;
import org.jetbrains.plugins.cucumber.psi.GherkinStep;
import org.jetbrains.plugins.cucumber.steps.AbstractStepDefinition;

public class CucumberStepReference extends PsiReferenceBase<GherkinStep> {
  public CucumberStepReference(GherkinStep step, TextRange range) { super(step, range); }

  @Override
  public PsiElement resolve() {
    AbstractStepDefinition definition = resolveToDefinition();
    return definition == null ? null : definition.getElement();
  }

  /** The definition the step resolves to, or null. */
  public AbstractStepDefinition resolveToDefinition() {
    Module module = ModuleUtilCore.findModuleForPsiElement(myElement);
    if (module == null) return null;
    for (CucumberJvmExtensionPoint extension : CucumberJvmExtensionPoint.EP_NAME.getExtensionList()) {
      for (AbstractStepDefinition definition : extension.loadStepsFor(myElement.getContainingFile(), module)) {
        for (String name : myElement.getSubstitutedNameList()) {
          // This stub stops at the first match, whereas the plug-in's own step reference is
          // polyvariant and can resolve to every matching definition.
          if (definition.matches(name) && definition.supportsStep(myElement)) return definition;
        }
      }
    }
    return null;
  }

  @Override
  public boolean isReferenceTo(PsiElement element) { return element != null && element.equals(resolve()); }
}

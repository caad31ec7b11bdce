// Stand-in for the IDE's Cucumber plug-in: a framework that may decline to create step definitions for an element.
package org.jetbrains.plugins.cucumber;

import com.intellij.psi.PsiElement;

public interface OptionalStepDefinitionExtensionPoint {
  boolean participateInStepDefinitionCreation(PsiElement element);
}

// Stand-in for the IDE's Cucumber plug-in: a framework whose step definitions steps resolve to (extension point
// org.jetbrains.plugins.cucumber.steps.cucumberJvmExtensionPoint).
package org.jetbrains.plugins.cucumber;

import com.intellij.openapi.extensions.ExtensionPointName;
import com.intellij.openapi.module.Module;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import org.jetbrains.plugins.cucumber.psi.GherkinFile;
import org.jetbrains.plugins.cucumber.steps.AbstractStepDefinition;

import java.util.Collection;
import java.util.List;
import java.util.Set;

public interface CucumberJvmExtensionPoint {
  ExtensionPointName<CucumberJvmExtensionPoint> EP_NAME = ExtensionPointName.create("org.jetbrains.plugins.cucumber.steps.cucumberJvmExtensionPoint");

  /** Whether the file holds step definitions of this framework. */
  boolean isStepLikeFile(PsiElement child, PsiElement parent);

  /** Whether new step definitions may be written into the file. */
  boolean isWritableStepLikeFile(PsiElement child, PsiElement parent);

  BDDFrameworkType getStepFileType();

  StepDefinitionCreator getStepDefinitionCreator();

  Collection<String> getGlues(GherkinFile file, Set<String> gluesFromOtherFiles);

  /** The step definitions the feature file's steps may resolve to. */
  List<AbstractStepDefinition> loadStepsFor(PsiFile featureFile, Module module);

  /** The files holding this framework's step definitions for the feature file. */
  Collection<? extends PsiFile> getStepDefinitionContainers(GherkinFile file);
}

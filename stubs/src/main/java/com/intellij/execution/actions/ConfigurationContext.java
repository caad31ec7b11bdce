// Stand-in for the host IDE's platform: where the user asks to run something: the element (a file, folder or element at the caret).
package com.intellij.execution.actions;

import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiElement;

public class ConfigurationContext {
  private final PsiElement myLocation;

  public ConfigurationContext(PsiElement location) { myLocation = location; }

  public PsiElement getPsiLocation() { return myLocation; }

  public com.intellij.execution.Location<PsiElement> getLocation() { return new com.intellij.execution.Location<>(myLocation); }

  public Project getProject() { return myLocation.getProject(); }

  /** The configuration of the type the context was made from (a run of a configuration: none here). */
  public com.intellij.execution.configurations.RunConfiguration getOriginalConfiguration(com.intellij.execution.configurations.ConfigurationType type) { return null; }
}

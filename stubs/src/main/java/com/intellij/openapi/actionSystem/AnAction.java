// Stand-in for the host IDE's platform: an action a user can run.
package com.intellij.openapi.actionSystem;

public abstract class AnAction {
  private final Presentation myTemplatePresentation = new Presentation();

  public AnAction() { }

  public final Presentation getTemplatePresentation() { return myTemplatePresentation; }

  @Override
  public String toString() { return String.valueOf(myTemplatePresentation.getText()); }
}

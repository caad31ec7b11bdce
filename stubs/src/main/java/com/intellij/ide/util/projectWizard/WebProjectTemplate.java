// Stand-in for the host IDE's platform: a project template whose content a web project generator makes.
package com.intellij.ide.util.projectWizard;

import com.intellij.platform.ProjectTemplate;
import com.intellij.platform.WebProjectGenerator;

public abstract class WebProjectTemplate<T> extends WebProjectGenerator<T> implements ProjectTemplate {
  public javax.swing.Icon getIcon() { return null; }
}

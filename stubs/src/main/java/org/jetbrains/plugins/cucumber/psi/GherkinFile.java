// Stand-in for the IDE's Cucumber plug-in: a Gherkin file.
package org.jetbrains.plugins.cucumber.psi;

import com.intellij.psi.PsiFile;

public interface GherkinFile extends PsiFile {
  GherkinFeature[] getFeatures();
}

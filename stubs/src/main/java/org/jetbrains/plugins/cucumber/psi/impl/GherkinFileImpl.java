// Stand-in for the IDE's Cucumber plug-in: a Gherkin file.
package org.jetbrains.plugins.cucumber.psi.impl;

import com.intellij.extapi.psi.PsiFileBase;
import com.intellij.openapi.fileTypes.FileType;
import com.intellij.psi.FileViewProvider;
import com.intellij.psi.util.PsiTreeUtil;
import org.jetbrains.plugins.cucumber.psi.GherkinFeature;
import org.jetbrains.plugins.cucumber.psi.GherkinFile;
import org.jetbrains.plugins.cucumber.psi.GherkinFileType;
import org.jetbrains.plugins.cucumber.psi.GherkinLanguage;

public class GherkinFileImpl extends PsiFileBase implements GherkinFile {
  public GherkinFileImpl(FileViewProvider viewProvider) { super(viewProvider, GherkinLanguage.INSTANCE); }

  @Override public FileType getFileType() { return GherkinFileType.INSTANCE; }

  @Override
  public GherkinFeature[] getFeatures() {
    GherkinFeature[] features = PsiTreeUtil.getChildrenOfType(this, GherkinFeature.class);
    return features == null ? new GherkinFeature[0] : features;
  }
}

// Stand-in for the IDE's Cucumber plug-in: the file type of Gherkin files (.feature).
package org.jetbrains.plugins.cucumber.psi;

import com.intellij.openapi.fileTypes.LanguageFileType;

import javax.swing.Icon;

public final class GherkinFileType extends LanguageFileType {
  public static final GherkinFileType INSTANCE = new GherkinFileType();

  private GherkinFileType() { super(GherkinLanguage.INSTANCE); }

  @Override public String getName() { return "Cucumber"; }
  @Override public String getDescription() { return "Cucumber scenario files"; }
  @Override public String getDefaultExtension() { return "feature"; }
  /**
   * No icon here; the plug-in's file type has one.
   */
  @Override public Icon getIcon() { return null; }
}

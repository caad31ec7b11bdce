// Stand-in for the host IDE's platform: the registry of import optimizers (extension point lang.importOptimizer).
package com.intellij.lang;

import com.intellij.psi.PsiFile;

import java.util.LinkedHashSet;
import java.util.Set;

public final class LanguageImportStatements extends LanguageExtension<ImportOptimizer> {
  public static final LanguageImportStatements INSTANCE = new LanguageImportStatements();

  private LanguageImportStatements() { super("com.intellij.lang.importOptimizer"); }

  /** The optimizers of the file's language (and its base languages). */
  public Set<ImportOptimizer> forFile(PsiFile file) {
    // Skips the supports(file) check the platform makes.
    return new LinkedHashSet<>(allForLanguage(file.getLanguage()));
  }
}

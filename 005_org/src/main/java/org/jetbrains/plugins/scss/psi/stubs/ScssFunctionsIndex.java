package org.jetbrains.plugins.scss.psi.stubs;

import com.intellij.openapi.project.Project;
import com.intellij.psi.search.GlobalSearchScope;
import com.intellij.psi.stubs.StringStubIndexExtension;
import com.intellij.psi.stubs.StubIndex;
import com.intellij.psi.stubs.StubIndexKey;
import com.intellij.util.Processor;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.plugins.scss.SASSSCSSLangUtil;
import org.jetbrains.plugins.scss.psi.SassScssFunctionDeclaration;

/**
 * The functions of Sass and SCSS files by their normalized names (hyphens and underscores alike).
 */
public class ScssFunctionsIndex extends StringStubIndexExtension<SassScssFunctionDeclaration> {
  /**
   * The keys are normalized names, so a raw name passed straight to StubIndex would miss spellings
   * with hyphens or underscores.
   */
  public static final StubIndexKey<String, SassScssFunctionDeclaration> KEY = StubIndexKey.createIndexKey("scss.function");

  @NotNull
  @Override
  public StubIndexKey<String, SassScssFunctionDeclaration> getKey() {
    return KEY;
  }

  /** Gives the processor the functions named so in the scope, until it returns false (then false). */
  public static boolean process(@NotNull String name, @NotNull Project project, @NotNull GlobalSearchScope scope,
                                @NotNull Processor<? super SassScssFunctionDeclaration> processor) {
    // Normalizing first makes hyphen and underscore spellings of one function name reach the same
    // entries.
    for (SassScssFunctionDeclaration element : StubIndex.getElements(KEY, SASSSCSSLangUtil.normalizeName(name), project, scope, SassScssFunctionDeclaration.class)) {
      // Returns false as soon as the processor does. True means every match in the scope was given
      // to it.
      if (!processor.process(element)) return false;
    }
    return true;
  }
}

package org.jetbrains.plugins.scss.psi.stubs;

import com.intellij.openapi.project.Project;
import com.intellij.psi.search.GlobalSearchScope;
import com.intellij.psi.stubs.StringStubIndexExtension;
import com.intellij.psi.stubs.StubIndex;
import com.intellij.psi.stubs.StubIndexKey;
import com.intellij.util.Processor;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.plugins.scss.SASSSCSSLangUtil;
import org.jetbrains.plugins.scss.psi.SassScssPlaceholderSelector;

/**
 * The placeholder selectors of Sass and SCSS files by their normalized names (hyphens and underscores alike).
 */
public class ScssPlaceholderSelectorIndex extends StringStubIndexExtension<SassScssPlaceholderSelector> {
  /**
   * The keys are normalized names without the percent sign, so every lookup must pass through
   * normalizeName, as process does.
   */
  public static final StubIndexKey<String, SassScssPlaceholderSelector> KEY = StubIndexKey.createIndexKey("scss.placeholder.selector");

  @NotNull
  @Override
  public StubIndexKey<String, SassScssPlaceholderSelector> getKey() {
    return KEY;
  }

  /** Gives the processor the placeholder selectors named so in the scope, until it returns false (then false). */
  public static boolean process(@NotNull String name, @NotNull Project project, @NotNull GlobalSearchScope scope,
                                @NotNull Processor<? super SassScssPlaceholderSelector> processor) {
    // Normalizing first makes hyphen and underscore spellings of one placeholder reach the same
    // entries.
    for (SassScssPlaceholderSelector element : StubIndex.getElements(KEY, SASSSCSSLangUtil.normalizeName(name), project, scope, SassScssPlaceholderSelector.class)) {
      // Returns false as soon as the processor does, so a caller can stop at the first match it
      // wants.
      if (!processor.process(element)) return false;
    }
    return true;
  }
}

package org.jetbrains.plugins.less.psi.stubs;

import com.intellij.openapi.project.Project;
import com.intellij.psi.search.GlobalSearchScope;
import com.intellij.psi.stubs.StringStubIndexExtension;
import com.intellij.psi.stubs.StubIndex;
import com.intellij.psi.stubs.StubIndexKey;
import com.intellij.util.Processor;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.plugins.less.psi.LESSMixin;

/**
 * Mixins by name, with their "." or "#" (".bordered").
 */
public class LessMixinIndex extends StringStubIndexExtension<LESSMixin> {
  /**
   * The key's string names this stub index and must be unique among stub indexes.
   */
  public static final StubIndexKey<String, LESSMixin> KEY = StubIndexKey.createIndexKey("less.mixin");

  @NotNull
  @Override
  public StubIndexKey<String, LESSMixin> getKey() {
    return KEY;
  }

  /** Gives the processor each mixin of the name in the scope, until it returns false (then false). */
  public static boolean process(@NotNull String name, @NotNull Project project, @NotNull GlobalSearchScope scope,
                                @NotNull Processor<? super LESSMixin> processor) {
    for (LESSMixin mixin : StubIndex.getElements(KEY, name, project, scope, LESSMixin.class)) {
      // Stops at the first false, so a caller can end the search early; the result tells whether
      // the loop ran to the end.
      if (!processor.process(mixin)) return false;
    }
    return true;
  }
}

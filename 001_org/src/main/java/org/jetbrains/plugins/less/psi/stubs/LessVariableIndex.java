package org.jetbrains.plugins.less.psi.stubs;

import com.intellij.openapi.project.Project;
import com.intellij.psi.search.GlobalSearchScope;
import com.intellij.psi.stubs.StringStubIndexExtension;
import com.intellij.psi.stubs.StubIndex;
import com.intellij.psi.stubs.StubIndexKey;
import com.intellij.util.Processor;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.plugins.less.psi.LESSVariableDeclaration;

/**
 * Variable declarations (mixin parameters included) by name, without "@".
 */
public class LessVariableIndex extends StringStubIndexExtension<LESSVariableDeclaration> {
  /**
   * The key's string names this stub index and must be unique among stub indexes.
   */
  public static final StubIndexKey<String, LESSVariableDeclaration> KEY = StubIndexKey.createIndexKey("less.variable");

  @NotNull
  @Override
  public StubIndexKey<String, LESSVariableDeclaration> getKey() {
    return KEY;
  }

  /** Gives the processor each declaration of the name in the scope, until it returns false (then false). */
  public static boolean process(@NotNull String name, @NotNull Project project, @NotNull GlobalSearchScope scope,
                                @NotNull Processor<? super LESSVariableDeclaration> processor) {
    for (LESSVariableDeclaration declaration : StubIndex.getElements(KEY, name, project, scope, LESSVariableDeclaration.class)) {
      // Stops at the first false, so a caller can end the search early; the result tells whether
      // the loop ran to the end.
      if (!processor.process(declaration)) return false;
    }
    return true;
  }
}

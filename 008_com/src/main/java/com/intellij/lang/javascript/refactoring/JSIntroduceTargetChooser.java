package com.intellij.lang.javascript.refactoring;

import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.util.Pass;
import com.intellij.psi.PsiElement;
import com.intellij.util.Function;

import java.util.List;

import org.jetbrains.annotations.NotNull;

/**
 * Lets the user pick which of the candidate elements an introduce refactoring works on (the host's target chooser by
 * default; tests pass their own).
 */
@FunctionalInterface
public interface JSIntroduceTargetChooser<T extends PsiElement> {
  /**
   * The chooser calls back with the element the user picked, and shows each candidate by the
   * presenter's text.
   */
  void invoke(@NotNull Editor editor, @NotNull List<T> elements, @NotNull Pass<T> callback, @NotNull Function<T, String> presenter);
}

package com.intellij.lang.javascript.flex;

import com.intellij.lang.javascript.psi.ecmal4.JSImportStatement;
import com.intellij.lang.javascript.refactoring.FormatFixer;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiWhiteSpace;
import com.intellij.psi.util.PsiTreeUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.jetbrains.annotations.NotNull;

/**
 * Optimizes ActionScript's imports.
 */
public final class ECMAScriptImportOptimizer {
  private ECMAScriptImportOptimizer() { }

  /**
   * Removes each import that repeats an earlier one of its scope, without formatting: the fixers that format the places the
   * removed imports leave.
   */
  @NotNull
  public static List<FormatFixer> executeNoFormat(@NotNull PsiFile file) {
    List<FormatFixer> fixers = new ArrayList<>();
    List<JSImportStatement> repeated = new ArrayList<>();
    Map<PsiElement, Set<String>> seen = new HashMap<>();
    for (JSImportStatement statement : PsiTreeUtil.findChildrenOfType(file, JSImportStatement.class)) {
      // Whitespace is dropped so imports differing only in spacing count as repeats.
      String text = statement.getText().replaceAll("\\s+", "");
      // Keyed by parent, so only repeats within one scope go; the first one found stays.
      if (!seen.computeIfAbsent(statement.getParent(), scope -> new HashSet<>()).add(text)) repeated.add(statement);
    }
    // Deletion waits until the walk is done, leaving the tree unchanged while it is traversed.
    for (JSImportStatement statement : repeated) {
      fixers.add(FormatFixer.create(statement, FormatFixer.Mode.FirstLinebreak));
      PsiElement next = statement.getNextSibling();
      // The whitespace after the import goes too, leaving no blank line.
      if (next instanceof PsiWhiteSpace) next.delete();
      statement.delete();
    }
    return fixers;
  }
}

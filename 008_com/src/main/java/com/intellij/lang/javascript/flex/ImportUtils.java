package com.intellij.lang.javascript.flex;

import com.intellij.lang.javascript.JavaScriptSupportLoader;
import com.intellij.lang.javascript.psi.JSStatement;
import com.intellij.lang.javascript.psi.ecmal4.JSImportStatement;
import com.intellij.lang.javascript.psi.ecmal4.JSPackageStatement;
import com.intellij.lang.javascript.psi.impl.JSChangeUtil;
import com.intellij.lang.javascript.refactoring.FormatFixer;
import com.intellij.lang.ASTNode;
import com.intellij.psi.PsiElement;
import com.intellij.psi.util.PsiTreeUtil;

import java.util.Collection;
import java.util.HashSet;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * ActionScript's import statements ("import a.b.C;").
 */
public final class ImportUtils {
  private ImportUtils() { }

  /**
   * Adds an import of each qualified name that the scope of the context (its package block, else its file) does not import yet,
   * after the scope's last import (else before its first statement); the fixer formats what was added, null when nothing was.
   */
  @Nullable
  public static FormatFixer insertImportStatements(@NotNull PsiElement context, @NotNull Collection<String> qualifiedNames) {
    PsiElement scope = PsiTreeUtil.getParentOfType(context, JSPackageStatement.class);
    if (scope == null) scope = context.getContainingFile();
    Set<String> imported = new HashSet<>();
    PsiElement lastImport = null;
    PsiElement firstStatement = null;
    for (PsiElement child = scope.getFirstChild(); child != null; child = child.getNextSibling()) {
      if (child instanceof JSImportStatement) {
        // Kept as the bare name: "import a.b.C;" gives "a.b.C", the form of the names passed in.
        imported.add(child.getText().replaceAll("^import\\s+|\\s*;?\\s*$", ""));
        lastImport = child;
      }
      else if (child instanceof JSStatement && firstStatement == null) {
        firstStatement = child;
      }
    }
    PsiElement first = null;
    PsiElement last = null;
    for (String qualifiedName : qualifiedNames) {
      // Each added name joins imported, so repeats within qualifiedNames are added once.
      if (!imported.add(qualifiedName)) continue;
      ASTNode statement = JSChangeUtil.createStatementFromText(context.getProject(), "import " + qualifiedName + ";",
                                                               JavaScriptSupportLoader.ECMA_SCRIPT_L4);
      // Text that does not parse to a statement is skipped.
      if (statement == null) continue;
      PsiElement added = lastImport != null ? scope.addAfter(statement.getPsi(), lastImport)
                                            : scope.addBefore(statement.getPsi(), firstStatement);
      JSChangeUtil.addWs(scope.getNode(), added.getNode().getTreeNext(), "\n");
      // Later imports go after this one, keeping the order of qualifiedNames.
      lastImport = added;
      if (first == null) first = added;
      last = added;
    }
    // One fixer spans from the first to the last added import.
    return first == null ? null : FormatFixer.create(first, last, FormatFixer.Mode.Reformat);
  }
}

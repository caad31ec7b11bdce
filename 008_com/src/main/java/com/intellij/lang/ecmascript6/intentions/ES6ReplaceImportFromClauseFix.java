package com.intellij.lang.ecmascript6.intentions;

import com.intellij.lang.ecmascript6.psi.ES6FromClause;
import com.intellij.lang.javascript.psi.JSLiteralExpression;
import com.intellij.openapi.util.TextRange;
import com.intellij.psi.ElementManipulators;
import com.intellij.psi.util.PsiTreeUtil;

import org.jetbrains.annotations.NotNull;

/**
 * Points an import's from clause at another module.
 */
public final class ES6ReplaceImportFromClauseFix {
  private ES6ReplaceImportFromClauseFix() { }

  /** Puts the module name in the clause's string, between its quotes. */
  public static void changeImportFromText(@NotNull ES6FromClause clause, @NotNull String moduleName) {
    // The clause must hold a string literal child; the lines that follow dereference it without a
    // check.
    JSLiteralExpression string = PsiTreeUtil.getChildOfType(clause, JSLiteralExpression.class);
    int start = string.getStartOffsetInParent();
    // The range leaves out the quotes, so they stay as written. For "'./a'" starting at offset 5
    // in the clause, offsets 6 to 9 are replaced.
    ElementManipulators.getNotNullManipulator(clause).handleContentChange(clause, new TextRange(start + 1, start + string.getTextLength() - 1), moduleName);
  }
}

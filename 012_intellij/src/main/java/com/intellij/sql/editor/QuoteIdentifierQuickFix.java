package com.intellij.sql.editor;

import com.intellij.codeInspection.LocalQuickFix;
import com.intellij.codeInspection.ProblemDescriptor;
import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiElement;
import com.intellij.sql.SqlMessages;
import com.intellij.sql.dialects.SqlLanguageDialectEx;
import com.intellij.sql.psi.SqlIdentifier;
import com.intellij.sql.psi.impl.SqlPsiElementFactory;

import org.jetbrains.annotations.NotNull;

/**
 * Puts an identifier in the dialect's quotes (a name that is a keyword, or does not start with a
 * letter).
 */
public class QuoteIdentifierQuickFix implements LocalQuickFix {
  private final SqlLanguageDialectEx myDialect;

  public QuoteIdentifierQuickFix(@NotNull SqlLanguageDialectEx dialect) {
    myDialect = dialect;
  }

  @Override
  public String getFamilyName() {
    return SqlMessages.message("quote.identifier");
  }

  @Override
  public void applyFix(Project project, ProblemDescriptor descriptor) {
    PsiElement element = descriptor.getPsiElement();
    // The element may have changed or gone since the problem was found, so only a valid identifier
    // is quoted.
    if (!(element instanceof SqlIdentifier) || !element.isValid()) return;
    String name = ((SqlIdentifier)element).getName();
    // Without a name there is nothing to quote.
    if (name == null) return;
    // The dialect chooses the quote characters.
    String quoted = myDialect.getDatabaseDialect().quoteIdentifier(name, true, false);
    SqlIdentifier replacement = SqlPsiElementFactory.createIdentifierFromText(quoted, myDialect, project);
    // When the quoted text yields no identifier, the element is left as it is.
    if (replacement != null) element.replace(replacement);
  }
}

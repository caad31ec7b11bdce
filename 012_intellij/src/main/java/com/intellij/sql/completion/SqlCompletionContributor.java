package com.intellij.sql.completion;

import com.intellij.codeInsight.completion.CompletionContributor;
import com.intellij.codeInsight.completion.CompletionParameters;
import com.intellij.codeInsight.completion.CompletionResultSet;
import com.intellij.database.util.Case;
import com.intellij.psi.PsiElement;
import com.intellij.psi.util.PsiTreeUtil;
import com.intellij.sql.dialects.SqlLanguageDialectEx;
import com.intellij.sql.psi.SqlReferenceExpression;
import com.intellij.sql.psi.impl.SqlImplUtil;
import com.intellij.sql.psi.impl.SqlPsiMiscUtil;
import com.intellij.sql.psi.impl.SqlReferenceImpl;

import org.jetbrains.annotations.NotNull;

/**
 * Completion in SQL files: at a reference, what it may name there (tables, columns, ... of the file's and the project's
 * definitions and of the attached data sources' models); where the name is not qualified, the dialect's keywords too.
 */
public class SqlCompletionContributor extends CompletionContributor {
  @Override
  public void fillCompletionVariants(@NotNull CompletionParameters parameters, @NotNull CompletionResultSet result) {
    // Where completion is not allowed, nothing is offered, not even keywords.
    if (!SqlCompletionUtil.isCompletionAllowed(parameters)) return;
    PsiElement position = parameters.getPosition();
    SqlReferenceExpression reference = PsiTreeUtil.getParentOfType(position, SqlReferenceExpression.class);
    // Only references backed by SqlReferenceImpl get object variants.
    if (reference != null && reference.getReference() instanceof SqlReferenceImpl) {
      SqlCompletionUtil.addReferenceCompletionVariants((SqlReferenceImpl)reference.getReference(), result.getPrefixMatcher(), result::addElement, null);
    }
    // Keywords are offered outside a reference and at an unqualified one, never after a qualifier
    // such as t., and they are written in the file's keyword case.
    if (reference == null || reference.getQualifierExpression() == null) {
      SqlLanguageDialectEx dialect = SqlImplUtil.getSqlDialectSafe(position);
      Case keywordCase = SqlPsiMiscUtil.getKeywordCase(parameters.getOriginalFile());
      for (String keyword : dialect.getKeywords()) {
        result.addElement(SqlCompletionUtil.createKeywordLookupElement(keywordCase, keyword, null, 0));
      }
    }
  }
}

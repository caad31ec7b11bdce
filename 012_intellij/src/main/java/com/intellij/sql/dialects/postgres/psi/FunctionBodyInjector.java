/*
 * Decides which language to inject into a PostgreSQL string literal that holds a routine or DO
 * body. It walks up from the literal to its statement and accepts only CREATE PROCEDURE-style
 * statements whose body follows AS, or statements that begin with DO. It then finds the LANGUAGE
 * clause among the body's siblings and maps the language name to a language. SQL-like languages
 * keep the Postgres dialect and set a sub-dialect flag on the host. Other languages clear the flag
 * and are resolved by the shared base lookup.
 */
package com.intellij.sql.dialects.postgres.psi;

import com.intellij.database.util.Case;
import com.intellij.lang.ASTNode;
import com.intellij.lang.Language;
import com.intellij.openapi.util.Pair;
import com.intellij.psi.PsiElement;
import com.intellij.psi.impl.source.tree.TreeUtil;
import com.intellij.psi.tree.IElementType;
import com.intellij.psi.util.PsiTreeUtil;
import com.intellij.psi.util.PsiUtilCore;
import com.intellij.sql.dialects.base.psi.SqlFunctionBodyInjector;
import com.intellij.sql.dialects.postgres.PgTypes;
import com.intellij.sql.dialects.postgres.PostgresDialect;
import com.intellij.sql.dialects.postgres.PostgresElementTypes;
import com.intellij.sql.dialects.postgres.PostgresOptionalKeywords;
import com.intellij.sql.dialects.postgres.PostgresReservedKeywords;
import com.intellij.sql.psi.SqlCreateProcedureStatement;
import com.intellij.sql.psi.SqlStatement;
import com.intellij.sql.psi.SqlStringLiteralExpression;
import com.intellij.sql.psi.impl.SqlImplUtil;
import com.intellij.sql.psi.impl.SqlStringLiteralExpressionImpl;
import com.intellij.sql.psi.stubs.SqlFileElementType;
import com.intellij.util.ObjectUtils;

import java.util.Collections;
import java.util.List;

import org.jetbrains.annotations.Contract;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class FunctionBodyInjector extends SqlFunctionBodyInjector {
  @Override
  protected boolean canApply(PsiElement context) {
    return context instanceof SqlStringLiteralExpression && SqlImplUtil.getSqlDialectSafe(context).getDbms().isPostgres();
  }

  @Override
  @Nullable
  protected Pair<Language, String> calcBodyLanguage(@NotNull PsiElement context) {
    return calcBodyLanguage(context.getNode(), context, getBlockElementType());
  }

  @Override
  @Nullable
  protected Pair<String, String> getPrefixSuffix(Language language) {
    // No prefix or suffix is added around the injected text.
    return null;
  }

  @NotNull
  public List<? extends Class<? extends PsiElement>> elementsToInjectIn() {
    return Collections.singletonList(SqlStringLiteralExpressionImpl.class);
  }

  @Nullable
  private Pair<Language, String> calcBodyLanguage(@NotNull ASTNode node, @NotNull PsiElement context, @NotNull IElementType blockType) {
    // When the literal sits inside a lazy code block, the search starts from that block, so AS and
    // LANGUAGE are found among its siblings.
    ASTNode nodeParent = ObjectUtils.assertNotNull(node.getTreeParent());
    if (nodeParent.getElementType() == blockType) {
      node = nodeParent;
    }
    SqlStatement statement = PsiTreeUtil.getParentOfType(context, SqlStatement.class, false);
    // Only a create-procedure statement, or a statement whose first child is the DO keyword, gets
    // a body language.
    if (!(statement instanceof SqlCreateProcedureStatement) && (statement == null || (statement.getFirstChild().getNode().getElementType() != PgTypes.PG_DO))) {
      return null;
    }
    ASTNode asNode = TreeUtil.findSiblingBackward(node, PostgresReservedKeywords.PG_AS);
    // A create statement's body must follow AS; a DO block has no such requirement.
    if (statement instanceof SqlCreateProcedureStatement) {
      if (asNode == null) {
        return null;
      }
    }

    ASTNode langNode = null;
    // Each sibling is tested by its first child, and the first LANGUAGE keyword found wins.
    for (ASTNode n = node.getTreeParent().getFirstChildNode(); n != null; n = n.getTreeNext()) {
      ASTNode fc = n.getFirstChildNode();
      if (PsiUtilCore.getElementType(fc) == PostgresOptionalKeywords.PG_LANGUAGE) {
        langNode = fc;
        break;
      }
    }
    PsiElement lang = langNode == null ? null : SqlImplUtil.getSiblingToTheRightOfType(langNode.getPsi(), true, PsiElement.class);
    // If the element after LANGUAGE is this literal, the literal is the language name rather than
    // a body, so nothing is injected.
    if (lang == context) {
      return null;
    }
    String text = lang == null ? null : lang.getText();
    return getLangBySpec(text, context);
  }

  @NotNull
  protected IElementType getBlockElementType() {
    return PostgresElementTypes.Misc.PG_LAZY_CODE_BLOCK;
  }

  @Override
  protected Pair<Language, String> getLangBySpec(@Nullable String text, @NotNull PsiElement host) {
    return getBlockByLangSpec(text, host, getDialect());
  }

  @NotNull
  protected Language getDialect() {
    return PostgresDialect.INSTANCE;
  }

  @Nullable
  @Contract("null,_,_->!null")
  public static Pair<Language, String> getBlockByLangSpec(@Nullable String text, @Nullable PsiElement host, @NotNull Language language) {
    text = text == null ? null : Case.LOWER.apply(text);
    if (text == null) {
      //for pg functions without specified language, sql dialect is used.
      SqlFileElementType.setPlSubDialect(host, true);
      return Pair.create(language, null);
    }
    else {
      // Strips a leading "plpg" or "pl" and one trailing "u". For example, "plpgsql" becomes
      // "sql", "plpythonu" becomes "python" and "plperl" becomes "perl".
      text = text.substring(text.startsWith("plpg") ? 4 : text.startsWith("pl") ? 2 : 0,
                            text.endsWith("u") ? text.length() - 1 : text.length());
      // Any stripped name containing "sql" stays in the given dialect, and the stripped name is
      // returned as the second element.
      if (text.contains("sql")) {
        SqlFileElementType.setPlSubDialect(host, true);
        return new Pair<>(language, text);
      }
      // Non-SQL languages clear the sub-dialect flag and are mapped by the shared lookup, which
      // may return null.
      SqlFileElementType.setPlSubDialect(host, false);
      return SqlFunctionBodyInjector.getLangBySpecInner(text);
    }
  }
}

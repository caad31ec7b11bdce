package com.intellij.sql.dialects;

import com.intellij.database.Dbms;
import com.intellij.database.DbmsExtension;
import com.intellij.database.dialects.DatabaseDialect;
import com.intellij.database.model.ObjectKind;
import com.intellij.lang.Language;
import com.intellij.psi.PsiElement;
import com.intellij.psi.tree.IElementType;
import com.intellij.psi.tree.TokenSet;
import com.intellij.sql.psi.SqlDbElementType;
import com.intellij.sql.psi.SqlLanguage;

import java.util.Collections;
import java.util.Set;
import javax.swing.Icon;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The SQL language of a DBMS (a dialect of SQL); each is registered for its DBMS on
 * {@code com.intellij.sql.dialect}.
 */
public abstract class SqlLanguageDialect extends Language {
  /**
   * Looked up by DBMS.
   */
  public static final DbmsExtension<SqlLanguageDialect> EP = new DbmsExtension<>("com.intellij.sql.dialect");

  protected SqlLanguageDialect(@NotNull String id) {
    // Every dialect has SQL as its base language.
    super(SqlLanguage.INSTANCE, id);
  }

  public abstract @NotNull Dbms getDbms();

  public abstract @NotNull DatabaseDialect getDatabaseDialect();

  public abstract @NotNull Icon getIcon();

  /**
   * The tokens that end a statement.
   */
  public abstract TokenSet getStatementSeparators();

  /**
   * Whether the token is a keyword the dialect does not let name things.
   */
  public abstract boolean isReservedKeyword(IElementType tokenType);

  /**
   * Whether the token is a reserved keyword in procedural code.
   */
  public boolean isReservedKeywordPL(IElementType tokenType) {
    // By default, procedural code reserves the same keywords as plain SQL.
    return isReservedKeyword(tokenType);
  }

  /**
   * Whether the dialect has the operator.
   */
  public boolean isOperatorSupported(IElementType tokenType) {
    // Unless overridden, every operator is accepted.
    return true;
  }

  /**
   * The dialect's keywords, in upper case.
   */
  public @NotNull Set<String> getKeywords() {
    // Empty unless a dialect overrides it. The same holds for the reserved keywords, system
    // variables and exception names below.
    return Collections.emptySet();
  }

  /**
   * The dialect's reserved keywords, in upper case.
   */
  public @NotNull Set<String> getReservedKeywords() {
    return Collections.emptySet();
  }

  /**
   * The names of the dialect's system variables.
   */
  public @NotNull Set<String> getSystemVariables() {
    return Collections.emptySet();
  }

  /**
   * The names of the dialect's predefined exceptions (conditions of procedural code).
   */
  public @NotNull Set<String> getExceptionNames() {
    return Collections.emptySet();
  }

  /**
   * Whether an object of the kind is what a reference expecting the kinds may resolve to (strict:
   * exactly an expected kind).
   */
  public boolean isResolveTargetAccepted(@Nullable PsiElement element, ObjectKind type, @NotNull Set<ObjectKind> expectedTypes,
                                         @Nullable PsiElement place, boolean strict, boolean isCompletion) {
    // ANY among the expected kinds admits every kind only when not strict; strict demands the
    // exact kind. The element, place and isCompletion are not used here.
    return expectedTypes.contains(type) || !strict && expectedTypes.contains(SqlDbElementType.ANY);
  }

  /**
   * Whether an object a reference would resolve to is still not taken (a dialect's exception to
   * the kinds).
   */
  public boolean isResolveTargetNotAccepted(@Nullable Object element, ObjectKind type, @NotNull Set<ObjectKind> expectedTypes,
                                            @Nullable PsiElement place, boolean strict, boolean isCompletion) {
    // Rejects nothing unless a dialect overrides it.
    return false;
  }
}

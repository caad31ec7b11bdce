package com.intellij.sql.psi;

import com.intellij.psi.PsiElementVisitor;

import org.jetbrains.annotations.NotNull;

/**
 * Visits SQL elements; each visit method falls back to the one of the element's super kind, down to
 * visitSqlElement.
 */
public class SqlVisitor extends PsiElementVisitor {
  /**
   * The end of the fallback chain; passes on to PsiElementVisitor.visitElement.
   */
  public void visitSqlElement(@NotNull SqlElement o) {
    visitElement(o);
  }

  /**
   * Override the most specific method needed; the others pass the element one level up.
   */
  public void visitSqlStatement(@NotNull SqlStatement o) {
    visitSqlElement(o);
  }

  public void visitSqlExpression(@NotNull SqlExpression o) {
    visitSqlElement(o);
  }

  public void visitSqlClause(@NotNull SqlClause o) {
    visitSqlElement(o);
  }

  public void visitSqlDefinition(@NotNull SqlDefinition o) {
    visitSqlElement(o);
  }

  /**
   * Routines, variables and synonyms fall back to visitSqlDefinition, not visitSqlStatement.
   */
  public void visitSqlRoutineDefinition(@NotNull SqlRoutineDefinition o) {
    visitSqlDefinition(o);
  }

  public void visitSqlVariableDefinition(@NotNull SqlVariableDefinition o) {
    visitSqlDefinition(o);
  }

  public void visitSqlSynonymDefinition(@NotNull SqlSynonymDefinition o) {
    visitSqlDefinition(o);
  }

  public void visitSqlCreateStatement(@NotNull SqlCreateStatement o) {
    visitSqlStatement(o);
  }

  /**
   * Two steps up: create table, then create statement, then statement.
   */
  public void visitSqlCreateTableStatement(@NotNull SqlCreateTableStatement o) {
    visitSqlCreateStatement(o);
  }

  public void visitSqlCreateProcedureStatement(@NotNull SqlCreateProcedureStatement o) {
    visitSqlCreateStatement(o);
  }

  public void visitSqlAlterStatement(@NotNull SqlAlterStatement o) {
    visitSqlStatement(o);
  }

  public void visitSqlBlockStatement(@NotNull SqlBlockStatement o) {
    visitSqlStatement(o);
  }

  public void visitSqlRaiseStatement(@NotNull SqlRaiseStatement o) {
    visitSqlStatement(o);
  }

  /**
   * Clauses go straight to visitSqlClause, never through the expression level.
   */
  public void visitSqlFromClause(@NotNull SqlFromClause o) {
    visitSqlClause(o);
  }

  public void visitSqlSetAssignment(@NotNull SqlSetAssignment o) {
    visitSqlClause(o);
  }

  public void visitSqlAsExpression(@NotNull SqlAsExpression o) {
    visitSqlExpression(o);
  }

  public void visitSqlFunctionCallExpression(@NotNull SqlFunctionCallExpression o) {
    visitSqlExpression(o);
  }

  /**
   * References fall back to visitSqlExpression only, not to any name element method.
   */
  public void visitSqlReferenceExpression(@NotNull SqlReferenceExpression o) {
    visitSqlExpression(o);
  }
}

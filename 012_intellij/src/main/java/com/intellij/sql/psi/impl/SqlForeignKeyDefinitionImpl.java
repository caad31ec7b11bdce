package com.intellij.sql.psi.impl;

import com.intellij.database.model.DasForeignKey;
import com.intellij.database.model.DasTable;
import com.intellij.database.model.DasTypedObject;
import com.intellij.database.model.MultiRef;
import com.intellij.database.model.ObjectKind;
import com.intellij.lang.ASTNode;
import com.intellij.psi.PsiElement;
import com.intellij.psi.stubs.IStubElementType;
import com.intellij.psi.tree.IElementType;
import com.intellij.psi.util.PsiTreeUtil;
import com.intellij.psi.util.PsiUtilCore;
import com.intellij.sql.psi.SqlCompositeElementTypes;
import com.intellij.sql.psi.SqlExpression;
import com.intellij.sql.psi.SqlForeignKeyDefinition;
import com.intellij.sql.psi.SqlReferenceExpression;
import com.intellij.sql.psi.SqlTableColumnsList;
import com.intellij.sql.psi.SqlTokens;
import com.intellij.sql.psi.stubs.SqlForeignKeyStub;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A foreign key: its columns, the table and columns it references (REFERENCES t (a, b)), what
 * happens on delete and update of the referenced rows, and when it is checked.
 */
public class SqlForeignKeyDefinitionImpl extends SqlKIFKImpl<SqlForeignKeyStub> implements SqlForeignKeyDefinition {
  public SqlForeignKeyDefinitionImpl(@NotNull ASTNode node) {
    super(node);
  }

  @SuppressWarnings("rawtypes")
  public SqlForeignKeyDefinitionImpl(@NotNull SqlForeignKeyStub stub, @NotNull IStubElementType type) {
    super(stub, type);
  }

  /**
   * Only a direct child is checked; callers search the whole definition when this is null.
   */
  private @Nullable PsiElement getReferencesClause() {
    for (PsiElement child = getFirstChild(); child != null; child = child.getNextSibling()) {
      if (PsiUtilCore.getElementType(child) == SqlCompositeElementTypes.SQL_FOREIGN_KEY_REFERENCES_CLAUSE) return child;
    }
    return null;
  }

  /**
   * The referenced table with its column list (the REFERENCES part), or null.
   */
  public @Nullable SqlTableColumnsList getRefTableColumnList() {
    PsiElement clause = getReferencesClause();
    // Without a REFERENCES clause, the first columns list anywhere in the definition is taken.
    return PsiTreeUtil.findChildOfType(clause != null ? clause : this, SqlTableColumnsList.class);
  }

  /**
   * The reference to the referenced table, or null.
   */
  public @Nullable SqlReferenceExpression getRefTableReference() {
    PsiElement clause = getReferencesClause();
    // The first table reference in depth-first order; column references are skipped.
    for (SqlReferenceExpression ref : PsiTreeUtil.findChildrenOfType(clause != null ? clause : this, SqlReferenceExpression.class)) {
      if (ref.getReferenceElementType().getTargetKind() == ObjectKind.TABLE) return ref;
    }
    return null;
  }

  @Override
  public @Nullable DasTable getRefTable() {
    SqlReferenceExpression ref = getRefTableReference();
    PsiElement target = ref == null ? null : ref.resolve();
    return target instanceof DasTable ? (DasTable)target : null;
  }

  /**
   * The names of the referenced columns, in order.
   */
  public @NotNull List<String> getRefColumnNames() {
    List<String> result = new ArrayList<>();
    SqlTableColumnsList list = getRefTableColumnList();
    for (SqlReferenceExpression ref : SqlImplUtil.getReferenceList(list)) {
      // Unnamed references are skipped, so the result can be shorter than the written list.
      if (ref.getName() != null) result.add(ref.getName());
    }
    return result;
  }

  /**
   * The schema the referenced table's name is qualified with, or null.
   */
  @Override
  public @Nullable String getRefTableSchema() {
    SqlReferenceExpression ref = getRefTableReference();
    SqlExpression qualifier = ref == null ? null : ref.getQualifierExpression();
    // Only the direct qualifier: for c.s.t it is s.
    return qualifier instanceof SqlReferenceExpression ? ((SqlReferenceExpression)qualifier).getName() : null;
  }

  @Override
  public @NotNull String getRefTableName() {
    SqlReferenceExpression ref = getRefTableReference();
    String name = ref == null ? null : ref.getName();
    // An empty string, never null, when there is no table reference.
    return name == null ? "" : name;
  }

  @Override
  public @NotNull MultiRef<? extends DasTypedObject> getRefColumns() {
    // Only the names are carried; every name resolves to null here.
    return MultiRef.of(getRefColumnNames(), name -> null);
  }

  public @Nullable DasForeignKey.RuleAction getDeleteRule() {
    SqlForeignKeyStub stub = getStub();
    // A stub answers without loading the tree; otherwise the rule is read from the tokens.
    return stub != null ? stub.getDeleteRule() : findRule(SqlTokens.SQL_DELETE);
  }

  public @Nullable DasForeignKey.RuleAction getUpdateRule() {
    SqlForeignKeyStub stub = getStub();
    return stub != null ? stub.getUpdateRule() : findRule(SqlTokens.SQL_UPDATE);
  }

  public @Nullable DasForeignKey.Deferrability getDeferrability() {
    SqlForeignKeyStub stub = getStub();
    if (stub != null) return stub.getDeferrability();
    List<IElementType> tokens = tokens();
    // INITIALLY is checked before DEFERRABLE, so DEFERRABLE INITIALLY DEFERRED gives
    // INITIALLY_DEFERRED. Any token after INITIALLY other than DEFERRED counts as immediate.
    int initially = tokens.indexOf(SqlTokens.SQL_INITIALLY);
    if (initially >= 0 && initially + 1 < tokens.size()) {
      return tokens.get(initially + 1) == SqlTokens.SQL_DEFERRED ? DasForeignKey.Deferrability.INITIALLY_DEFERRED
                                                                 : DasForeignKey.Deferrability.INITIALLY_IMMEDIATE;
    }
    int deferrable = tokens.indexOf(SqlTokens.SQL_DEFERRABLE);
    // NOT directly before DEFERRABLE; deferrable > 0 keeps the look-back inside the list.
    if (deferrable > 0 && tokens.get(deferrable - 1) == SqlTokens.SQL_NOT) return DasForeignKey.Deferrability.NOT_DEFERRABLE;
    // A bare DEFERRABLE is immediate; no deferral keywords at all gives null.
    return deferrable >= 0 ? DasForeignKey.Deferrability.INITIALLY_IMMEDIATE : null;
  }

  /**
   * The action after ON DELETE or ON UPDATE, or null when there is none.
   */
  private @Nullable DasForeignKey.RuleAction findRule(@NotNull IElementType event) {
    List<IElementType> tokens = tokens();
    // A match needs ON, the event and at least one action token, hence i + 2 < size; the second
    // action token is optional.
    for (int i = 0; i + 2 < tokens.size(); i++) {
      if (tokens.get(i) != SqlTokens.SQL_ON || tokens.get(i + 1) != event) continue;
      IElementType first = tokens.get(i + 2);
      IElementType second = i + 3 < tokens.size() ? tokens.get(i + 3) : null;
      if (first == SqlTokens.SQL_CASCADE) return DasForeignKey.RuleAction.CASCADE;
      if (first == SqlTokens.SQL_RESTRICT) return DasForeignKey.RuleAction.RESTRICT;
      // NO is enough for NO ACTION; the following token is not checked.
      if (first == SqlTokens.SQL_NO) return DasForeignKey.RuleAction.NO_ACTION;
      if (first == SqlTokens.SQL_SET && second == SqlTokens.SQL_NULL) return DasForeignKey.RuleAction.SET_NULL;
      if (first == SqlTokens.SQL_SET && second == SqlTokens.SQL_DEFAULT) return DasForeignKey.RuleAction.SET_DEFAULT;
      // The first ON event pair decides; an action not recognized gives null and later occurrences
      // are not tried.
      return null;
    }
    return null;
  }

  /**
   * The keyword tokens of the definition, in text order.
   */
  private @NotNull List<IElementType> tokens() {
    List<IElementType> result = new ArrayList<>();
    // Leaves are elements without children; this collects every leaf type (names and punctuation
    // too), with whitespace and comments dropped so that neighbouring-keyword checks ignore them.
    for (PsiElement leaf : SqlImplUtil.sqlTraverser(this).filter(e -> e.getFirstChild() == null)) {
      IElementType type = PsiUtilCore.getElementType(leaf);
      if (type != null && !SqlTokens.WS_TOKENS.contains(type) && !SqlTokens.COMMENT_TOKENS.contains(type)) result.add(type);
    }
    return result;
  }
}

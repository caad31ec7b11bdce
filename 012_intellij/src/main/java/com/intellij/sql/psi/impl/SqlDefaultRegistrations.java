package com.intellij.sql.psi.impl;

import com.intellij.psi.PsiElement;
import com.intellij.psi.tree.IElementType;
import com.intellij.sql.psi.SqlReferenceElementType;
import com.intellij.sql.psi.stubs.SqlColumnAliasDefinitionElementType;
import com.intellij.sql.psi.stubs.SqlColumnDefinitionElementType;
import com.intellij.sql.psi.stubs.SqlConstraintStubElementType;
import com.intellij.sql.psi.stubs.SqlForeignKeyElementType;
import com.intellij.sql.psi.stubs.SqlParameterDefinitionElementType;
import com.intellij.sql.psi.stubs.SqlSynonymDefinitionElementType;
import com.intellij.sql.psi.stubs.SqlTableElementType;
import com.intellij.sql.psi.stubs.SqlTableKeyElementType;
import com.intellij.sql.psi.stubs.SqlTriggerDefinitionElementType;
import com.intellij.sql.psi.stubs.SqlTypedDefinitionElementType;

import java.util.Locale;
import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import static com.intellij.sql.psi.SqlCompositeElementTypes.*;

/**
 * The element classes of the common element types (a dialect registers its own over them), and
 * the class of a type nothing registers, chosen by what its name says it is.
 */
public final class SqlDefaultRegistrations {
  /**
   * Only static methods; never instantiated.
   */
  private SqlDefaultRegistrations() {
  }

  /**
   * Map.put replaces existing entries. Call this before a dialect adds its own classes, or its
   * entries for these types are overwritten by the defaults.
   */
  public static void register(@NotNull Map<IElementType, Class<? extends PsiElement>> map) {
    map.put(SQL_IDENTIFIER, SqlIdentifierImpl.class);
    map.put(SQL_POSITIONAL_REFERENCE, SqlPositionalReference.class);

    map.put(SQL_SELECT_STATEMENT, SqlSelectStatementImpl.class);
    map.put(SQL_QUERY_EXPRESSION, SqlQueryExpressionImpl.class);
    // Simple, union, VALUES and parenthesized queries share one class. Only WITH queries get their
    // own.
    map.put(SQL_SIMPLE_QUERY_EXPRESSION, SqlQueryExpressionImpl.class);
    map.put(SQL_UNION_EXPRESSION, SqlQueryExpressionImpl.class);
    map.put(SQL_VALUES_EXPRESSION, SqlQueryExpressionImpl.class);
    map.put(SQL_WITH_QUERY_EXPRESSION, SqlWithQueryExpressionImpl.class);
    map.put(SQL_PARENTHESIZED_QUERY_EXPRESSION, SqlQueryExpressionImpl.class);
    map.put(SQL_EXPLICIT_TABLE_EXPRESSION, SqlExplicitTableExpressionImpl.class);
    map.put(SQL_TABLE_EXPRESSION, SqlTableExpressionImpl.class);
    map.put(SQL_FROM_CLAUSE, SqlFromClauseImpl.class);
    map.put(SQL_JOIN_EXPRESSION, SqlJoinExpressionImpl.class);
    // A parenthesized join is treated like a parenthesized expression.
    map.put(SQL_PARENTHESIZED_JOIN_EXPRESSION, SqlParenthesizedExpressionImpl.class);
    map.put(SQL_AS_EXPRESSION, SqlAsExpressionImpl.class);
    map.put(SQL_SELECT_CLAUSE, SqlSelectClauseImpl.class);
    map.put(SQL_SELECT_OPTION, SqlSelectOptionImpl.class);
    map.put(SQL_WHERE_CLAUSE, SqlWhereClauseImpl.class);
    map.put(SQL_GROUP_BY_CLAUSE, SqlGroupByClauseImpl.class);
    map.put(SQL_HAVING_CLAUSE, SqlHavingClauseImpl.class);
    map.put(SQL_ORDER_BY_CLAUSE, SqlOrderByClauseImpl.class);
    map.put(SQL_WITH_CLAUSE, SqlWithClauseImpl.class);
    map.put(SQL_RETURNING_CLAUSE, SqlReturningClauseImpl.class);
    map.put(SQL_SELECT_INTO_CLAUSE, SqlSelectIntoClauseImpl.class);
    // LIMIT, OFFSET, FETCH and FOR UPDATE share the generic query clause class.
    map.put(SQL_LIMIT_CLAUSE, SqlQueryClauseImpl.class);
    map.put(SQL_OFFSET_CLAUSE, SqlQueryClauseImpl.class);
    map.put(SQL_FETCH_CLAUSE, SqlQueryClauseImpl.class);
    map.put(SQL_FOR_UPDATE_CLAUSE, SqlQueryClauseImpl.class);
    map.put(SQL_NAMED_QUERY_DEFINITION, SqlNamedQueryDefinitionImpl.class);
    map.put(SQL_COLUMN_ALIAS_LIST, SqlColumnAliasListImpl.class);
    map.put(SQL_TYPED_COLUMN_ALIAS_LIST, SqlColumnAliasListImpl.class);
    map.put(SQL_ON_TARGET_CLAUSE, SqlOnTargetClauseImpl.class);

    map.put(SQL_BINARY_EXPRESSION, SqlBinaryExpressionImpl.class);
    map.put(SQL_PARENTHESIZED_EXPRESSION, SqlParenthesizedExpressionImpl.class);
    map.put(SQL_EXPRESSION_LIST, SqlExpressionListImpl.class);
    map.put(SQL_STRING_LITERAL, SqlStringLiteralExpressionImpl.class);
    map.put(SQL_NUMERIC_LITERAL, SqlLiteralExpressionImpl.class);
    map.put(SQL_BOOLEAN_LITERAL, SqlLiteralExpressionImpl.class);
    map.put(SQL_NULL_LITERAL, SqlLiteralExpressionImpl.class);
    map.put(SQL_DATE_LITERAL, SqlLiteralExpressionImpl.class);
    map.put(SQL_TIME_LITERAL, SqlLiteralExpressionImpl.class);
    map.put(SQL_TIMESTAMP_LITERAL, SqlLiteralExpressionImpl.class);
    map.put(SQL_INTERVAL_LITERAL, SqlIntervalLiteralExpressionImpl.class);
    map.put(SQL_SPECIAL_LITERAL, SqlLiteralExpressionImpl.class);
    map.put(SQL_TYPE_CAST_EXPRESSION, SqlTypeCastExpressionImpl.class);
    map.put(SQL_FUNCTION_CALL_EXPRESSION, SqlFunctionCallExpressionImpl.class);
    // The call expression and the bare call node map to the same class.
    map.put(SQL_FUNCTION_CALL, SqlFunctionCallExpressionImpl.class);
    map.put(SQL_NAMED_PARAMETER_VALUE, SqlNamedParameterValueExpression.class);
    map.put(SQL_SEQUENCE_VALUE_EXPRESSION, SqlSequenceValueExpressionImpl.class);
    // LIKE, IN, IS, BETWEEN, EXISTS and unary expressions all use the binary expression class.
    // Code that casts to it must handle those shapes too.
    map.put(SQL_LIKE_EXPRESSION, SqlBinaryExpressionImpl.class);
    map.put(SQL_IN_EXPRESSION, SqlBinaryExpressionImpl.class);
    map.put(SQL_IS_EXPRESSION, SqlBinaryExpressionImpl.class);
    map.put(SQL_BETWEEN_EXPRESSION, SqlBinaryExpressionImpl.class);
    map.put(SQL_EXISTS_EXPRESSION, SqlBinaryExpressionImpl.class);
    map.put(SQL_UNARY_EXPRESSION, SqlBinaryExpressionImpl.class);
    // A row expression is handled as an expression list.
    map.put(SQL_ROW_EXPRESSION, SqlExpressionListImpl.class);
    map.put(SQL_FUNCTION_CALL_TABLE_EXPRESSION, SqlFunctionCallTableExpressionImpl.class);
    map.put(SQL_TYPE_ELEMENT, SqlTypeElementImpl.class);
    map.put(SQL_ARRAY_TYPE_ELEMENT, SqlTypeElementImpl.class);
    map.put(SQL_TABLE_TYPE_ELEMENT, SqlTypeElementImpl.class);
    map.put(SQL_ROWTYPE_ELEMENT, SqlTypeElementImpl.class);
    map.put(SQL_REFERENCE_LIST, SqlReferenceListImpl.class);
    map.put(SQL_TABLE_COLUMN_LIST, SqlTableColumnsListImpl.class);
    map.put(SQL_RETURNS_CLAUSE, SqlReturnsClauseImpl.class);
    map.put(SQL_SET_ASSIGNMENT, SqlSetAssignmentImpl.class);

    // All four DML statements share one class, and so do the three DML instruction kinds.
    map.put(SQL_INSERT_STATEMENT, SqlDmlStatementImpl.class);
    map.put(SQL_UPDATE_STATEMENT, SqlDmlStatementImpl.class);
    map.put(SQL_DELETE_STATEMENT, SqlDmlStatementImpl.class);
    map.put(SQL_MERGE_STATEMENT, SqlDmlStatementImpl.class);
    map.put(SQL_INSERT_DML_INSTRUCTION, SqlDmlInstructionImpl.class);
    map.put(SQL_UPDATE_DML_INSTRUCTION, SqlDmlInstructionImpl.class);
    map.put(SQL_DELETE_DML_INSTRUCTION, SqlDmlInstructionImpl.class);
    map.put(SQL_USE_DATABASE_STATEMENT, SqlUseDatabaseStatementImpl.class);
    map.put(SQL_USE_SCHEMA_STATEMENT, SqlUseDatabaseStatementImpl.class);
    map.put(SQL_BLOCK_STATEMENT, SqlBlockStatementImpl.class);
    map.put(SQL_RAISE_STATEMENT, SqlRaiseStatementImpl.class);
    map.put(SQL_BATCH_BLOCK, SqlBatchBlockImpl.class);
    map.put(SQL_DECLARE_STATEMENT, SqlDeclareStatementImpl.class);
    map.put(SQL_DECLARE_CURSOR_STATEMENT, SqlDeclareStatementImpl.class);
    map.put(SQL_LABEL_DEFINITION, SqlLabelDefinitionImpl.class);

    map.put(SQL_CREATE_TABLE_STATEMENT, SqlCreateTableStatementImpl.class);
    map.put(SQL_CREATE_VIEW_STATEMENT, SqlCreateViewStatementImpl.class);
    // Function and procedure statements share one class, which tells them apart by type name in
    // getRoutineKind. Plain routine definitions use the base SqlProcedureDefinitionImpl.
    map.put(SQL_CREATE_FUNCTION_STATEMENT, SqlCreateFunctionStatementImpl.class);
    map.put(SQL_CREATE_PROCEDURE_STATEMENT, SqlCreateFunctionStatementImpl.class);
    map.put(SQL_FUNCTION_DEFINITION, SqlProcedureDefinitionImpl.class);
    map.put(SQL_PROCEDURE_DEFINITION, SqlProcedureDefinitionImpl.class);
    map.put(SQL_CREATE_TRIGGER_STATEMENT, SqlCreateTriggerStatementImpl.class);
    map.put(SQL_CREATE_TYPE_STATEMENT, SqlCreateTypeStatementImpl.class);
    map.put(SQL_OBJECT_ATTRIBUTE_DEFINITION, SqlObjectAttributeDefinitionImpl.class);
    map.put(SQL_CREATE_INDEX_STATEMENT, SqlCreateIndexStatementImpl.class);
    map.put(SQL_COMMENT_STATEMENT, SqlCommentStatementImpl.class);
    // CREATE DATABASE maps to the catalog class.
    map.put(SQL_CREATE_DATABASE_STATEMENT, SqlCreateCatalogStatementImpl.class);
    map.put(SQL_CREATE_SEQUENCE_STATEMENT, SqlCreateSequenceStatementImpl.class);
    map.put(SQL_CREATE_USER_STATEMENT, SqlCreateUserStatementImpl.class);
    map.put(SQL_CREATE_OPERATOR_STATEMENT, SqlCreateOperatorStatementImpl.class);
    // Index, primary key and unique definitions share the key class. CREATE INDEX uses its own
    // subclass of it.
    map.put(SQL_INDEX_DEFINITION, SqlTableKeyDefinitionImpl.class);
    map.put(SQL_PRIMARY_KEY_DEFINITION, SqlTableKeyDefinitionImpl.class);
    map.put(SQL_UNIQUE_CONSTRAINT_DEFINITION, SqlTableKeyDefinitionImpl.class);
    map.put(SQL_FOREIGN_KEY_DEFINITION, SqlForeignKeyDefinitionImpl.class);
    // Check, NOT NULL, nullable and default constraints all share one stubbed constraint class.
    map.put(SQL_CHECK_CONSTRAINT_DEFINITION, SqlConstraintStubbedDefinitionImpl.class);
    map.put(SQL_NOT_NULL_CONSTRAINT_DEFINITION, SqlConstraintStubbedDefinitionImpl.class);
    map.put(SQL_NULLABLE_CONSTRAINT_DEFINITION, SqlConstraintStubbedDefinitionImpl.class);
    map.put(SQL_DEFAULT_CONSTRAINT_DEFINITION, SqlConstraintStubbedDefinitionImpl.class);
    map.put(SQL_ALTER_INSTRUCTION, SqlAlterInstructionImpl.class);
    map.put(SQL_COLUMN_DEFINITION, SqlColumnDefinitionImpl.class);
    map.put(SQL_COLUMN_ALIAS_DEFINITION, SqlColumnAliasDefinitionImpl.class);
    map.put(SQL_PARAMETER_DEFINITION, SqlParameterDefinitionImpl.class);
    map.put(SQL_PARAMETER_REFERENCE, SqlParameterImpl.class);
    map.put(SQL_VARIABLE_DEFINITION, SqlVariableDefinitionImpl.class);
  }

  /**
   * The class of a type no dialect registers: by the kind of type it is (a reference, a
   * definition with stubs), else by its name (..._STATEMENT, ..._CLAUSE, ..._EXPRESSION), else a
   * plain composite.
   */
  public static @Nullable Class<? extends PsiElement> byName(@NotNull IElementType type) {
    // The first match wins. If one of these element type classes extends another, the more
    // specific test must stay above it.
    if (type instanceof SqlReferenceElementType) return SqlReferenceExpressionImpl.class;
    if (type instanceof SqlColumnDefinitionElementType) return SqlColumnDefinitionImpl.class;
    if (type instanceof SqlColumnAliasDefinitionElementType) return SqlColumnAliasDefinitionImpl.class;
    if (type instanceof SqlParameterDefinitionElementType) return SqlParameterDefinitionImpl.class;
    if (type instanceof SqlForeignKeyElementType) return SqlForeignKeyDefinitionImpl.class;
    if (type instanceof SqlTableKeyElementType) return SqlTableKeyDefinitionImpl.class;
    if (type instanceof SqlConstraintStubElementType) return SqlConstraintStubbedDefinitionImpl.class;
    // Any trigger definition type gets the CREATE TRIGGER class.
    if (type instanceof SqlTriggerDefinitionElementType) return SqlCreateTriggerStatementImpl.class;
    if (type instanceof SqlSynonymDefinitionElementType) return SqlSynonymDefinitionImpl.class;
    // Typed definitions without a more specific type become variable definitions.
    if (type instanceof SqlTypedDefinitionElementType) return SqlVariableDefinitionImpl.class;
    if (type instanceof SqlTableElementType) return SqlCreateTableStatementImpl.class;
    if (type instanceof com.intellij.sql.psi.stubs.SqlAlterStatementStubElementType) return SqlAlterStatementImpl.class;
    // Upper-cased with Locale.ENGLISH, so the name tests below do not depend on case or on the
    // default locale.
    String name = type.toString().toUpperCase(Locale.ENGLISH);
    if (type instanceof com.intellij.sql.psi.stubs.SqlDefinitionStubElementType) {
      // A stubbed definition whose name mentions FUNCTION or PROCEDURE becomes a routine
      // statement. Any other stubbed definition gets the generic stubbed class.
      return name.contains("FUNCTION") || name.contains("PROCEDURE") ? SqlCreateFunctionStatementImpl.class
                                                                      : com.intellij.sql.psi.stubs.SqlStubbedDefinitionImpl.class;
    }
    if (name.endsWith("_LITERAL")) return SqlLiteralExpressionImpl.class;
    // Longer suffixes come first. Checked after _EXPRESSION, a name ending in _QUERY_EXPRESSION
    // would get SqlExpressionImpl; the same holds for _BLOCK_STATEMENT and _STATEMENT.
    if (name.endsWith("_QUERY_EXPRESSION")) return SqlQueryExpressionImpl.class;
    if (name.endsWith("_EXPRESSION")) return SqlExpressionImpl.class;
    if (name.endsWith("_BLOCK_STATEMENT")) return SqlBlockStatementImpl.class;
    if (name.endsWith("_STATEMENT")) return SqlStatementImpl.class;
    if (name.endsWith("_CLAUSE")) return SqlClauseImpl.class;
    // Never null despite @Nullable: anything unmatched becomes a plain composite.
    return SqlCompositeElementImpl.class;
  }
}

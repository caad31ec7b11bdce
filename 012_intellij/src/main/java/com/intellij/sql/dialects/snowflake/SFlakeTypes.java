/*
 * Holds the IElementType constants for the SFlake SQL dialect as fields of an interface. Each one
 * is obtained from SFlakeElementFactory when the interface is first initialized. The first 210
 * fields call composite with a string equal to the field's own name. The remaining 500 call token
 * with a keyword's text, a punctuation or operator symbol, or a special name for a few token
 * kinds. No initializer reads another field, so each depends only on the factory, and reading any
 * field runs all 710 factory calls in declaration order before its value is returned.
 */
package com.intellij.sql.dialects.snowflake;

import com.intellij.psi.tree.IElementType;

/**
 * Suppresses unused-symbol warnings for the whole interface at once, so a constant that no code
 * reads raises no IDE warning. Removing the annotation would bring back a report for any field
 * here that is never read.
 */
@SuppressWarnings("unused")
public interface SFlakeTypes
{
	/**
	 * Each composite field, from here through SFLAKE_WITH_QUERY_EXPRESSION, passes composite a
	 * string identical to its field name with the SFLAKE_ prefix kept, so the string and the field
	 * can be matched by text alone. No token string further down starts with SFLAKE_, so no
	 * composite string equals a token string. Both sections are kept in ASCII order of field name,
	 * and a new entry belongs at its sorted position. The alter family starts here with one type
	 * per object kind.
	 */
	IElementType SFLAKE_ALTER_ACCOUNT_STATEMENT = SFlakeElementFactory.composite("SFLAKE_ALTER_ACCOUNT_STATEMENT");
	IElementType SFLAKE_ALTER_CATALOG_STATEMENT = SFlakeElementFactory.composite("SFLAKE_ALTER_CATALOG_STATEMENT");
	IElementType SFLAKE_ALTER_FILE_FORMAT_STATEMENT = SFlakeElementFactory.composite("SFLAKE_ALTER_FILE_FORMAT_STATEMENT");
	IElementType SFLAKE_ALTER_FUNCTION_STATEMENT = SFlakeElementFactory.composite("SFLAKE_ALTER_FUNCTION_STATEMENT");
	/**
	 * Ends in INSTRUCTION instead of STATEMENT, the suffix shared with
	 * SFLAKE_DELETE_DML_INSTRUCTION, SFLAKE_INSERT_DML_INSTRUCTION, SFLAKE_UPDATE_DML_INSTRUCTION
	 * and SFLAKE_DML_INSTRUCTION, so it is a type apart from every alter statement around it. It
	 * sorts between function and materialized view because 'I' falls between 'F' and 'M'.
	 */
	IElementType SFLAKE_ALTER_INSTRUCTION = SFlakeElementFactory.composite("SFLAKE_ALTER_INSTRUCTION");
	IElementType SFLAKE_ALTER_MATERIALIZED_VIEW_STATEMENT = SFlakeElementFactory.composite("SFLAKE_ALTER_MATERIALIZED_VIEW_STATEMENT");
	IElementType SFLAKE_ALTER_NETWORK_POLICY_STATEMENT = SFlakeElementFactory.composite("SFLAKE_ALTER_NETWORK_POLICY_STATEMENT");
	IElementType SFLAKE_ALTER_PIPE_STATEMENT = SFlakeElementFactory.composite("SFLAKE_ALTER_PIPE_STATEMENT");
	IElementType SFLAKE_ALTER_RESOURCE_MONITOR_STATEMENT = SFlakeElementFactory.composite("SFLAKE_ALTER_RESOURCE_MONITOR_STATEMENT");
	IElementType SFLAKE_ALTER_ROLE_STATEMENT = SFlakeElementFactory.composite("SFLAKE_ALTER_ROLE_STATEMENT");
	IElementType SFLAKE_ALTER_SCHEMA_STATEMENT = SFlakeElementFactory.composite("SFLAKE_ALTER_SCHEMA_STATEMENT");
	IElementType SFLAKE_ALTER_SEQUENCE_STATEMENT = SFlakeElementFactory.composite("SFLAKE_ALTER_SEQUENCE_STATEMENT");
	/**
	 * Session appears in the alter family only; neither the create nor the drop family has a
	 * session entry. SFLAKE_SET_STATEMENT and SFLAKE_UNSET_STATEMENT are separate types that sort
	 * under S and U.
	 */
	IElementType SFLAKE_ALTER_SESSION_STATEMENT = SFlakeElementFactory.composite("SFLAKE_ALTER_SESSION_STATEMENT");
	IElementType SFLAKE_ALTER_SHARE_STATEMENT = SFlakeElementFactory.composite("SFLAKE_ALTER_SHARE_STATEMENT");
	IElementType SFLAKE_ALTER_STAGE_STATEMENT = SFlakeElementFactory.composite("SFLAKE_ALTER_STAGE_STATEMENT");
	/**
	 * The general alter type sits between stage and table rather than at the head of the family.
	 * 'STATEMENT' and 'STAGE_STATEMENT' agree on 'STA', then 'T' beats 'G', and 'STATEMENT' loses
	 * to 'TABLE' at the first letter. SFLAKE_CREATE_STATEMENT and SFLAKE_DROP_STATEMENT land
	 * inside their families by the same comparison.
	 */
	IElementType SFLAKE_ALTER_STATEMENT = SFlakeElementFactory.composite("SFLAKE_ALTER_STATEMENT");
	IElementType SFLAKE_ALTER_TABLE_STATEMENT = SFlakeElementFactory.composite("SFLAKE_ALTER_TABLE_STATEMENT");
	IElementType SFLAKE_ALTER_USER_STATEMENT = SFlakeElementFactory.composite("SFLAKE_ALTER_USER_STATEMENT");
	IElementType SFLAKE_ALTER_VIEW_STATEMENT = SFlakeElementFactory.composite("SFLAKE_ALTER_VIEW_STATEMENT");
	IElementType SFLAKE_ALTER_WAREHOUSE_STATEMENT = SFlakeElementFactory.composite("SFLAKE_ALTER_WAREHOUSE_STATEMENT");
	IElementType SFLAKE_AS_QUERY_CLAUSE = SFlakeElementFactory.composite("SFLAKE_AS_QUERY_CLAUSE");
	/**
	 * Sorted ahead of SFLAKE_AT_TIME_CLAUSE even though AT_ looks shorter. After the shared 'AT',
	 * the letter 'O' (code 79) compares below '_' (code 95), so ATOM comes first. The same rule
	 * puts SFLAKE_ALLOWED_IP_LIST before SFLAKE_ALLOW_DUPLICATE, SFLAKE_ONLY before
	 * SFLAKE_ON_ERROR and SFLAKE_OPTION before SFLAKE_OP_ASSIGN among the tokens, and it is the
	 * order to follow when inserting.
	 */
	IElementType SFLAKE_ATOM_QUERY_EXPRESSION = SFlakeElementFactory.composite("SFLAKE_ATOM_QUERY_EXPRESSION");
	IElementType SFLAKE_AT_TIME_CLAUSE = SFlakeElementFactory.composite("SFLAKE_AT_TIME_CLAUSE");
	IElementType SFLAKE_BEGIN_STATEMENT = SFlakeElementFactory.composite("SFLAKE_BEGIN_STATEMENT");
	/**
	 * Expression types are not grouped under one prefix. Between, binary, case, parenthesized,
	 * type cast and unary expressions each sort by their own first word, and the plain
	 * SFLAKE_EXPRESSION is filed under E. To find every expression kind, search for the EXPRESSION
	 * suffix rather than scanning one block.
	 */
	IElementType SFLAKE_BETWEEN_EXPRESSION = SFlakeElementFactory.composite("SFLAKE_BETWEEN_EXPRESSION");
	IElementType SFLAKE_BINARY_EXPRESSION = SFlakeElementFactory.composite("SFLAKE_BINARY_EXPRESSION");
	/**
	 * A composite type, separate from the keyword tokens SFLAKE_TRUE, SFLAKE_FALSE and
	 * SFLAKE_BOOLEAN. The composite's string keeps the SFLAKE_ prefix and the keyword's does not
	 * ('SFLAKE_BOOLEAN_LITERAL' against 'BOOLEAN'). The date, interval, numeric, time and
	 * timestamp literal composites stand in the same relation to their keyword tokens DATE,
	 * INTERVAL, NUMERIC, TIME and TIMESTAMP.
	 */
	IElementType SFLAKE_BOOLEAN_LITERAL = SFlakeElementFactory.composite("SFLAKE_BOOLEAN_LITERAL");
	IElementType SFLAKE_CALL_STATEMENT = SFlakeElementFactory.composite("SFLAKE_CALL_STATEMENT");
	/**
	 * The case expression, SFLAKE_CASE_WHEN_THEN_CLAUSE next to it, SFLAKE_ELSE_CLAUSE under E,
	 * and SFLAKE_WHEN_CLAUSE and SFLAKE_THEN_CLAUSE under W and T are five independent fields. A
	 * combined when-then type and the lone when and then types therefore never share a field. The
	 * keywords CASE, WHEN, THEN, ELSE and END are further token fields.
	 */
	IElementType SFLAKE_CASE_EXPRESSION = SFlakeElementFactory.composite("SFLAKE_CASE_EXPRESSION");
	IElementType SFLAKE_CASE_WHEN_THEN_CLAUSE = SFlakeElementFactory.composite("SFLAKE_CASE_WHEN_THEN_CLAUSE");
	IElementType SFLAKE_CLONE_CLAUSE = SFlakeElementFactory.composite("SFLAKE_CLONE_CLAUSE");
	IElementType SFLAKE_CLUSTER_BY_CLAUSE = SFlakeElementFactory.composite("SFLAKE_CLUSTER_BY_CLAUSE");
	IElementType SFLAKE_COLUMN_ALIAS_DEFINITION = SFlakeElementFactory.composite("SFLAKE_COLUMN_ALIAS_DEFINITION");
	IElementType SFLAKE_COLUMN_ALIAS_LIST = SFlakeElementFactory.composite("SFLAKE_COLUMN_ALIAS_LIST");
	/**
	 * Each column-level kind has its own type: plain definition, definition inside a type, foreign
	 * key, generated-as-identity, not-null, nullable, primary key and unique. Counterparts without
	 * the COLUMN_ prefix sort elsewhere: SFLAKE_FOREIGN_KEY_DEFINITION,
	 * SFLAKE_PRIMARY_KEY_DEFINITION, SFLAKE_UNIQUE_CONSTRAINT_DEFINITION and
	 * SFLAKE_DEFAULT_CONSTRAINT_DEFINITION. A check that names one of these fields covers only
	 * that field.
	 */
	IElementType SFLAKE_COLUMN_DEFINITION = SFlakeElementFactory.composite("SFLAKE_COLUMN_DEFINITION");
	IElementType SFLAKE_COLUMN_DEFINITION_IN_TYPE = SFlakeElementFactory.composite("SFLAKE_COLUMN_DEFINITION_IN_TYPE");
	IElementType SFLAKE_COLUMN_FOREIGN_KEY_DEFINITION = SFlakeElementFactory.composite("SFLAKE_COLUMN_FOREIGN_KEY_DEFINITION");
	IElementType SFLAKE_COLUMN_GENERATED_AS_IDENTITY_CLAUSE = SFlakeElementFactory.composite("SFLAKE_COLUMN_GENERATED_AS_IDENTITY_CLAUSE");
	IElementType SFLAKE_COLUMN_NOT_NULL_CONSTRAINT_DEFINITION = SFlakeElementFactory.composite("SFLAKE_COLUMN_NOT_NULL_CONSTRAINT_DEFINITION");
	IElementType SFLAKE_COLUMN_NULLABLE_CONSTRAINT_DEFINITION = SFlakeElementFactory.composite("SFLAKE_COLUMN_NULLABLE_CONSTRAINT_DEFINITION");
	IElementType SFLAKE_COLUMN_PRIMARY_KEY_DEFINITION = SFlakeElementFactory.composite("SFLAKE_COLUMN_PRIMARY_KEY_DEFINITION");
	IElementType SFLAKE_COLUMN_UNIQUE_CONSTRAINT_DEFINITION = SFlakeElementFactory.composite("SFLAKE_COLUMN_UNIQUE_CONSTRAINT_DEFINITION");
	/**
	 * Two composites share the COMMENT stem, a clause type here and a statement type next. The
	 * keyword itself is the token SFLAKE_COMMENT, whose text is 'COMMENT'. All three are
	 * independent fields.
	 */
	IElementType SFLAKE_COMMENT_CLAUSE = SFlakeElementFactory.composite("SFLAKE_COMMENT_CLAUSE");
	IElementType SFLAKE_COMMENT_STATEMENT = SFlakeElementFactory.composite("SFLAKE_COMMENT_STATEMENT");
	IElementType SFLAKE_COMMIT_STATEMENT = SFlakeElementFactory.composite("SFLAKE_COMMIT_STATEMENT");
	/**
	 * Copy has a statement type and a from-stage clause type. Separately, SFLAKE_COPY,
	 * SFLAKE_COPY_OPTIONS and SFLAKE_STAGE_COPY_OPTIONS are three keyword tokens whose texts are
	 * the whole underscored words.
	 */
	IElementType SFLAKE_COPY_FROM_STAGE_CLAUSE = SFlakeElementFactory.composite("SFLAKE_COPY_FROM_STAGE_CLAUSE");
	IElementType SFLAKE_COPY_STATEMENT = SFlakeElementFactory.composite("SFLAKE_COPY_STATEMENT");
	/**
	 * The create family covers the most object kinds. Catalog, file format, function, materialized
	 * view, network policy, pipe, resource monitor, role, schema, sequence, share, stage, table,
	 * user, view and warehouse appear under create, alter and drop alike. Account appears under
	 * create and alter, managed account under create and drop, session under alter alone, and
	 * deployment, gscluster, subscription and volume under create alone. Adding a kind to one
	 * family does not add it to the others.
	 */
	IElementType SFLAKE_CREATE_ACCOUNT_STATEMENT = SFlakeElementFactory.composite("SFLAKE_CREATE_ACCOUNT_STATEMENT");
	IElementType SFLAKE_CREATE_CATALOG_STATEMENT = SFlakeElementFactory.composite("SFLAKE_CREATE_CATALOG_STATEMENT");
	IElementType SFLAKE_CREATE_DEPLOYMENT_STATEMENT = SFlakeElementFactory.composite("SFLAKE_CREATE_DEPLOYMENT_STATEMENT");
	IElementType SFLAKE_CREATE_FILE_FORMAT_STATEMENT = SFlakeElementFactory.composite("SFLAKE_CREATE_FILE_FORMAT_STATEMENT");
	IElementType SFLAKE_CREATE_FUNCTION_STATEMENT = SFlakeElementFactory.composite("SFLAKE_CREATE_FUNCTION_STATEMENT");
	IElementType SFLAKE_CREATE_GSCLUSTER_STATEMENT = SFlakeElementFactory.composite("SFLAKE_CREATE_GSCLUSTER_STATEMENT");
	IElementType SFLAKE_CREATE_MANAGED_ACCOUNT_STATEMENT = SFlakeElementFactory.composite("SFLAKE_CREATE_MANAGED_ACCOUNT_STATEMENT");
	IElementType SFLAKE_CREATE_MATERIALIZED_VIEW_STATEMENT = SFlakeElementFactory.composite("SFLAKE_CREATE_MATERIALIZED_VIEW_STATEMENT");
	IElementType SFLAKE_CREATE_NETWORK_POLICY_STATEMENT = SFlakeElementFactory.composite("SFLAKE_CREATE_NETWORK_POLICY_STATEMENT");
	IElementType SFLAKE_CREATE_PIPE_STATEMENT = SFlakeElementFactory.composite("SFLAKE_CREATE_PIPE_STATEMENT");
	IElementType SFLAKE_CREATE_RESOURCE_MONITOR_STATEMENT = SFlakeElementFactory.composite("SFLAKE_CREATE_RESOURCE_MONITOR_STATEMENT");
	IElementType SFLAKE_CREATE_ROLE_STATEMENT = SFlakeElementFactory.composite("SFLAKE_CREATE_ROLE_STATEMENT");
	IElementType SFLAKE_CREATE_SCHEMA_STATEMENT = SFlakeElementFactory.composite("SFLAKE_CREATE_SCHEMA_STATEMENT");
	IElementType SFLAKE_CREATE_SEQUENCE_STATEMENT = SFlakeElementFactory.composite("SFLAKE_CREATE_SEQUENCE_STATEMENT");
	IElementType SFLAKE_CREATE_SHARE_STATEMENT = SFlakeElementFactory.composite("SFLAKE_CREATE_SHARE_STATEMENT");
	IElementType SFLAKE_CREATE_STAGE_STATEMENT = SFlakeElementFactory.composite("SFLAKE_CREATE_STAGE_STATEMENT");
	IElementType SFLAKE_CREATE_STATEMENT = SFlakeElementFactory.composite("SFLAKE_CREATE_STATEMENT");
	IElementType SFLAKE_CREATE_SUBSCRIPTION_STATEMENT = SFlakeElementFactory.composite("SFLAKE_CREATE_SUBSCRIPTION_STATEMENT");
	IElementType SFLAKE_CREATE_TABLE_STATEMENT = SFlakeElementFactory.composite("SFLAKE_CREATE_TABLE_STATEMENT");
	IElementType SFLAKE_CREATE_USER_STATEMENT = SFlakeElementFactory.composite("SFLAKE_CREATE_USER_STATEMENT");
	IElementType SFLAKE_CREATE_VIEW_STATEMENT = SFlakeElementFactory.composite("SFLAKE_CREATE_VIEW_STATEMENT");
	IElementType SFLAKE_CREATE_VOLUME_STATEMENT = SFlakeElementFactory.composite("SFLAKE_CREATE_VOLUME_STATEMENT");
	IElementType SFLAKE_CREATE_WAREHOUSE_STATEMENT = SFlakeElementFactory.composite("SFLAKE_CREATE_WAREHOUSE_STATEMENT");
	/**
	 * The retention clause composite and the token SFLAKE_DATA_RETENTION_TIME_IN_DAYS are
	 * different element types. The token's text is the full option word
	 * 'DATA_RETENTION_TIME_IN_DAYS', while the clause's string is its own field name.
	 */
	IElementType SFLAKE_DATA_RETENTION_CLAUSE = SFlakeElementFactory.composite("SFLAKE_DATA_RETENTION_CLAUSE");
	IElementType SFLAKE_DATE_LITERAL = SFlakeElementFactory.composite("SFLAKE_DATE_LITERAL");
	/**
	 * One of several umbrella statement types, alongside SFLAKE_DML_STATEMENT,
	 * SFLAKE_OTHER_STATEMENT and the plain SFLAKE_STATEMENT. These are independent constants, so
	 * nothing in this interface ties a specific type such as SFLAKE_CREATE_TABLE_STATEMENT to any
	 * of them.
	 */
	IElementType SFLAKE_DDL_STATEMENT = SFlakeElementFactory.composite("SFLAKE_DDL_STATEMENT");
	IElementType SFLAKE_DEFAULT_CONSTRAINT_DEFINITION = SFlakeElementFactory.composite("SFLAKE_DEFAULT_CONSTRAINT_DEFINITION");
	/**
	 * Delete, insert and update each have a DML_INSTRUCTION type and a STATEMENT type; delete also
	 * has a FROM clause type. SFLAKE_DML_INSTRUCTION is a separate general entry. Because the
	 * prefixes differ ('DELETE_DML' against 'DML_'), the general and specific instruction types
	 * sort far apart.
	 */
	IElementType SFLAKE_DELETE_DML_INSTRUCTION = SFlakeElementFactory.composite("SFLAKE_DELETE_DML_INSTRUCTION");
	IElementType SFLAKE_DELETE_FROM_CLAUSE = SFlakeElementFactory.composite("SFLAKE_DELETE_FROM_CLAUSE");
	IElementType SFLAKE_DELETE_STATEMENT = SFlakeElementFactory.composite("SFLAKE_DELETE_STATEMENT");
	/**
	 * The describe statement composite. Its keywords are two token fields, SFLAKE_DESCRIBE with
	 * text 'DESCRIBE' and SFLAKE_DESC with text 'DESC'. Only one field carries the text 'DESC', so
	 * the same type stands for that word wherever it appears.
	 */
	IElementType SFLAKE_DESCRIBE_STATEMENT = SFlakeElementFactory.composite("SFLAKE_DESCRIBE_STATEMENT");
	IElementType SFLAKE_DML_INSTRUCTION = SFlakeElementFactory.composite("SFLAKE_DML_INSTRUCTION");
	IElementType SFLAKE_DML_STATEMENT = SFlakeElementFactory.composite("SFLAKE_DML_STATEMENT");
	IElementType SFLAKE_DROP_CATALOG_STATEMENT = SFlakeElementFactory.composite("SFLAKE_DROP_CATALOG_STATEMENT");
	IElementType SFLAKE_DROP_FILE_FORMAT_STATEMENT = SFlakeElementFactory.composite("SFLAKE_DROP_FILE_FORMAT_STATEMENT");
	IElementType SFLAKE_DROP_FUNCTION_STATEMENT = SFlakeElementFactory.composite("SFLAKE_DROP_FUNCTION_STATEMENT");
	IElementType SFLAKE_DROP_MANAGED_ACCOUNT_STATEMENT = SFlakeElementFactory.composite("SFLAKE_DROP_MANAGED_ACCOUNT_STATEMENT");
	IElementType SFLAKE_DROP_MATERIALIZED_VIEW_STATEMENT = SFlakeElementFactory.composite("SFLAKE_DROP_MATERIALIZED_VIEW_STATEMENT");
	IElementType SFLAKE_DROP_NETWORK_POLICY_STATEMENT = SFlakeElementFactory.composite("SFLAKE_DROP_NETWORK_POLICY_STATEMENT");
	IElementType SFLAKE_DROP_PIPE_STATEMENT = SFlakeElementFactory.composite("SFLAKE_DROP_PIPE_STATEMENT");
	IElementType SFLAKE_DROP_RESOURCE_MONITOR_STATEMENT = SFlakeElementFactory.composite("SFLAKE_DROP_RESOURCE_MONITOR_STATEMENT");
	IElementType SFLAKE_DROP_ROLE_STATEMENT = SFlakeElementFactory.composite("SFLAKE_DROP_ROLE_STATEMENT");
	IElementType SFLAKE_DROP_SCHEMA_STATEMENT = SFlakeElementFactory.composite("SFLAKE_DROP_SCHEMA_STATEMENT");
	IElementType SFLAKE_DROP_SEQUENCE_STATEMENT = SFlakeElementFactory.composite("SFLAKE_DROP_SEQUENCE_STATEMENT");
	IElementType SFLAKE_DROP_SHARE_STATEMENT = SFlakeElementFactory.composite("SFLAKE_DROP_SHARE_STATEMENT");
	IElementType SFLAKE_DROP_STAGE_STATEMENT = SFlakeElementFactory.composite("SFLAKE_DROP_STAGE_STATEMENT");
	IElementType SFLAKE_DROP_STATEMENT = SFlakeElementFactory.composite("SFLAKE_DROP_STATEMENT");
	IElementType SFLAKE_DROP_TABLE_STATEMENT = SFlakeElementFactory.composite("SFLAKE_DROP_TABLE_STATEMENT");
	IElementType SFLAKE_DROP_USER_STATEMENT = SFlakeElementFactory.composite("SFLAKE_DROP_USER_STATEMENT");
	IElementType SFLAKE_DROP_VIEW_STATEMENT = SFlakeElementFactory.composite("SFLAKE_DROP_VIEW_STATEMENT");
	IElementType SFLAKE_DROP_WAREHOUSE_STATEMENT = SFlakeElementFactory.composite("SFLAKE_DROP_WAREHOUSE_STATEMENT");
	IElementType SFLAKE_ELSE_CLAUSE = SFlakeElementFactory.composite("SFLAKE_ELSE_CLAUSE");
	IElementType SFLAKE_EXPLICIT_TABLE_EXPRESSION = SFlakeElementFactory.composite("SFLAKE_EXPLICIT_TABLE_EXPRESSION");
	IElementType SFLAKE_EXPRESSION = SFlakeElementFactory.composite("SFLAKE_EXPRESSION");
	IElementType SFLAKE_FILE_FORMAT_TYPE_CLAUSE = SFlakeElementFactory.composite("SFLAKE_FILE_FORMAT_TYPE_CLAUSE");
	/**
	 * The foreign key definition and its references clause are separate composites, alongside
	 * SFLAKE_COLUMN_FOREIGN_KEY_DEFINITION. The keywords FOREIGN, KEY and REFERENCES each have
	 * their own token field.
	 */
	IElementType SFLAKE_FOREIGN_KEY_DEFINITION = SFlakeElementFactory.composite("SFLAKE_FOREIGN_KEY_DEFINITION");
	IElementType SFLAKE_FOREIGN_KEY_REFERENCES_CLAUSE = SFlakeElementFactory.composite("SFLAKE_FOREIGN_KEY_REFERENCES_CLAUSE");
	/**
	 * The frame clause composite. Its related words ROWS, RANGE, PRECEDING, FOLLOWING, UNBOUNDED
	 * and CURRENT are keyword tokens in the second section, and ROW and ROWS are two different
	 * fields there.
	 */
	IElementType SFLAKE_FRAME_CLAUSE = SFlakeElementFactory.composite("SFLAKE_FRAME_CLAUSE");
	/**
	 * Three FROM-stem composites are distinct: an alias definition, the clause itself and a share
	 * clause. SFLAKE_SELECT_ALIAS_DEFINITION and SFLAKE_COLUMN_ALIAS_DEFINITION are two more alias
	 * types, so each alias kind has its own field.
	 */
	IElementType SFLAKE_FROM_ALIAS_DEFINITION = SFlakeElementFactory.composite("SFLAKE_FROM_ALIAS_DEFINITION");
	IElementType SFLAKE_FROM_CLAUSE = SFlakeElementFactory.composite("SFLAKE_FROM_CLAUSE");
	IElementType SFLAKE_FROM_SHARE_CLAUSE = SFlakeElementFactory.composite("SFLAKE_FROM_SHARE_CLAUSE");
	/**
	 * Call-shaped composites live under different stems: this function call, SFLAKE_CALL_STATEMENT
	 * under C, SFLAKE_TABLE_PROCEDURE_CALL_EXPRESSION under T, plus SFLAKE_PROCEDURE_CLAUSE. The
	 * keywords CALL and CALLED are two separate token fields.
	 */
	IElementType SFLAKE_FUNCTION_CALL = SFlakeElementFactory.composite("SFLAKE_FUNCTION_CALL");
	IElementType SFLAKE_GENERIC_ELEMENT = SFlakeElementFactory.composite("SFLAKE_GENERIC_ELEMENT");
	IElementType SFLAKE_GENERIC_OPTION = SFlakeElementFactory.composite("SFLAKE_GENERIC_OPTION");
	IElementType SFLAKE_GET_STATEMENT = SFlakeElementFactory.composite("SFLAKE_GET_STATEMENT");
	IElementType SFLAKE_GRANT_STATEMENT = SFlakeElementFactory.composite("SFLAKE_GRANT_STATEMENT");
	IElementType SFLAKE_GROUP_BY_CLAUSE = SFlakeElementFactory.composite("SFLAKE_GROUP_BY_CLAUSE");
	IElementType SFLAKE_HAVING_CLAUSE = SFlakeElementFactory.composite("SFLAKE_HAVING_CLAUSE");
	IElementType SFLAKE_IF_EXISTS_CLAUSE = SFlakeElementFactory.composite("SFLAKE_IF_EXISTS_CLAUSE");
	IElementType SFLAKE_INSERT_DML_INSTRUCTION = SFlakeElementFactory.composite("SFLAKE_INSERT_DML_INSTRUCTION");
	IElementType SFLAKE_INSERT_STATEMENT = SFlakeElementFactory.composite("SFLAKE_INSERT_STATEMENT");
	IElementType SFLAKE_INTERVAL_LITERAL = SFlakeElementFactory.composite("SFLAKE_INTERVAL_LITERAL");
	/**
	 * Join-related composites are a condition clause and the join expression, with
	 * SFLAKE_PARENTHESIZED_JOIN_EXPRESSION filed under P. The join words INNER, LEFT, RIGHT, FULL,
	 * OUTER, CROSS, NATURAL and LATERAL are keyword tokens. The three-character symbol '(+)' has
	 * its own token, SFLAKE_OP_JOIN_OPERATOR.
	 */
	IElementType SFLAKE_JOIN_CONDITION_CLAUSE = SFlakeElementFactory.composite("SFLAKE_JOIN_CONDITION_CLAUSE");
	IElementType SFLAKE_JOIN_EXPRESSION = SFlakeElementFactory.composite("SFLAKE_JOIN_EXPRESSION");
	IElementType SFLAKE_LANGUAGE_CLAUSE = SFlakeElementFactory.composite("SFLAKE_LANGUAGE_CLAUSE");
	IElementType SFLAKE_LIKE_PATTERN_CLAUSE = SFlakeElementFactory.composite("SFLAKE_LIKE_PATTERN_CLAUSE");
	IElementType SFLAKE_LIKE_TABLE_CLAUSE = SFlakeElementFactory.composite("SFLAKE_LIKE_TABLE_CLAUSE");
	/**
	 * LIMIT has two composites, the plain clause and a FROM variant. The related words LIMIT,
	 * OFFSET, FETCH, FIRST, NEXT and ONLY are separate keyword tokens.
	 */
	IElementType SFLAKE_LIMIT_CLAUSE = SFlakeElementFactory.composite("SFLAKE_LIMIT_CLAUSE");
	IElementType SFLAKE_LIMIT_FROM_CLAUSE = SFlakeElementFactory.composite("SFLAKE_LIMIT_FROM_CLAUSE");
	IElementType SFLAKE_LIST_STATEMENT = SFlakeElementFactory.composite("SFLAKE_LIST_STATEMENT");
	/**
	 * Merge composites are the statement, its ON clause and two branch types, matched and not
	 * matched; the not-matched type sorts under N. SFLAKE_MATCH_TYPE_CLAUSE falls between the
	 * matched clause and the ON clause because 'MATCHE' sorts before 'MATCH_'. The tokens MATCHED
	 * and MATCH are different fields.
	 */
	IElementType SFLAKE_MATCHED_MERGE_CLAUSE = SFlakeElementFactory.composite("SFLAKE_MATCHED_MERGE_CLAUSE");
	IElementType SFLAKE_MATCH_TYPE_CLAUSE = SFlakeElementFactory.composite("SFLAKE_MATCH_TYPE_CLAUSE");
	IElementType SFLAKE_MERGE_ON_CLAUSE = SFlakeElementFactory.composite("SFLAKE_MERGE_ON_CLAUSE");
	IElementType SFLAKE_MERGE_STATEMENT = SFlakeElementFactory.composite("SFLAKE_MERGE_STATEMENT");
	IElementType SFLAKE_MONITOR_TRIGGERS_CLAUSE = SFlakeElementFactory.composite("SFLAKE_MONITOR_TRIGGERS_CLAUSE");
	IElementType SFLAKE_NAMED_QUERY_DEFINITION = SFlakeElementFactory.composite("SFLAKE_NAMED_QUERY_DEFINITION");
	IElementType SFLAKE_NOT_MATCHED_MERGE_CLAUSE = SFlakeElementFactory.composite("SFLAKE_NOT_MATCHED_MERGE_CLAUSE");
	/**
	 * The numeric literal composite is distinct from the number-shaped tokens SFLAKE_INTEGER_TOKEN
	 * and SFLAKE_FLOAT_TOKEN, and from the keywords NUMBER and NUMERIC.
	 */
	IElementType SFLAKE_NUMERIC_LITERAL = SFlakeElementFactory.composite("SFLAKE_NUMERIC_LITERAL");
	IElementType SFLAKE_ON_COMMIT_CLAUSE = SFlakeElementFactory.composite("SFLAKE_ON_COMMIT_CLAUSE");
	IElementType SFLAKE_ORDER_BY_CLAUSE = SFlakeElementFactory.composite("SFLAKE_ORDER_BY_CLAUSE");
	IElementType SFLAKE_OTHER_STATEMENT = SFlakeElementFactory.composite("SFLAKE_OTHER_STATEMENT");
	IElementType SFLAKE_PARAMETER_DEFINITION = SFlakeElementFactory.composite("SFLAKE_PARAMETER_DEFINITION");
	IElementType SFLAKE_PARAMETER_LIST = SFlakeElementFactory.composite("SFLAKE_PARAMETER_LIST");
	/**
	 * Parenthesized forms are split three ways: expression, join expression and query expression.
	 * Each has its own field, so a check on one does not cover the others.
	 */
	IElementType SFLAKE_PARENTHESIZED_EXPRESSION = SFlakeElementFactory.composite("SFLAKE_PARENTHESIZED_EXPRESSION");
	IElementType SFLAKE_PARENTHESIZED_JOIN_EXPRESSION = SFlakeElementFactory.composite("SFLAKE_PARENTHESIZED_JOIN_EXPRESSION");
	IElementType SFLAKE_PARENTHESIZED_QUERY_EXPRESSION = SFlakeElementFactory.composite("SFLAKE_PARENTHESIZED_QUERY_EXPRESSION");
	IElementType SFLAKE_PARTITION_BY_CLAUSE = SFlakeElementFactory.composite("SFLAKE_PARTITION_BY_CLAUSE");
	/**
	 * Pivot has four composites besides the pivoted query expression: columns, column definition,
	 * FOR and IN. Unpivot, under U, has an unpivoted query expression with columns, FOR and IN
	 * clause types. PIVOT and UNPIVOT are also keyword tokens.
	 */
	IElementType SFLAKE_PIVOTED_QUERY_EXPRESSION = SFlakeElementFactory.composite("SFLAKE_PIVOTED_QUERY_EXPRESSION");
	IElementType SFLAKE_PIVOT_COLUMNS_CLAUSE = SFlakeElementFactory.composite("SFLAKE_PIVOT_COLUMNS_CLAUSE");
	IElementType SFLAKE_PIVOT_COLUMN_DEFINITION = SFlakeElementFactory.composite("SFLAKE_PIVOT_COLUMN_DEFINITION");
	IElementType SFLAKE_PIVOT_FOR_CLAUSE = SFlakeElementFactory.composite("SFLAKE_PIVOT_FOR_CLAUSE");
	IElementType SFLAKE_PIVOT_IN_CLAUSE = SFlakeElementFactory.composite("SFLAKE_PIVOT_IN_CLAUSE");
	/**
	 * The positional reference is its own composite, separate from SFLAKE_REFERENCE,
	 * SFLAKE_REFERENCE_LIST and SFLAKE_TABLE_REFERENCE.
	 */
	IElementType SFLAKE_POSITIONAL_REFERENCE = SFlakeElementFactory.composite("SFLAKE_POSITIONAL_REFERENCE");
	IElementType SFLAKE_PRIMARY_KEY_DEFINITION = SFlakeElementFactory.composite("SFLAKE_PRIMARY_KEY_DEFINITION");
	IElementType SFLAKE_PROCEDURE_CLAUSE = SFlakeElementFactory.composite("SFLAKE_PROCEDURE_CLAUSE");
	IElementType SFLAKE_PUT_STATEMENT = SFlakeElementFactory.composite("SFLAKE_PUT_STATEMENT");
	/**
	 * The general query expression. More specific kinds are filed under their own first word:
	 * atom, parenthesized, pivoted, simple, unpivoted and with query expressions.
	 * SFLAKE_UNION_EXPRESSION and SFLAKE_VALUES_EXPRESSION, which drop the QUERY word, are further
	 * independent types.
	 */
	IElementType SFLAKE_QUERY_EXPRESSION = SFlakeElementFactory.composite("SFLAKE_QUERY_EXPRESSION");
	IElementType SFLAKE_REFERENCE = SFlakeElementFactory.composite("SFLAKE_REFERENCE");
	IElementType SFLAKE_REFERENCE_LIST = SFlakeElementFactory.composite("SFLAKE_REFERENCE_LIST");
	IElementType SFLAKE_REMOVE_STATEMENT = SFlakeElementFactory.composite("SFLAKE_REMOVE_STATEMENT");
	/**
	 * The rename-to clause is a composite, whereas RENAME, TO and SWAP are separate keyword
	 * tokens.
	 */
	IElementType SFLAKE_RENAME_TO_CLAUSE = SFlakeElementFactory.composite("SFLAKE_RENAME_TO_CLAUSE");
	IElementType SFLAKE_RETURNS_CLAUSE = SFlakeElementFactory.composite("SFLAKE_RETURNS_CLAUSE");
	IElementType SFLAKE_REVOKE_STATEMENT = SFlakeElementFactory.composite("SFLAKE_REVOKE_STATEMENT");
	IElementType SFLAKE_ROLLBACK_STATEMENT = SFlakeElementFactory.composite("SFLAKE_ROLLBACK_STATEMENT");
	IElementType SFLAKE_SELECT_ALIAS_DEFINITION = SFlakeElementFactory.composite("SFLAKE_SELECT_ALIAS_DEFINITION");
	IElementType SFLAKE_SELECT_CLAUSE = SFlakeElementFactory.composite("SFLAKE_SELECT_CLAUSE");
	IElementType SFLAKE_SELECT_OPTION = SFlakeElementFactory.composite("SFLAKE_SELECT_OPTION");
	IElementType SFLAKE_SELECT_STATEMENT = SFlakeElementFactory.composite("SFLAKE_SELECT_STATEMENT");
	/**
	 * SET has three composites, an assignment, a clause and a statement, all distinct from the
	 * keyword token SFLAKE_SET. SFLAKE_UNSET_STATEMENT, its token SFLAKE_UNSET, and the token
	 * SFLAKE_RESET are separate fields again.
	 */
	IElementType SFLAKE_SET_ASSIGNMENT = SFlakeElementFactory.composite("SFLAKE_SET_ASSIGNMENT");
	IElementType SFLAKE_SET_CLAUSE = SFlakeElementFactory.composite("SFLAKE_SET_CLAUSE");
	IElementType SFLAKE_SET_STATEMENT = SFlakeElementFactory.composite("SFLAKE_SET_STATEMENT");
	IElementType SFLAKE_SHARE_OF_CLAUSE = SFlakeElementFactory.composite("SFLAKE_SHARE_OF_CLAUSE");
	/**
	 * The keyword section carries plural spellings such as TABLES, VIEWS, SCHEMAS, USERS, ROLES
	 * and WAREHOUSES as fields separate from their singular forms. 'TABLE' and 'TABLES' each have
	 * their own field.
	 */
	IElementType SFLAKE_SHOW_STATEMENT = SFlakeElementFactory.composite("SFLAKE_SHOW_STATEMENT");
	IElementType SFLAKE_SIMPLE_QUERY_EXPRESSION = SFlakeElementFactory.composite("SFLAKE_SIMPLE_QUERY_EXPRESSION");
	IElementType SFLAKE_SPECIAL_LITERAL = SFlakeElementFactory.composite("SFLAKE_SPECIAL_LITERAL");
	IElementType SFLAKE_STARTS_WITH_CLAUSE = SFlakeElementFactory.composite("SFLAKE_STARTS_WITH_CLAUSE");
	/**
	 * This plain statement type holds the name SFLAKE_STATEMENT. That is why the STATEMENT keyword
	 * token further down is named SFLAKE_STATEMENT_TOKEN: two fields of one interface cannot share
	 * a name, so a keyword field for STATEMENT needs a suffix.
	 */
	IElementType SFLAKE_STATEMENT = SFlakeElementFactory.composite("SFLAKE_STATEMENT");
	IElementType SFLAKE_TABLE_COLUMN_LIST = SFlakeElementFactory.composite("SFLAKE_TABLE_COLUMN_LIST");
	IElementType SFLAKE_TABLE_EXPRESSION = SFlakeElementFactory.composite("SFLAKE_TABLE_EXPRESSION");
	IElementType SFLAKE_TABLE_PROCEDURE_CALL_EXPRESSION = SFlakeElementFactory.composite("SFLAKE_TABLE_PROCEDURE_CALL_EXPRESSION");
	IElementType SFLAKE_TABLE_REFERENCE = SFlakeElementFactory.composite("SFLAKE_TABLE_REFERENCE");
	/**
	 * The sample clause composite is separate from the keyword tokens SAMPLE and TABLESAMPLE.
	 * BERNOULLI, SYSTEM, BLOCK, ROW, SEED and REPEATABLE are their own keyword fields too.
	 */
	IElementType SFLAKE_TABLE_SAMPLE_CLAUSE = SFlakeElementFactory.composite("SFLAKE_TABLE_SAMPLE_CLAUSE");
	IElementType SFLAKE_TABLE_TYPE_ELEMENT = SFlakeElementFactory.composite("SFLAKE_TABLE_TYPE_ELEMENT");
	IElementType SFLAKE_THEN_CLAUSE = SFlakeElementFactory.composite("SFLAKE_THEN_CLAUSE");
	IElementType SFLAKE_TIMESTAMP_LITERAL = SFlakeElementFactory.composite("SFLAKE_TIMESTAMP_LITERAL");
	IElementType SFLAKE_TIME_LITERAL = SFlakeElementFactory.composite("SFLAKE_TIME_LITERAL");
	IElementType SFLAKE_TRUNCATE_TABLE_STATEMENT = SFlakeElementFactory.composite("SFLAKE_TRUNCATE_TABLE_STATEMENT");
	/**
	 * The cast expression composite is separate from the '::' token SFLAKE_OP_CAST. That token's
	 * text starts with the same ':' as SFLAKE_COLON and SFLAKE_OP_ASSIGN.
	 */
	IElementType SFLAKE_TYPE_CAST_EXPRESSION = SFlakeElementFactory.composite("SFLAKE_TYPE_CAST_EXPRESSION");
	IElementType SFLAKE_TYPE_ELEMENT = SFlakeElementFactory.composite("SFLAKE_TYPE_ELEMENT");
	IElementType SFLAKE_UNARY_EXPRESSION = SFlakeElementFactory.composite("SFLAKE_UNARY_EXPRESSION");
	IElementType SFLAKE_UNDROP_STATEMENT = SFlakeElementFactory.composite("SFLAKE_UNDROP_STATEMENT");
	/**
	 * Named for UNION, but UNION, INTERSECT, EXCEPT and MINUS all have their own keyword tokens.
	 * The MINUS keyword, text 'MINUS', is a different field from the minus sign SFLAKE_OP_MINUS,
	 * text '-'.
	 */
	IElementType SFLAKE_UNION_EXPRESSION = SFlakeElementFactory.composite("SFLAKE_UNION_EXPRESSION");
	IElementType SFLAKE_UNIQUE_CONSTRAINT_DEFINITION = SFlakeElementFactory.composite("SFLAKE_UNIQUE_CONSTRAINT_DEFINITION");
	IElementType SFLAKE_UNPIVOTED_QUERY_EXPRESSION = SFlakeElementFactory.composite("SFLAKE_UNPIVOTED_QUERY_EXPRESSION");
	IElementType SFLAKE_UNPIVOT_COLUMNS_CLAUSE = SFlakeElementFactory.composite("SFLAKE_UNPIVOT_COLUMNS_CLAUSE");
	IElementType SFLAKE_UNPIVOT_FOR_CLAUSE = SFlakeElementFactory.composite("SFLAKE_UNPIVOT_FOR_CLAUSE");
	IElementType SFLAKE_UNPIVOT_IN_CLAUSE = SFlakeElementFactory.composite("SFLAKE_UNPIVOT_IN_CLAUSE");
	IElementType SFLAKE_UNSET_STATEMENT = SFlakeElementFactory.composite("SFLAKE_UNSET_STATEMENT");
	IElementType SFLAKE_UPDATE_DML_INSTRUCTION = SFlakeElementFactory.composite("SFLAKE_UPDATE_DML_INSTRUCTION");
	IElementType SFLAKE_UPDATE_STATEMENT = SFlakeElementFactory.composite("SFLAKE_UPDATE_STATEMENT");
	/**
	 * The USE family has five composites: catalog, namespace, role, schema and warehouse. The
	 * keyword USE is the token SFLAKE_USE.
	 */
	IElementType SFLAKE_USE_CATALOG_STATEMENT = SFlakeElementFactory.composite("SFLAKE_USE_CATALOG_STATEMENT");
	IElementType SFLAKE_USE_NAMESPACE_STATEMENT = SFlakeElementFactory.composite("SFLAKE_USE_NAMESPACE_STATEMENT");
	IElementType SFLAKE_USE_ROLE_STATEMENT = SFlakeElementFactory.composite("SFLAKE_USE_ROLE_STATEMENT");
	IElementType SFLAKE_USE_SCHEMA_STATEMENT = SFlakeElementFactory.composite("SFLAKE_USE_SCHEMA_STATEMENT");
	IElementType SFLAKE_USE_WAREHOUSE_STATEMENT = SFlakeElementFactory.composite("SFLAKE_USE_WAREHOUSE_STATEMENT");
	/**
	 * Two USING composites exist, the plain clause and a table-list clause. 'USING_C' sorts before
	 * 'USING_T', so the plain one comes first.
	 */
	IElementType SFLAKE_USING_CLAUSE = SFlakeElementFactory.composite("SFLAKE_USING_CLAUSE");
	IElementType SFLAKE_USING_TABLE_LIST_CLAUSE = SFlakeElementFactory.composite("SFLAKE_USING_TABLE_LIST_CLAUSE");
	IElementType SFLAKE_VALUES_EXPRESSION = SFlakeElementFactory.composite("SFLAKE_VALUES_EXPRESSION");
	IElementType SFLAKE_WHEN_CLAUSE = SFlakeElementFactory.composite("SFLAKE_WHEN_CLAUSE");
	IElementType SFLAKE_WHERE_CLAUSE = SFlakeElementFactory.composite("SFLAKE_WHERE_CLAUSE");
	IElementType SFLAKE_WITHIN_GROUP_CLAUSE = SFlakeElementFactory.composite("SFLAKE_WITHIN_GROUP_CLAUSE");
	IElementType SFLAKE_WITH_CLAUSE = SFlakeElementFactory.composite("SFLAKE_WITH_CLAUSE");
	/**
	 * The last composite field. Nothing in the field names marks the start of the token section,
	 * since both sections use the SFLAKE_ prefix; only the factory method called changes.
	 */
	IElementType SFLAKE_WITH_QUERY_EXPRESSION = SFlakeElementFactory.composite("SFLAKE_WITH_QUERY_EXPRESSION");
	/**
	 * Each token field from here to the end calls token with a string. For most keywords the
	 * string is the field name without SFLAKE_; for example SFLAKE_ABORT passes 'ABORT'.
	 * Punctuation and operator fields pass the symbol itself. SFLAKE_FLOAT_TOKEN,
	 * SFLAKE_IDENTIFIER_TOKEN, SFLAKE_INTEGER_TOKEN, SFLAKE_RAW_INPUT_TOKEN and
	 * SFLAKE_STATEMENT_TOKEN pass other names. Because fields initialize top to bottom, an
	 * initializer that read a field declared below it would see null.
	 */
	IElementType SFLAKE_ABORT = SFlakeElementFactory.token("ABORT");
	/**
	 * Underscored option words such as this one have a single token field whose text is the whole
	 * word, not one field per part.
	 */
	IElementType SFLAKE_ABORT_DETACHED_QUERY = SFlakeElementFactory.token("ABORT_DETACHED_QUERY");
	IElementType SFLAKE_ACCESS = SFlakeElementFactory.token("ACCESS");
	IElementType SFLAKE_ACCOUNT = SFlakeElementFactory.token("ACCOUNT");
	IElementType SFLAKE_ACCOUNTS = SFlakeElementFactory.token("ACCOUNTS");
	IElementType SFLAKE_ACTION = SFlakeElementFactory.token("ACTION");
	IElementType SFLAKE_ADD = SFlakeElementFactory.token("ADD");
	IElementType SFLAKE_ADMIN_NAME = SFlakeElementFactory.token("ADMIN_NAME");
	IElementType SFLAKE_ADMIN_PASSWORD = SFlakeElementFactory.token("ADMIN_PASSWORD");
	IElementType SFLAKE_ALL = SFlakeElementFactory.token("ALL");
	/**
	 * The allowed and blocked IP list options are separate fields, filed under A and B.
	 */
	IElementType SFLAKE_ALLOWED_IP_LIST = SFlakeElementFactory.token("ALLOWED_IP_LIST");
	IElementType SFLAKE_ALLOW_DUPLICATE = SFlakeElementFactory.token("ALLOW_DUPLICATE");
	IElementType SFLAKE_ALTER = SFlakeElementFactory.token("ALTER");
	IElementType SFLAKE_AND = SFlakeElementFactory.token("AND");
	IElementType SFLAKE_ANY = SFlakeElementFactory.token("ANY");
	IElementType SFLAKE_ARRAY = SFlakeElementFactory.token("ARRAY");
	IElementType SFLAKE_AS = SFlakeElementFactory.token("AS");
	IElementType SFLAKE_ASC = SFlakeElementFactory.token("ASC");
	IElementType SFLAKE_AT = SFlakeElementFactory.token("AT");
	IElementType SFLAKE_AUTO = SFlakeElementFactory.token("AUTO");
	/**
	 * AUTOCOMMIT and AUTOINCREMENT sort before AUTO_COMPRESS and the other AUTO_ words because
	 * letters come before '_' in ASCII. The bare word AUTO sorts first of all.
	 */
	IElementType SFLAKE_AUTOCOMMIT = SFlakeElementFactory.token("AUTOCOMMIT");
	IElementType SFLAKE_AUTOINCREMENT = SFlakeElementFactory.token("AUTOINCREMENT");
	IElementType SFLAKE_AUTO_COMPRESS = SFlakeElementFactory.token("AUTO_COMPRESS");
	IElementType SFLAKE_AUTO_DETECT = SFlakeElementFactory.token("AUTO_DETECT");
	IElementType SFLAKE_AUTO_RESUME = SFlakeElementFactory.token("AUTO_RESUME");
	IElementType SFLAKE_AUTO_SUSPEND = SFlakeElementFactory.token("AUTO_SUSPEND");
	IElementType SFLAKE_AVRO = SFlakeElementFactory.token("AVRO");
	IElementType SFLAKE_BASE64 = SFlakeElementFactory.token("BASE64");
	IElementType SFLAKE_BEFORE = SFlakeElementFactory.token("BEFORE");
	IElementType SFLAKE_BEGIN = SFlakeElementFactory.token("BEGIN");
	IElementType SFLAKE_BERNOULLI = SFlakeElementFactory.token("BERNOULLI");
	IElementType SFLAKE_BETWEEN = SFlakeElementFactory.token("BETWEEN");
	/**
	 * Numeric type words each have their own field: BIGINT, BYTEINT, INT, INTEGER, SMALLINT,
	 * TINYINT, NUMBER, NUMERIC, DEC, DECIMAL, DOUBLE, FLOAT, REAL and PRECISION. Equivalent
	 * spellings are never merged into one type.
	 */
	IElementType SFLAKE_BIGINT = SFlakeElementFactory.token("BIGINT");
	IElementType SFLAKE_BINARY = SFlakeElementFactory.token("BINARY");
	IElementType SFLAKE_BINARY_AS_TEXT = SFlakeElementFactory.token("BINARY_AS_TEXT");
	IElementType SFLAKE_BINARY_FORMAT = SFlakeElementFactory.token("BINARY_FORMAT");
	IElementType SFLAKE_BIT = SFlakeElementFactory.token("BIT");
	IElementType SFLAKE_BLOCK = SFlakeElementFactory.token("BLOCK");
	IElementType SFLAKE_BLOCKED_IP_LIST = SFlakeElementFactory.token("BLOCKED_IP_LIST");
	IElementType SFLAKE_BOOLEAN = SFlakeElementFactory.token("BOOLEAN");
	IElementType SFLAKE_BROTLI = SFlakeElementFactory.token("BROTLI");
	IElementType SFLAKE_BY = SFlakeElementFactory.token("BY");
	IElementType SFLAKE_BYTE = SFlakeElementFactory.token("BYTE");
	IElementType SFLAKE_BYTEINT = SFlakeElementFactory.token("BYTEINT");
	/**
	 * Compression names are separate keyword fields: AUTO, BROTLI, BZ2, DEFLATE, GZIP,
	 * RAW_DEFLATE, ZSTD and NONE. BZ2 is the only one with a digit.
	 */
	IElementType SFLAKE_BZ2 = SFlakeElementFactory.token("BZ2");
	IElementType SFLAKE_CALL = SFlakeElementFactory.token("CALL");
	IElementType SFLAKE_CALLED = SFlakeElementFactory.token("CALLED");
	IElementType SFLAKE_CASCADE = SFlakeElementFactory.token("CASCADE");
	IElementType SFLAKE_CASE = SFlakeElementFactory.token("CASE");
	IElementType SFLAKE_CHAR = SFlakeElementFactory.token("CHAR");
	IElementType SFLAKE_CHARACTER = SFlakeElementFactory.token("CHARACTER");
	IElementType SFLAKE_CLIENT_ENCRYPTION_KEY_SIZE = SFlakeElementFactory.token("CLIENT_ENCRYPTION_KEY_SIZE");
	IElementType SFLAKE_CLONE = SFlakeElementFactory.token("CLONE");
	IElementType SFLAKE_CLUSTER = SFlakeElementFactory.token("CLUSTER");
	IElementType SFLAKE_CLUSTERING = SFlakeElementFactory.token("CLUSTERING");
	/**
	 * Three token texts begin with ':'. This one is ':', SFLAKE_OP_CAST is '::' and
	 * SFLAKE_OP_ASSIGN is ':='.
	 */
	IElementType SFLAKE_COLON = SFlakeElementFactory.token(":");
	IElementType SFLAKE_COLUMN = SFlakeElementFactory.token("COLUMN");
	IElementType SFLAKE_COLUMNS = SFlakeElementFactory.token("COLUMNS");
	IElementType SFLAKE_COMMA = SFlakeElementFactory.token(",");
	IElementType SFLAKE_COMMENT = SFlakeElementFactory.token("COMMENT");
	IElementType SFLAKE_COMMIT = SFlakeElementFactory.token("COMMIT");
	IElementType SFLAKE_COMPRESSION = SFlakeElementFactory.token("COMPRESSION");
	IElementType SFLAKE_CONSTRAINT = SFlakeElementFactory.token("CONSTRAINT");
	IElementType SFLAKE_COPY = SFlakeElementFactory.token("COPY");
	IElementType SFLAKE_COPY_OPTIONS = SFlakeElementFactory.token("COPY_OPTIONS");
	IElementType SFLAKE_CREATE = SFlakeElementFactory.token("CREATE");
	IElementType SFLAKE_CREDENTIALS = SFlakeElementFactory.token("CREDENTIALS");
	IElementType SFLAKE_CREDIT_QUOTA = SFlakeElementFactory.token("CREDIT_QUOTA");
	IElementType SFLAKE_CROSS = SFlakeElementFactory.token("CROSS");
	IElementType SFLAKE_CSV = SFlakeElementFactory.token("CSV");
	IElementType SFLAKE_CUBE = SFlakeElementFactory.token("CUBE");
	IElementType SFLAKE_CURRENT = SFlakeElementFactory.token("CURRENT");
	IElementType SFLAKE_DAILY = SFlakeElementFactory.token("DAILY");
	IElementType SFLAKE_DATA = SFlakeElementFactory.token("DATA");
	IElementType SFLAKE_DATABASE = SFlakeElementFactory.token("DATABASE");
	IElementType SFLAKE_DATABASES = SFlakeElementFactory.token("DATABASES");
	IElementType SFLAKE_DATA_RETENTION_TIME_IN_DAYS = SFlakeElementFactory.token("DATA_RETENTION_TIME_IN_DAYS");
	IElementType SFLAKE_DATE = SFlakeElementFactory.token("DATE");
	IElementType SFLAKE_DATETIME = SFlakeElementFactory.token("DATETIME");
	/**
	 * DATE_FORMAT, DATE_INPUT_FORMAT and DATE_OUTPUT_FORMAT are three fields. TIME and TIMESTAMP
	 * have the same INPUT and OUTPUT split, and TIMESTAMP also has output formats for the LTZ, NTZ
	 * and TZ variants.
	 */
	IElementType SFLAKE_DATE_FORMAT = SFlakeElementFactory.token("DATE_FORMAT");
	IElementType SFLAKE_DATE_INPUT_FORMAT = SFlakeElementFactory.token("DATE_INPUT_FORMAT");
	IElementType SFLAKE_DATE_OUTPUT_FORMAT = SFlakeElementFactory.token("DATE_OUTPUT_FORMAT");
	IElementType SFLAKE_DAYS_TO_EXPIRY = SFlakeElementFactory.token("DAYS_TO_EXPIRY");
	IElementType SFLAKE_DEC = SFlakeElementFactory.token("DEC");
	IElementType SFLAKE_DECIMAL = SFlakeElementFactory.token("DECIMAL");
	IElementType SFLAKE_DEFAULT = SFlakeElementFactory.token("DEFAULT");
	IElementType SFLAKE_DEFAULT_NAMESPACE = SFlakeElementFactory.token("DEFAULT_NAMESPACE");
	IElementType SFLAKE_DEFAULT_ROLE = SFlakeElementFactory.token("DEFAULT_ROLE");
	IElementType SFLAKE_DEFAULT_WAREHOUSE = SFlakeElementFactory.token("DEFAULT_WAREHOUSE");
	IElementType SFLAKE_DEFLATE = SFlakeElementFactory.token("DEFLATE");
	IElementType SFLAKE_DELETE = SFlakeElementFactory.token("DELETE");
	/**
	 * Its text is '//', two copies of the '/' that SFLAKE_OP_DIV holds. The name says DELIMITER,
	 * not an operator.
	 */
	IElementType SFLAKE_DELIMITER_TOKEN = SFlakeElementFactory.token("//");
	IElementType SFLAKE_DEPLOYMENT = SFlakeElementFactory.token("DEPLOYMENT");
	IElementType SFLAKE_DESC = SFlakeElementFactory.token("DESC");
	IElementType SFLAKE_DESCRIBE = SFlakeElementFactory.token("DESCRIBE");
	IElementType SFLAKE_DISABLE = SFlakeElementFactory.token("DISABLE");
	IElementType SFLAKE_DISABLED = SFlakeElementFactory.token("DISABLED");
	IElementType SFLAKE_DISABLE_AUTO_CONVERT = SFlakeElementFactory.token("DISABLE_AUTO_CONVERT");
	IElementType SFLAKE_DISABLE_MFA = SFlakeElementFactory.token("DISABLE_MFA");
	IElementType SFLAKE_DISABLE_SNOWFLAKE_DATA = SFlakeElementFactory.token("DISABLE_SNOWFLAKE_DATA");
	IElementType SFLAKE_DISPLAY_NAME = SFlakeElementFactory.token("DISPLAY_NAME");
	IElementType SFLAKE_DISTINCT = SFlakeElementFactory.token("DISTINCT");
	IElementType SFLAKE_DO = SFlakeElementFactory.token("DO");
	/**
	 * The '.' symbol token is filed under D by its field name, between DO and DOUBLE, not among
	 * the OP_ fields.
	 */
	IElementType SFLAKE_DOT = SFlakeElementFactory.token(".");
	IElementType SFLAKE_DOUBLE = SFlakeElementFactory.token("DOUBLE");
	IElementType SFLAKE_DROP = SFlakeElementFactory.token("DROP");
	IElementType SFLAKE_ECONOMY = SFlakeElementFactory.token("ECONOMY");
	IElementType SFLAKE_ELSE = SFlakeElementFactory.token("ELSE");
	IElementType SFLAKE_EMAIL = SFlakeElementFactory.token("EMAIL");
	IElementType SFLAKE_EMPTY_FIELD_AS_NULL = SFlakeElementFactory.token("EMPTY_FIELD_AS_NULL");
	IElementType SFLAKE_ENABLE = SFlakeElementFactory.token("ENABLE");
	IElementType SFLAKE_ENABLE_OCTAL = SFlakeElementFactory.token("ENABLE_OCTAL");
	IElementType SFLAKE_ENCODING = SFlakeElementFactory.token("ENCODING");
	IElementType SFLAKE_ENCRYPTION = SFlakeElementFactory.token("ENCRYPTION");
	IElementType SFLAKE_END = SFlakeElementFactory.token("END");
	IElementType SFLAKE_END_TIMESTAMP = SFlakeElementFactory.token("END_TIMESTAMP");
	IElementType SFLAKE_ENFORCED = SFlakeElementFactory.token("ENFORCED");
	IElementType SFLAKE_ENFORCE_LENGTH = SFlakeElementFactory.token("ENFORCE_LENGTH");
	IElementType SFLAKE_ERROR_ON_COLUMN_COUNT_MISMATCH = SFlakeElementFactory.token("ERROR_ON_COLUMN_COUNT_MISMATCH");
	IElementType SFLAKE_ERROR_ON_NONDETERMINISTIC_MERGE = SFlakeElementFactory.token("ERROR_ON_NONDETERMINISTIC_MERGE");
	IElementType SFLAKE_ERROR_ON_NONDETERMINISTIC_UPDATE = SFlakeElementFactory.token("ERROR_ON_NONDETERMINISTIC_UPDATE");
	IElementType SFLAKE_ESCAPE = SFlakeElementFactory.token("ESCAPE");
	IElementType SFLAKE_ESCAPE_UNENCLOSED_FIELD = SFlakeElementFactory.token("ESCAPE_UNENCLOSED_FIELD");
	IElementType SFLAKE_EXCEPT = SFlakeElementFactory.token("EXCEPT");
	IElementType SFLAKE_EXISTS = SFlakeElementFactory.token("EXISTS");
	IElementType SFLAKE_EXT_AUTHN_DUO = SFlakeElementFactory.token("EXT_AUTHN_DUO");
	IElementType SFLAKE_EXT_AUTHN_UID = SFlakeElementFactory.token("EXT_AUTHN_UID");
	IElementType SFLAKE_FALSE = SFlakeElementFactory.token("FALSE");
	IElementType SFLAKE_FETCH = SFlakeElementFactory.token("FETCH");
	IElementType SFLAKE_FIELD_DELIMITER = SFlakeElementFactory.token("FIELD_DELIMITER");
	IElementType SFLAKE_FIELD_OPTIONALLY_ENCLOSED_BY = SFlakeElementFactory.token("FIELD_OPTIONALLY_ENCLOSED_BY");
	IElementType SFLAKE_FILE = SFlakeElementFactory.token("FILE");
	IElementType SFLAKE_FILES = SFlakeElementFactory.token("FILES");
	IElementType SFLAKE_FILE_EXTENSION = SFlakeElementFactory.token("FILE_EXTENSION");
	IElementType SFLAKE_FILE_FORMAT = SFlakeElementFactory.token("FILE_FORMAT");
	IElementType SFLAKE_FIRST = SFlakeElementFactory.token("FIRST");
	IElementType SFLAKE_FIRST_NAME = SFlakeElementFactory.token("FIRST_NAME");
	IElementType SFLAKE_FLOAT = SFlakeElementFactory.token("FLOAT");
	/**
	 * Named with a _TOKEN suffix because SFLAKE_FLOAT already holds the FLOAT keyword. Its text is
	 * 'SQL_FLOAT_TOKEN' rather than a keyword, and SFLAKE_INTEGER_TOKEN follows the same pattern
	 * against SFLAKE_INTEGER.
	 */
	IElementType SFLAKE_FLOAT_TOKEN = SFlakeElementFactory.token("SQL_FLOAT_TOKEN");
	IElementType SFLAKE_FOLLOWING = SFlakeElementFactory.token("FOLLOWING");
	IElementType SFLAKE_FOR = SFlakeElementFactory.token("FOR");
	IElementType SFLAKE_FORCE = SFlakeElementFactory.token("FORCE");
	IElementType SFLAKE_FOREIGN = SFlakeElementFactory.token("FOREIGN");
	IElementType SFLAKE_FORMAT = SFlakeElementFactory.token("FORMAT");
	IElementType SFLAKE_FORMATS = SFlakeElementFactory.token("FORMATS");
	IElementType SFLAKE_FORMAT_NAME = SFlakeElementFactory.token("FORMAT_NAME");
	IElementType SFLAKE_FREQUENCY = SFlakeElementFactory.token("FREQUENCY");
	IElementType SFLAKE_FROM = SFlakeElementFactory.token("FROM");
	IElementType SFLAKE_FULL = SFlakeElementFactory.token("FULL");
	IElementType SFLAKE_FUNCTION = SFlakeElementFactory.token("FUNCTION");
	IElementType SFLAKE_FUNCTIONS = SFlakeElementFactory.token("FUNCTIONS");
	IElementType SFLAKE_FUTURE = SFlakeElementFactory.token("FUTURE");
	IElementType SFLAKE_GET = SFlakeElementFactory.token("GET");
	IElementType SFLAKE_GLOBAL = SFlakeElementFactory.token("GLOBAL");
	IElementType SFLAKE_GRANT = SFlakeElementFactory.token("GRANT");
	IElementType SFLAKE_GRANTS = SFlakeElementFactory.token("GRANTS");
	IElementType SFLAKE_GROUP = SFlakeElementFactory.token("GROUP");
	IElementType SFLAKE_GROUPING = SFlakeElementFactory.token("GROUPING");
	IElementType SFLAKE_GSCLUSTER = SFlakeElementFactory.token("GSCLUSTER");
	IElementType SFLAKE_GZIP = SFlakeElementFactory.token("GZIP");
	IElementType SFLAKE_HAVING = SFlakeElementFactory.token("HAVING");
	IElementType SFLAKE_HEX = SFlakeElementFactory.token("HEX");
	IElementType SFLAKE_HISTORY = SFlakeElementFactory.token("HISTORY");
	IElementType SFLAKE_IDENTIFIED = SFlakeElementFactory.token("IDENTIFIED");
	/**
	 * Its text is 'IDENTIFIER', written like a keyword string. It is a separate field from
	 * SFLAKE_IDENTIFIED, text 'IDENTIFIED', and from SFLAKE_IDENTITY.
	 */
	IElementType SFLAKE_IDENTIFIER_TOKEN = SFlakeElementFactory.token("IDENTIFIER");
	IElementType SFLAKE_IDENTITY = SFlakeElementFactory.token("IDENTITY");
	IElementType SFLAKE_IF = SFlakeElementFactory.token("IF");
	IElementType SFLAKE_IGNORE = SFlakeElementFactory.token("IGNORE");
	IElementType SFLAKE_IGNORE_UTF8_ERRORS = SFlakeElementFactory.token("IGNORE_UTF8_ERRORS");
	IElementType SFLAKE_ILIKE = SFlakeElementFactory.token("ILIKE");
	IElementType SFLAKE_IMMEDIATELY = SFlakeElementFactory.token("IMMEDIATELY");
	IElementType SFLAKE_IMMUTABLE = SFlakeElementFactory.token("IMMUTABLE");
	IElementType SFLAKE_IMPORTED = SFlakeElementFactory.token("IMPORTED");
	IElementType SFLAKE_IN = SFlakeElementFactory.token("IN");
	IElementType SFLAKE_INBOUND = SFlakeElementFactory.token("INBOUND");
	IElementType SFLAKE_INCREMENT = SFlakeElementFactory.token("INCREMENT");
	IElementType SFLAKE_INITIALLY_SUSPENDED = SFlakeElementFactory.token("INITIALLY_SUSPENDED");
	IElementType SFLAKE_INNER = SFlakeElementFactory.token("INNER");
	IElementType SFLAKE_INPUT = SFlakeElementFactory.token("INPUT");
	IElementType SFLAKE_INSERT = SFlakeElementFactory.token("INSERT");
	IElementType SFLAKE_INT = SFlakeElementFactory.token("INT");
	IElementType SFLAKE_INTEGER = SFlakeElementFactory.token("INTEGER");
	/**
	 * Its text is 'SQL_INTEGER_TOKEN'. It is distinct from the keyword fields SFLAKE_INT and
	 * SFLAKE_INTEGER.
	 */
	IElementType SFLAKE_INTEGER_TOKEN = SFlakeElementFactory.token("SQL_INTEGER_TOKEN");
	IElementType SFLAKE_INTERSECT = SFlakeElementFactory.token("INTERSECT");
	IElementType SFLAKE_INTERVAL = SFlakeElementFactory.token("INTERVAL");
	IElementType SFLAKE_INTO = SFlakeElementFactory.token("INTO");
	IElementType SFLAKE_IS = SFlakeElementFactory.token("IS");
	IElementType SFLAKE_JAVASCRIPT = SFlakeElementFactory.token("JAVASCRIPT");
	IElementType SFLAKE_JOIN = SFlakeElementFactory.token("JOIN");
	IElementType SFLAKE_JSON = SFlakeElementFactory.token("JSON");
	IElementType SFLAKE_KEY = SFlakeElementFactory.token("KEY");
	IElementType SFLAKE_LANGUAGE = SFlakeElementFactory.token("LANGUAGE");
	IElementType SFLAKE_LAST = SFlakeElementFactory.token("LAST");
	IElementType SFLAKE_LAST_NAME = SFlakeElementFactory.token("LAST_NAME");
	IElementType SFLAKE_LAST_QUERY_ID = SFlakeElementFactory.token("LAST_QUERY_ID");
	IElementType SFLAKE_LATERAL = SFlakeElementFactory.token("LATERAL");
	IElementType SFLAKE_LEFT = SFlakeElementFactory.token("LEFT");
	/**
	 * The brace, bracket and parenthesis openers each pair with a SFLAKE_RIGHT_ field holding the
	 * matching closer. The parentheses also make up the outer characters of '(+)' in
	 * SFLAKE_OP_JOIN_OPERATOR.
	 */
	IElementType SFLAKE_LEFT_BRACE = SFlakeElementFactory.token("{");
	IElementType SFLAKE_LEFT_BRACKET = SFlakeElementFactory.token("[");
	IElementType SFLAKE_LEFT_PAREN = SFlakeElementFactory.token("(");
	IElementType SFLAKE_LIKE = SFlakeElementFactory.token("LIKE");
	IElementType SFLAKE_LIMIT = SFlakeElementFactory.token("LIMIT");
	IElementType SFLAKE_LIST = SFlakeElementFactory.token("LIST");
	IElementType SFLAKE_LOCAL = SFlakeElementFactory.token("LOCAL");
	IElementType SFLAKE_LOCK = SFlakeElementFactory.token("LOCK");
	IElementType SFLAKE_LOCKS = SFlakeElementFactory.token("LOCKS");
	IElementType SFLAKE_LOCK_TIMEOUT = SFlakeElementFactory.token("LOCK_TIMEOUT");
	IElementType SFLAKE_LOGIN_NAME = SFlakeElementFactory.token("LOGIN_NAME");
	/**
	 * LS and LIST are separate keyword fields, as are RM and REMOVE further down. A short spelling
	 * has its own type, not an alias of the long one.
	 */
	IElementType SFLAKE_LS = SFlakeElementFactory.token("LS");
	IElementType SFLAKE_MANAGE = SFlakeElementFactory.token("MANAGE");
	IElementType SFLAKE_MANAGED = SFlakeElementFactory.token("MANAGED");
	IElementType SFLAKE_MATCH = SFlakeElementFactory.token("MATCH");
	IElementType SFLAKE_MATCHED = SFlakeElementFactory.token("MATCHED");
	IElementType SFLAKE_MATERIALIZED = SFlakeElementFactory.token("MATERIALIZED");
	IElementType SFLAKE_MAX_CLUSTER_COUNT = SFlakeElementFactory.token("MAX_CLUSTER_COUNT");
	IElementType SFLAKE_MAX_CONCURRENCY_LEVEL = SFlakeElementFactory.token("MAX_CONCURRENCY_LEVEL");
	IElementType SFLAKE_MAX_FILE_SIZE = SFlakeElementFactory.token("MAX_FILE_SIZE");
	IElementType SFLAKE_MAX_SIZE = SFlakeElementFactory.token("MAX_SIZE");
	IElementType SFLAKE_MERGE = SFlakeElementFactory.token("MERGE");
	IElementType SFLAKE_MIDDLE_NAME = SFlakeElementFactory.token("MIDDLE_NAME");
	IElementType SFLAKE_MINS_TO_BYPASS_MFA = SFlakeElementFactory.token("MINS_TO_BYPASS_MFA");
	IElementType SFLAKE_MINS_TO_BYPASS_NETWORK = SFlakeElementFactory.token("MINS_TO_BYPASS_NETWORK");
	IElementType SFLAKE_MINS_TO_UNLOCK = SFlakeElementFactory.token("MINS_TO_UNLOCK");
	/**
	 * The keyword with text 'MINUS', distinct from SFLAKE_OP_MINUS, whose text is '-'.
	 */
	IElementType SFLAKE_MINUS = SFlakeElementFactory.token("MINUS");
	IElementType SFLAKE_MIN_CLUSTER_COUNT = SFlakeElementFactory.token("MIN_CLUSTER_COUNT");
	IElementType SFLAKE_MODE = SFlakeElementFactory.token("MODE");
	IElementType SFLAKE_MODIFIED_AFTER = SFlakeElementFactory.token("MODIFIED_AFTER");
	IElementType SFLAKE_MODIFY = SFlakeElementFactory.token("MODIFY");
	IElementType SFLAKE_MONITOR = SFlakeElementFactory.token("MONITOR");
	IElementType SFLAKE_MONITORS = SFlakeElementFactory.token("MONITORS");
	IElementType SFLAKE_MONTHLY = SFlakeElementFactory.token("MONTHLY");
	IElementType SFLAKE_MUST_CHANGE_PASSWORD = SFlakeElementFactory.token("MUST_CHANGE_PASSWORD");
	IElementType SFLAKE_NAME = SFlakeElementFactory.token("NAME");
	IElementType SFLAKE_NATURAL = SFlakeElementFactory.token("NATURAL");
	IElementType SFLAKE_NETWORK = SFlakeElementFactory.token("NETWORK");
	IElementType SFLAKE_NETWORK_POLICY = SFlakeElementFactory.token("NETWORK_POLICY");
	IElementType SFLAKE_NEVER = SFlakeElementFactory.token("NEVER");
	IElementType SFLAKE_NEXT = SFlakeElementFactory.token("NEXT");
	IElementType SFLAKE_NO = SFlakeElementFactory.token("NO");
	IElementType SFLAKE_NONE = SFlakeElementFactory.token("NONE");
	IElementType SFLAKE_NOT = SFlakeElementFactory.token("NOT");
	IElementType SFLAKE_NOTIFICATION = SFlakeElementFactory.token("NOTIFICATION");
	IElementType SFLAKE_NOTIFY = SFlakeElementFactory.token("NOTIFY");
	IElementType SFLAKE_NOVALIDATE = SFlakeElementFactory.token("NOVALIDATE");
	IElementType SFLAKE_NULL = SFlakeElementFactory.token("NULL");
	IElementType SFLAKE_NULLS = SFlakeElementFactory.token("NULLS");
	IElementType SFLAKE_NULL_IF = SFlakeElementFactory.token("NULL_IF");
	IElementType SFLAKE_NUMBER = SFlakeElementFactory.token("NUMBER");
	IElementType SFLAKE_NUMERIC = SFlakeElementFactory.token("NUMERIC");
	IElementType SFLAKE_OBJECT = SFlakeElementFactory.token("OBJECT");
	IElementType SFLAKE_OBJECTS = SFlakeElementFactory.token("OBJECTS");
	IElementType SFLAKE_OF = SFlakeElementFactory.token("OF");
	IElementType SFLAKE_OFFSET = SFlakeElementFactory.token("OFFSET");
	IElementType SFLAKE_OJ = SFlakeElementFactory.token("OJ");
	IElementType SFLAKE_ON = SFlakeElementFactory.token("ON");
	IElementType SFLAKE_ONLY = SFlakeElementFactory.token("ONLY");
	IElementType SFLAKE_ON_ERROR = SFlakeElementFactory.token("ON_ERROR");
	IElementType SFLAKE_OPERATE = SFlakeElementFactory.token("OPERATE");
	IElementType SFLAKE_OPTION = SFlakeElementFactory.token("OPTION");
	/**
	 * Starts the OP_ block. These fields sort after OPTION because 'T' precedes '_'. Several texts
	 * overlap: '<=>' begins with '<=', '->>' extends '->', '&&' doubles '&' and '||' doubles '|'.
	 * Each text still has exactly one field.
	 */
	IElementType SFLAKE_OP_ASSIGN = SFlakeElementFactory.token(":=");
	IElementType SFLAKE_OP_BITWISE_AND = SFlakeElementFactory.token("&");
	IElementType SFLAKE_OP_BITWISE_OR = SFlakeElementFactory.token("|");
	IElementType SFLAKE_OP_BITWISE_XOR = SFlakeElementFactory.token("^");
	IElementType SFLAKE_OP_CAST = SFlakeElementFactory.token("::");
	IElementType SFLAKE_OP_DIV = SFlakeElementFactory.token("/");
	IElementType SFLAKE_OP_DOLLAR = SFlakeElementFactory.token("$");
	/**
	 * Its text is '=>', which begins with the '=' of SFLAKE_OP_EQ and ends with the '>' of
	 * SFLAKE_OP_GT. SFLAKE_OP_GE holds the reverse order, '>='.
	 */
	IElementType SFLAKE_OP_EG = SFlakeElementFactory.token("=>");
	IElementType SFLAKE_OP_EQ = SFlakeElementFactory.token("=");
	/**
	 * Two extract tokens: '->' here and '->>' next. Both begin with the '-' of SFLAKE_OP_MINUS.
	 */
	IElementType SFLAKE_OP_EXTRACT = SFlakeElementFactory.token("->");
	IElementType SFLAKE_OP_EXTRACT2 = SFlakeElementFactory.token("->>");
	IElementType SFLAKE_OP_GE = SFlakeElementFactory.token(">=");
	IElementType SFLAKE_OP_GT = SFlakeElementFactory.token(">");
	IElementType SFLAKE_OP_INVERT = SFlakeElementFactory.token("~");
	/**
	 * The three-character text '(+)' is made of the texts of SFLAKE_LEFT_PAREN, SFLAKE_OP_PLUS and
	 * SFLAKE_RIGHT_PAREN, but it is one field of its own.
	 */
	IElementType SFLAKE_OP_JOIN_OPERATOR = SFlakeElementFactory.token("(+)");
	IElementType SFLAKE_OP_LE = SFlakeElementFactory.token("<=");
	/**
	 * '<<' is two copies of SFLAKE_OP_LT's '<'. Likewise, SFLAKE_OP_RIGHT_SHIFT's '>>' is two
	 * copies of '>'.
	 */
	IElementType SFLAKE_OP_LEFT_SHIFT = SFlakeElementFactory.token("<<");
	/**
	 * The logical and/or symbols '&&' and '||' double the bitwise '&' and '|'. They are distinct
	 * from the keyword tokens AND and OR.
	 */
	IElementType SFLAKE_OP_LOGICAL_AND = SFlakeElementFactory.token("&&");
	IElementType SFLAKE_OP_LOGICAL_OR = SFlakeElementFactory.token("||");
	IElementType SFLAKE_OP_LT = SFlakeElementFactory.token("<");
	IElementType SFLAKE_OP_MINUS = SFlakeElementFactory.token("-");
	IElementType SFLAKE_OP_MODULO = SFlakeElementFactory.token("%");
	IElementType SFLAKE_OP_MUL = SFlakeElementFactory.token("*");
	/**
	 * Two spellings of not-equal, '<>' here and '!=' next, hold two separate fields.
	 */
	IElementType SFLAKE_OP_NEQ = SFlakeElementFactory.token("<>");
	IElementType SFLAKE_OP_NEQ2 = SFlakeElementFactory.token("!=");
	/**
	 * The '!' symbol. It is separate from the keyword SFLAKE_NOT and is also the first character
	 * of SFLAKE_OP_NEQ2.
	 */
	IElementType SFLAKE_OP_NOT2 = SFlakeElementFactory.token("!");
	/**
	 * Its text '<=>' begins with SFLAKE_OP_LE's '<=' and ends with SFLAKE_OP_EG's '=>'.
	 */
	IElementType SFLAKE_OP_NULLSAFE_EQ = SFlakeElementFactory.token("<=>");
	IElementType SFLAKE_OP_PLUS = SFlakeElementFactory.token("+");
	IElementType SFLAKE_OP_RIGHT_SHIFT = SFlakeElementFactory.token(">>");
	IElementType SFLAKE_OR = SFlakeElementFactory.token("OR");
	IElementType SFLAKE_ORC = SFlakeElementFactory.token("ORC");
	IElementType SFLAKE_ORDER = SFlakeElementFactory.token("ORDER");
	IElementType SFLAKE_OUTBOUND = SFlakeElementFactory.token("OUTBOUND");
	IElementType SFLAKE_OUTER = SFlakeElementFactory.token("OUTER");
	IElementType SFLAKE_OVER = SFlakeElementFactory.token("OVER");
	IElementType SFLAKE_OVERWRITE = SFlakeElementFactory.token("OVERWRITE");
	IElementType SFLAKE_OWNERSHIP = SFlakeElementFactory.token("OWNERSHIP");
	IElementType SFLAKE_PARALLEL = SFlakeElementFactory.token("PARALLEL");
	IElementType SFLAKE_PARAMETERS = SFlakeElementFactory.token("PARAMETERS");
	IElementType SFLAKE_PARQUET = SFlakeElementFactory.token("PARQUET");
	IElementType SFLAKE_PARTIAL = SFlakeElementFactory.token("PARTIAL");
	IElementType SFLAKE_PARTITION = SFlakeElementFactory.token("PARTITION");
	IElementType SFLAKE_PASSWORD = SFlakeElementFactory.token("PASSWORD");
	IElementType SFLAKE_PATTERN = SFlakeElementFactory.token("PATTERN");
	IElementType SFLAKE_PERCENT = SFlakeElementFactory.token("PERCENT");
	IElementType SFLAKE_PERIODIC_DATA_REKEYING = SFlakeElementFactory.token("PERIODIC_DATA_REKEYING");
	IElementType SFLAKE_PIPE = SFlakeElementFactory.token("PIPE");
	IElementType SFLAKE_PIPES = SFlakeElementFactory.token("PIPES");
	IElementType SFLAKE_PIPE_EXECUTION_PAUSED = SFlakeElementFactory.token("PIPE_EXECUTION_PAUSED");
	IElementType SFLAKE_PIVOT = SFlakeElementFactory.token("PIVOT");
	IElementType SFLAKE_POLICIES = SFlakeElementFactory.token("POLICIES");
	IElementType SFLAKE_POLICY = SFlakeElementFactory.token("POLICY");
	IElementType SFLAKE_PRECEDING = SFlakeElementFactory.token("PRECEDING");
	IElementType SFLAKE_PRECISION = SFlakeElementFactory.token("PRECISION");
	IElementType SFLAKE_PREFIX = SFlakeElementFactory.token("PREFIX");
	IElementType SFLAKE_PRESERVE = SFlakeElementFactory.token("PRESERVE");
	IElementType SFLAKE_PRESERVE_SPACE = SFlakeElementFactory.token("PRESERVE_SPACE");
	IElementType SFLAKE_PRIMARY = SFlakeElementFactory.token("PRIMARY");
	IElementType SFLAKE_PRIVILEGES = SFlakeElementFactory.token("PRIVILEGES");
	IElementType SFLAKE_PROCEDURE = SFlakeElementFactory.token("PROCEDURE");
	IElementType SFLAKE_PURGE = SFlakeElementFactory.token("PURGE");
	IElementType SFLAKE_PUT = SFlakeElementFactory.token("PUT");
	IElementType SFLAKE_QUERIES = SFlakeElementFactory.token("QUERIES");
	IElementType SFLAKE_QUERY_TAG = SFlakeElementFactory.token("QUERY_TAG");
	IElementType SFLAKE_RANGE = SFlakeElementFactory.token("RANGE");
	IElementType SFLAKE_RAW_DEFLATE = SFlakeElementFactory.token("RAW_DEFLATE");
	/**
	 * Its text, '#SQL_RAW_INPUT', begins with '#', which no other string in this interface
	 * contains.
	 */
	IElementType SFLAKE_RAW_INPUT_TOKEN = SFlakeElementFactory.token("#SQL_RAW_INPUT");
	IElementType SFLAKE_READ = SFlakeElementFactory.token("READ");
	IElementType SFLAKE_READER = SFlakeElementFactory.token("READER");
	IElementType SFLAKE_REAL = SFlakeElementFactory.token("REAL");
	IElementType SFLAKE_RECLUSTER = SFlakeElementFactory.token("RECLUSTER");
	IElementType SFLAKE_RECORD_DELIMITER = SFlakeElementFactory.token("RECORD_DELIMITER");
	IElementType SFLAKE_REFERENCES = SFlakeElementFactory.token("REFERENCES");
	IElementType SFLAKE_REFRESH = SFlakeElementFactory.token("REFRESH");
	IElementType SFLAKE_REGEXP = SFlakeElementFactory.token("REGEXP");
	IElementType SFLAKE_REMOVE = SFlakeElementFactory.token("REMOVE");
	IElementType SFLAKE_RENAME = SFlakeElementFactory.token("RENAME");
	IElementType SFLAKE_REPEATABLE = SFlakeElementFactory.token("REPEATABLE");
	IElementType SFLAKE_REPLACE = SFlakeElementFactory.token("REPLACE");
	IElementType SFLAKE_REPLICATION = SFlakeElementFactory.token("REPLICATION");
	IElementType SFLAKE_RESET = SFlakeElementFactory.token("RESET");
	IElementType SFLAKE_RESOURCE = SFlakeElementFactory.token("RESOURCE");
	IElementType SFLAKE_RESOURCE_MONITOR = SFlakeElementFactory.token("RESOURCE_MONITOR");
	IElementType SFLAKE_RESTRICT = SFlakeElementFactory.token("RESTRICT");
	IElementType SFLAKE_RESULT = SFlakeElementFactory.token("RESULT");
	IElementType SFLAKE_RESUME = SFlakeElementFactory.token("RESUME");
	IElementType SFLAKE_RETURNS = SFlakeElementFactory.token("RETURNS");
	IElementType SFLAKE_RETURN_FAILED_ONLY = SFlakeElementFactory.token("RETURN_FAILED_ONLY");
	IElementType SFLAKE_REVOKE = SFlakeElementFactory.token("REVOKE");
	IElementType SFLAKE_RIGHT = SFlakeElementFactory.token("RIGHT");
	IElementType SFLAKE_RIGHT_BRACE = SFlakeElementFactory.token("}");
	IElementType SFLAKE_RIGHT_BRACKET = SFlakeElementFactory.token("]");
	IElementType SFLAKE_RIGHT_PAREN = SFlakeElementFactory.token(")");
	IElementType SFLAKE_RLIKE = SFlakeElementFactory.token("RLIKE");
	IElementType SFLAKE_RM = SFlakeElementFactory.token("RM");
	IElementType SFLAKE_ROLE = SFlakeElementFactory.token("ROLE");
	IElementType SFLAKE_ROLES = SFlakeElementFactory.token("ROLES");
	IElementType SFLAKE_ROLLBACK = SFlakeElementFactory.token("ROLLBACK");
	IElementType SFLAKE_ROLLUP = SFlakeElementFactory.token("ROLLUP");
	IElementType SFLAKE_ROW = SFlakeElementFactory.token("ROW");
	IElementType SFLAKE_ROWS = SFlakeElementFactory.token("ROWS");
	IElementType SFLAKE_ROWS_PER_RESULTSET = SFlakeElementFactory.token("ROWS_PER_RESULTSET");
	IElementType SFLAKE_RSA_PUBLIC_KEY = SFlakeElementFactory.token("RSA_PUBLIC_KEY");
	IElementType SFLAKE_RSA_PUBLIC_KEY_2 = SFlakeElementFactory.token("RSA_PUBLIC_KEY_2");
	IElementType SFLAKE_SAML_IDENTITY_PROVIDER = SFlakeElementFactory.token("SAML_IDENTITY_PROVIDER");
	IElementType SFLAKE_SAMPLE = SFlakeElementFactory.token("SAMPLE");
	IElementType SFLAKE_SCALING_POLICY = SFlakeElementFactory.token("SCALING_POLICY");
	IElementType SFLAKE_SCHEMA = SFlakeElementFactory.token("SCHEMA");
	IElementType SFLAKE_SCHEMAS = SFlakeElementFactory.token("SCHEMAS");
	IElementType SFLAKE_SECURE = SFlakeElementFactory.token("SECURE");
	IElementType SFLAKE_SEED = SFlakeElementFactory.token("SEED");
	IElementType SFLAKE_SELECT = SFlakeElementFactory.token("SELECT");
	/**
	 * The ';' symbol is filed under S by its field name, among the keywords.
	 */
	IElementType SFLAKE_SEMICOLON = SFlakeElementFactory.token(";");
	IElementType SFLAKE_SEQUENCE = SFlakeElementFactory.token("SEQUENCE");
	IElementType SFLAKE_SEQUENCES = SFlakeElementFactory.token("SEQUENCES");
	IElementType SFLAKE_SESSION = SFlakeElementFactory.token("SESSION");
	IElementType SFLAKE_SET = SFlakeElementFactory.token("SET");
	IElementType SFLAKE_SETS = SFlakeElementFactory.token("SETS");
	IElementType SFLAKE_SHARE = SFlakeElementFactory.token("SHARE");
	IElementType SFLAKE_SHARES = SFlakeElementFactory.token("SHARES");
	IElementType SFLAKE_SHOW = SFlakeElementFactory.token("SHOW");
	IElementType SFLAKE_SIMPLE = SFlakeElementFactory.token("SIMPLE");
	IElementType SFLAKE_SINGLE = SFlakeElementFactory.token("SINGLE");
	IElementType SFLAKE_SIZE_LIMIT = SFlakeElementFactory.token("SIZE_LIMIT");
	IElementType SFLAKE_SKIP_BYTE_ORDER_MARK = SFlakeElementFactory.token("SKIP_BYTE_ORDER_MARK");
	IElementType SFLAKE_SKIP_HEADER = SFlakeElementFactory.token("SKIP_HEADER");
	IElementType SFLAKE_SMALLINT = SFlakeElementFactory.token("SMALLINT");
	IElementType SFLAKE_SNAPPY_COMPRESSION = SFlakeElementFactory.token("SNAPPY_COMPRESSION");
	IElementType SFLAKE_SNOWFLAKE_LOCK = SFlakeElementFactory.token("SNOWFLAKE_LOCK");
	IElementType SFLAKE_SNOWFLAKE_SUPPORT = SFlakeElementFactory.token("SNOWFLAKE_SUPPORT");
	IElementType SFLAKE_SOME = SFlakeElementFactory.token("SOME");
	IElementType SFLAKE_SOURCE_COMPRESSION = SFlakeElementFactory.token("SOURCE_COMPRESSION");
	IElementType SFLAKE_SSO_LOGIN_PAGE = SFlakeElementFactory.token("SSO_LOGIN_PAGE");
	IElementType SFLAKE_STAGE = SFlakeElementFactory.token("STAGE");
	IElementType SFLAKE_STAGES = SFlakeElementFactory.token("STAGES");
	IElementType SFLAKE_STAGE_COPY_OPTIONS = SFlakeElementFactory.token("STAGE_COPY_OPTIONS");
	IElementType SFLAKE_STAGE_FILE_FORMAT = SFlakeElementFactory.token("STAGE_FILE_FORMAT");
	IElementType SFLAKE_STANDARD = SFlakeElementFactory.token("STANDARD");
	IElementType SFLAKE_START = SFlakeElementFactory.token("START");
	IElementType SFLAKE_STARTS = SFlakeElementFactory.token("STARTS");
	IElementType SFLAKE_START_TIMESTAMP = SFlakeElementFactory.token("START_TIMESTAMP");
	IElementType SFLAKE_STATEMENT_QUEUED_TIMEOUT_IN_SECONDS = SFlakeElementFactory.token("STATEMENT_QUEUED_TIMEOUT_IN_SECONDS");
	IElementType SFLAKE_STATEMENT_TIMEOUT_IN_SECONDS = SFlakeElementFactory.token("STATEMENT_TIMEOUT_IN_SECONDS");
	/**
	 * Its text is the keyword 'STATEMENT'. The _TOKEN suffix keeps the field name apart from the
	 * composite SFLAKE_STATEMENT.
	 */
	IElementType SFLAKE_STATEMENT_TOKEN = SFlakeElementFactory.token("STATEMENT");
	IElementType SFLAKE_STRICT = SFlakeElementFactory.token("STRICT");
	IElementType SFLAKE_STRING = SFlakeElementFactory.token("STRING");
	IElementType SFLAKE_STRIP_NULL_VALUES = SFlakeElementFactory.token("STRIP_NULL_VALUES");
	IElementType SFLAKE_STRIP_OUTER_ARRAY = SFlakeElementFactory.token("STRIP_OUTER_ARRAY");
	IElementType SFLAKE_STRIP_OUTER_ELEMENT = SFlakeElementFactory.token("STRIP_OUTER_ELEMENT");
	IElementType SFLAKE_SUBSCRIPTION = SFlakeElementFactory.token("SUBSCRIPTION");
	IElementType SFLAKE_SUSPEND = SFlakeElementFactory.token("SUSPEND");
	IElementType SFLAKE_SUSPEND_IMMEDIATE = SFlakeElementFactory.token("SUSPEND_IMMEDIATE");
	IElementType SFLAKE_SWAP = SFlakeElementFactory.token("SWAP");
	IElementType SFLAKE_SYSTEM = SFlakeElementFactory.token("SYSTEM");
	IElementType SFLAKE_TABLE = SFlakeElementFactory.token("TABLE");
	IElementType SFLAKE_TABLES = SFlakeElementFactory.token("TABLES");
	IElementType SFLAKE_TABLESAMPLE = SFlakeElementFactory.token("TABLESAMPLE");
	/**
	 * TEMP and TEMPORARY are two keyword fields, like TRANSACTION and TRANSACTIONS further on.
	 */
	IElementType SFLAKE_TEMP = SFlakeElementFactory.token("TEMP");
	IElementType SFLAKE_TEMPORARY = SFlakeElementFactory.token("TEMPORARY");
	IElementType SFLAKE_TERSE = SFlakeElementFactory.token("TERSE");
	IElementType SFLAKE_TEXT = SFlakeElementFactory.token("TEXT");
	IElementType SFLAKE_THEN = SFlakeElementFactory.token("THEN");
	IElementType SFLAKE_TIME = SFlakeElementFactory.token("TIME");
	/**
	 * Timestamp words come in joined and underscored spellings, each with its own field:
	 * TIMESTAMPLTZ and TIMESTAMP_LTZ, TIMESTAMPNTZ and TIMESTAMP_NTZ, TIMESTAMPTZ and
	 * TIMESTAMP_TZ. The joined forms sort before every TIMESTAMP_ field because letters precede
	 * '_'.
	 */
	IElementType SFLAKE_TIMESTAMP = SFlakeElementFactory.token("TIMESTAMP");
	IElementType SFLAKE_TIMESTAMPLTZ = SFlakeElementFactory.token("TIMESTAMPLTZ");
	IElementType SFLAKE_TIMESTAMPNTZ = SFlakeElementFactory.token("TIMESTAMPNTZ");
	IElementType SFLAKE_TIMESTAMPTZ = SFlakeElementFactory.token("TIMESTAMPTZ");
	IElementType SFLAKE_TIMESTAMP_DAY_IS_ALWAYS_24H = SFlakeElementFactory.token("TIMESTAMP_DAY_IS_ALWAYS_24H");
	IElementType SFLAKE_TIMESTAMP_FORMAT = SFlakeElementFactory.token("TIMESTAMP_FORMAT");
	IElementType SFLAKE_TIMESTAMP_INPUT_FORMAT = SFlakeElementFactory.token("TIMESTAMP_INPUT_FORMAT");
	IElementType SFLAKE_TIMESTAMP_LTZ = SFlakeElementFactory.token("TIMESTAMP_LTZ");
	IElementType SFLAKE_TIMESTAMP_LTZ_OUTPUT_FORMAT = SFlakeElementFactory.token("TIMESTAMP_LTZ_OUTPUT_FORMAT");
	IElementType SFLAKE_TIMESTAMP_NTZ = SFlakeElementFactory.token("TIMESTAMP_NTZ");
	IElementType SFLAKE_TIMESTAMP_NTZ_OUTPUT_FORMAT = SFlakeElementFactory.token("TIMESTAMP_NTZ_OUTPUT_FORMAT");
	IElementType SFLAKE_TIMESTAMP_OUTPUT_FORMAT = SFlakeElementFactory.token("TIMESTAMP_OUTPUT_FORMAT");
	IElementType SFLAKE_TIMESTAMP_TYPE_MAPPING = SFlakeElementFactory.token("TIMESTAMP_TYPE_MAPPING");
	IElementType SFLAKE_TIMESTAMP_TZ = SFlakeElementFactory.token("TIMESTAMP_TZ");
	IElementType SFLAKE_TIMESTAMP_TZ_OUTPUT_FORMAT = SFlakeElementFactory.token("TIMESTAMP_TZ_OUTPUT_FORMAT");
	IElementType SFLAKE_TIMEZONE = SFlakeElementFactory.token("TIMEZONE");
	IElementType SFLAKE_TIME_FORMAT = SFlakeElementFactory.token("TIME_FORMAT");
	IElementType SFLAKE_TIME_INPUT_FORMAT = SFlakeElementFactory.token("TIME_INPUT_FORMAT");
	IElementType SFLAKE_TIME_OUTPUT_FORMAT = SFlakeElementFactory.token("TIME_OUTPUT_FORMAT");
	IElementType SFLAKE_TINYINT = SFlakeElementFactory.token("TINYINT");
	IElementType SFLAKE_TO = SFlakeElementFactory.token("TO");
	IElementType SFLAKE_TRANSACTION = SFlakeElementFactory.token("TRANSACTION");
	IElementType SFLAKE_TRANSACTIONS = SFlakeElementFactory.token("TRANSACTIONS");
	IElementType SFLAKE_TRANSACTION_DEFAULT_ISOLATION_LEVEL = SFlakeElementFactory.token("TRANSACTION_DEFAULT_ISOLATION_LEVEL");
	IElementType SFLAKE_TRANSIENT = SFlakeElementFactory.token("TRANSIENT");
	IElementType SFLAKE_TRIGGERS = SFlakeElementFactory.token("TRIGGERS");
	IElementType SFLAKE_TRIM_SPACE = SFlakeElementFactory.token("TRIM_SPACE");
	IElementType SFLAKE_TRUE = SFlakeElementFactory.token("TRUE");
	IElementType SFLAKE_TRUNCATE = SFlakeElementFactory.token("TRUNCATE");
	IElementType SFLAKE_TRUNCATECOLUMNS = SFlakeElementFactory.token("TRUNCATECOLUMNS");
	IElementType SFLAKE_TWO_DIGIT_CENTURY_START = SFlakeElementFactory.token("TWO_DIGIT_CENTURY_START");
	IElementType SFLAKE_TYPE = SFlakeElementFactory.token("TYPE");
	IElementType SFLAKE_UNBOUNDED = SFlakeElementFactory.token("UNBOUNDED");
	IElementType SFLAKE_UNDROP = SFlakeElementFactory.token("UNDROP");
	IElementType SFLAKE_UNION = SFlakeElementFactory.token("UNION");
	IElementType SFLAKE_UNIQUE = SFlakeElementFactory.token("UNIQUE");
	IElementType SFLAKE_UNKNOWN = SFlakeElementFactory.token("UNKNOWN");
	IElementType SFLAKE_UNPIVOT = SFlakeElementFactory.token("UNPIVOT");
	IElementType SFLAKE_UNSET = SFlakeElementFactory.token("UNSET");
	IElementType SFLAKE_UNSUPPORTED_DDL_ACTION = SFlakeElementFactory.token("UNSUPPORTED_DDL_ACTION");
	IElementType SFLAKE_UPDATE = SFlakeElementFactory.token("UPDATE");
	IElementType SFLAKE_URL = SFlakeElementFactory.token("URL");
	IElementType SFLAKE_USAGE = SFlakeElementFactory.token("USAGE");
	IElementType SFLAKE_USE = SFlakeElementFactory.token("USE");
	IElementType SFLAKE_USER = SFlakeElementFactory.token("USER");
	IElementType SFLAKE_USERS = SFlakeElementFactory.token("USERS");
	IElementType SFLAKE_USE_CACHED_RESULT = SFlakeElementFactory.token("USE_CACHED_RESULT");
	IElementType SFLAKE_USING = SFlakeElementFactory.token("USING");
	IElementType SFLAKE_UTF8 = SFlakeElementFactory.token("UTF8");
	IElementType SFLAKE_VALIDATE = SFlakeElementFactory.token("VALIDATE");
	IElementType SFLAKE_VALIDATE_UTF8 = SFlakeElementFactory.token("VALIDATE_UTF8");
	IElementType SFLAKE_VALIDATION_MODE = SFlakeElementFactory.token("VALIDATION_MODE");
	IElementType SFLAKE_VALUE = SFlakeElementFactory.token("VALUE");
	IElementType SFLAKE_VALUES = SFlakeElementFactory.token("VALUES");
	IElementType SFLAKE_VARBINARY = SFlakeElementFactory.token("VARBINARY");
	IElementType SFLAKE_VARCHAR = SFlakeElementFactory.token("VARCHAR");
	IElementType SFLAKE_VARIABLES = SFlakeElementFactory.token("VARIABLES");
	IElementType SFLAKE_VARIANT = SFlakeElementFactory.token("VARIANT");
	IElementType SFLAKE_VARYING = SFlakeElementFactory.token("VARYING");
	IElementType SFLAKE_VIEW = SFlakeElementFactory.token("VIEW");
	IElementType SFLAKE_VIEWS = SFlakeElementFactory.token("VIEWS");
	IElementType SFLAKE_VOLATILE = SFlakeElementFactory.token("VOLATILE");
	IElementType SFLAKE_VOLUME = SFlakeElementFactory.token("VOLUME");
	IElementType SFLAKE_WAREHOUSE = SFlakeElementFactory.token("WAREHOUSE");
	IElementType SFLAKE_WAREHOUSES = SFlakeElementFactory.token("WAREHOUSES");
	IElementType SFLAKE_WAREHOUSE_SIZE = SFlakeElementFactory.token("WAREHOUSE_SIZE");
	IElementType SFLAKE_WEEKLY = SFlakeElementFactory.token("WEEKLY");
	IElementType SFLAKE_WHEN = SFlakeElementFactory.token("WHEN");
	IElementType SFLAKE_WHERE = SFlakeElementFactory.token("WHERE");
	IElementType SFLAKE_WITH = SFlakeElementFactory.token("WITH");
	IElementType SFLAKE_WITHIN = SFlakeElementFactory.token("WITHIN");
	IElementType SFLAKE_WITHOUT = SFlakeElementFactory.token("WITHOUT");
	IElementType SFLAKE_WORK = SFlakeElementFactory.token("WORK");
	IElementType SFLAKE_WRITE = SFlakeElementFactory.token("WRITE");
	IElementType SFLAKE_XML = SFlakeElementFactory.token("XML");
	IElementType SFLAKE_YEARLY = SFlakeElementFactory.token("YEARLY");
	IElementType SFLAKE_ZONE = SFlakeElementFactory.token("ZONE");
	/**
	 * The last token field. If any factory call above throws, initialization of the interface
	 * fails: the first reader gets ExceptionInInitializerError and later readers get
	 * NoClassDefFoundError.
	 */
	IElementType SFLAKE_ZSTD = SFlakeElementFactory.token("ZSTD");
}

/*
 * Declares the Postgres-specific PSI element types and object kinds as interface constants,
 * grouped into nested interfaces. Misc holds statement, clause and code-block node types. Kinds
 * holds object kinds. Extra builds named reference types on top of those kinds and on shared
 * SqlDbElementType kinds, and Stubs builds create and alter statement types on top of those
 * references. Interface fields are static and final, so each value is created once, when its
 * interface is first initialized, and the names in Stubs resolve to the very instances held in
 * Extra. All merges the groups so that code implementing it can use every constant unqualified.
 */
package com.intellij.sql.dialects.postgres;

import com.intellij.database.model.ObjectKind;
import com.intellij.psi.tree.IElementType;
import com.intellij.sql.dialects.postgres.psi.PgCodeBlockElementType;
import com.intellij.sql.psi.SqlCompositeElementType;
import com.intellij.sql.psi.SqlCompositeElementTypes;
import com.intellij.sql.psi.SqlDbElementType;
import com.intellij.sql.psi.SqlReferenceElementType;
import com.intellij.sql.psi.stubs.SqlAlterStatementStubElementType;
import com.intellij.sql.psi.stubs.SqlDefinitionStubElementType;
import com.intellij.sql.psi.stubs.SqlSpecificChildStubElementType;
import com.intellij.sql.psi.stubs.SqlTableElementType;
import com.intellij.sql.psi.stubs.SqlTriggerDefinitionElementType;
import com.intellij.sql.util.SqlTokenRegistry;

/**
 * Holds only nested interfaces and declares no constants of its own, so callers reach the values
 * through All or through one of the groups.
 */
public interface PostgresElementTypes {
  /**
   * Node types outside the reference and stub groups below; every entry is a new or
   * registry-supplied type except the last, which reuses a shared one.
   */
  interface Misc {
    /**
     * The two lazy code-block types are built directly from PgCodeBlockElementType's Parent and
     * CodeBlock classes rather than taken from SqlTokenRegistry.
     */
    IElementType PG_LAZY_CODE_BLOCK_PARENT = new PgCodeBlockElementType.Parent("PG_LAZY_CODE_BLOCK_PARENT");
    IElementType PG_LAZY_CODE_BLOCK = new PgCodeBlockElementType.CodeBlock("PG_LAZY_CODE_BLOCK");
    /**
     * Unlike the other registry entries in this group, this one passes an explicit factory,
     * SqlCompositeElementType.External.FACTORY; the rest use the one-argument getCompositeType.
     */
    SqlCompositeElementType PG_PSQL_META_COMMAND = SqlTokenRegistry.getCompositeType("PG_PSQL_META_COMMAND", SqlCompositeElementType.External.FACTORY);

    /**
     * Plain composite types obtained from SqlTokenRegistry by name alone, with no factory
     * argument.
     */
    SqlCompositeElementType PG_RENAME_STATEMENT = SqlTokenRegistry.getCompositeType("PG_RENAME_STATEMENT");
    SqlCompositeElementType PG_RAISE_STATEMENT = SqlTokenRegistry.getCompositeType("PG_RAISE_STATEMENT");
    SqlCompositeElementType PG_CLUSTER_STATEMENT = SqlTokenRegistry.getCompositeType("PG_CLUSTER_STATEMENT");
    SqlCompositeElementType PG_IMPORT_FOREIGN_SCHEMA_STATEMENT = SqlTokenRegistry.getCompositeType("PG_IMPORT_FOREIGN_SCHEMA_STATEMENT");
    SqlCompositeElementType PG_INHERITS_TABLE_CLAUSE = SqlTokenRegistry.getCompositeType("PG_INHERITS_TABLE_CLAUSE");
    SqlCompositeElementType PG_TABLE_PARTITION_OF_CLAUSE = SqlTokenRegistry.getCompositeType("PG_TABLE_PARTITION_OF_CLAUSE");

    SqlCompositeElementType PG_USING_TABLE_LIST_CLAUSE = SqlTokenRegistry.getCompositeType("PG_USING_TABLE_LIST_CLAUSE");
    SqlCompositeElementType PG_CONFLICT_ACTION_CLAUSE = SqlTokenRegistry.getCompositeType("PG_CONFLICT_ACTION_CLAUSE");
    /**
     * Not a new type: this is the same object as SqlCompositeElementTypes.SQL_AS_EXPRESSION, so an
     * identity check against this constant also matches generic AS expressions, and the reverse
     * holds too.
     */
    SqlCompositeElementType PG_FROM_TYPED_ALIAS_DEFINITION = SqlCompositeElementTypes.SQL_AS_EXPRESSION;
  }

  /**
   * Object kinds created here; every one of them is used by Extra as the target kind of a
   * reference type, alongside kinds taken from SqlDbElementType.
   */
  interface Kinds {
    ObjectKind OPERATOR_CLASS = new ObjectKind("operator class");
    ObjectKind TEXT_SEARCH_PARSER = new ObjectKind("text search parser");
    ObjectKind TEXT_SEARCH_DICTIONARY = new ObjectKind("text search dictionary");
    ObjectKind TEXT_SEARCH_CONFIGURATION = new ObjectKind("text search configuration");
    ObjectKind TEXT_SEARCH_TEMPLATE = new ObjectKind("text search template");
    ObjectKind OPERATOR_FAMILY = new ObjectKind("operator family");

    ObjectKind LANGUAGE = new ObjectKind("language");
    ObjectKind GROUP = new ObjectKind("group");
    ObjectKind CONVERSION = new ObjectKind("conversion");
    ObjectKind PUBLICATION = new ObjectKind("publication");
    ObjectKind SUBSCRIPTION = new ObjectKind("subscription");
  }

  /**
   * Extends Kinds so the kind constants can be named unqualified in the initializers below;
   * reading one of them initializes Kinds first if needed, so the reference types never see an
   * unset kind.
   */
  interface Extra extends Kinds {
    /**
     * Each reference type pairs a name with the object kind it points at and a boolean flag. The
     * flag is true for rules, statistics, operator classes and families, the four text-search
     * objects, languages and sampling methods, and false for the rest.
     */
    SqlReferenceElementType PG_RULE_REFERENCE = SqlCompositeElementTypes.getCompositeRefType("PG_RULE_REFERENCE", SqlDbElementType.RULE, true);
    SqlReferenceElementType PG_STATISTICS_REFERENCE = SqlCompositeElementTypes.getCompositeRefType("PG_STATISTICS_REFERENCE", SqlDbElementType.STATISTICS, true);
    SqlReferenceElementType PG_OPERATOR_CLASS_REFERENCE = SqlCompositeElementTypes.getCompositeRefType("PG_OPERATOR_CLASS_REFERENCE", OPERATOR_CLASS, true);
    SqlReferenceElementType PG_SERVER_REFERENCE = SqlCompositeElementTypes.getCompositeRefType("PG_SERVER_REFERENCE", SqlDbElementType.SERVER, false);
    SqlReferenceElementType PG_TEXT_SEARCH_PARSER_REFERENCE = SqlCompositeElementTypes.getCompositeRefType("PG_TEXT_SEARCH_PARSER_REFERENCE", TEXT_SEARCH_PARSER, true);
    SqlReferenceElementType PG_TEXT_SEARCH_DICTIONARY_REFERENCE = SqlCompositeElementTypes.getCompositeRefType("PG_TEXT_SEARCH_DICTIONARY_REFERENCE", TEXT_SEARCH_DICTIONARY, true);
    SqlReferenceElementType PG_TEXT_SEARCH_CONFIGURATION_REFERENCE = SqlCompositeElementTypes.getCompositeRefType("PG_TEXT_SEARCH_CONFIGURATION_REFERENCE", TEXT_SEARCH_CONFIGURATION, true);
    SqlReferenceElementType PG_TEXT_SEARCH_TEMPLATE_REFERENCE = SqlCompositeElementTypes.getCompositeRefType("PG_TEXT_SEARCH_TEMPLATE_REFERENCE", TEXT_SEARCH_TEMPLATE, true);
    SqlReferenceElementType PG_OPERATOR_FAMILY_REFERENCE = SqlCompositeElementTypes.getCompositeRefType("PG_OPERATOR_FAMILY_REFERENCE", OPERATOR_FAMILY, true);

    SqlReferenceElementType PG_LANGUAGE_REFERENCE = SqlCompositeElementTypes.getCompositeRefType("PG_LANGUAGE_REFERENCE", LANGUAGE, true);
    SqlReferenceElementType PG_GROUP_REFERENCE = SqlCompositeElementTypes.getCompositeRefType("PG_GROUP_REFERENCE", GROUP, false);
    SqlReferenceElementType PG_FOREIGN_DATA_WRAPPER_REFERENCE = SqlCompositeElementTypes.getCompositeRefType("PG_FOREIGN_DATA_WRAPPER_REFERENCE", SqlDbElementType.FOREIGN_DATA_WRAPPER, false);
    SqlReferenceElementType PG_CONVERSION_REFERENCE = SqlCompositeElementTypes.getCompositeRefType("PG_CONVERSION_REFERENCE", CONVERSION, false);
    SqlReferenceElementType PG_EXTENSION_REFERENCE = SqlCompositeElementTypes.getCompositeRefType("PG_EXTENSION_REFERENCE", SqlDbElementType.EXTENSION, false);
    SqlReferenceElementType PG_POLICY_REFERENCE = SqlCompositeElementTypes.getCompositeRefType("PG_POLICY_REFERENCE", SqlDbElementType.POLICY, false);

    SqlReferenceElementType PG_PUBLICATION_REFERENCE = SqlCompositeElementTypes.getCompositeRefType("PG_PUBLICATION_REFERENCE", PUBLICATION, false);
    SqlReferenceElementType PG_SUBSCRIPTION_REFERENCE = SqlCompositeElementTypes.getCompositeRefType("PG_SUBSCRIPTION_REFERENCE", SUBSCRIPTION, false);

    SqlReferenceElementType PG_ACCESS_METHOD_REFERENCE = SqlCompositeElementTypes.getCompositeRefType("PG_ACCESS_METHOD_REFERENCE", SqlDbElementType.ACCESS_METHOD, false);
    /**
     * Targets the shared SqlDbElementType.ROUTINE kind rather than a kind of its own.
     */
    SqlReferenceElementType PG_SAMPLING_METHOD_REFERENCE = SqlCompositeElementTypes.getCompositeRefType("PG_SAMPLING_METHOD_REFERENCE", SqlDbElementType.ROUTINE, true);
  }

  /**
   * Statement types whose extra arguments name the reference type of the object being defined or
   * altered. Extending Extra lets the Stubs.PG_..._REFERENCE names below resolve to the same
   * instances Extra created, so a definition and its references share one type object.
   */
  interface Stubs extends Extra {
    /**
     * Foreign tables go through SqlTableElementType's factory with the foreign-table reference, so
     * this constant is typed as a table element type rather than a plain definition type.
     */
    SqlTableElementType PG_CREATE_FOREIGN_TABLE_STATEMENT = SqlTokenRegistry.getCompositeType("PG_CREATE_FOREIGN_TABLE_STATEMENT", SqlTableElementType.factory(SqlCompositeElementTypes.SQL_FOREIGN_TABLE_REFERENCE));
    SqlDefinitionStubElementType PG_CREATE_AGGREGATE_STATEMENT = SqlDefinitionStubElementType.getDefinitionType("PG_CREATE_AGGREGATE_STATEMENT", SqlCompositeElementTypes.SQL_AGGREGATE_REFERENCE);
    /**
     * Rule and policy definitions use the specific-child form, which takes two references: the
     * object's own reference first, then SQL_TABLE_REFERENCE.
     */
    SqlSpecificChildStubElementType PG_CREATE_RULE_STATEMENT = SqlSpecificChildStubElementType.getDefinitionType("PG_CREATE_RULE_STATEMENT", Stubs.PG_RULE_REFERENCE, SqlCompositeElementTypes.SQL_TABLE_REFERENCE);
    SqlDefinitionStubElementType PG_CREATE_TYPE_STATEMENT = SqlDefinitionStubElementType.getDefinitionType("PG_CREATE_TYPE_STATEMENT", SqlCompositeElementTypes.SQL_TYPE_REFERENCE);
    SqlSpecificChildStubElementType PG_CREATE_POLICY_STATEMENT = SqlSpecificChildStubElementType.getDefinitionType("PG_CREATE_POLICY_STATEMENT", Stubs.PG_POLICY_REFERENCE, SqlCompositeElementTypes.SQL_TABLE_REFERENCE);
    /**
     * The only definition type in this group created with null in place of a reference type.
     */
    SqlDefinitionStubElementType PG_CREATE_USER_MAPPING_STATEMENT = SqlDefinitionStubElementType.getDefinitionType("PG_CREATE_USER_MAPPING_STATEMENT", null);

    /**
     * Alter statement types come from the registry with a factory bound to the reference type of
     * the altered object. The rule and policy alters reuse the exact reference types of their
     * create statements.
     */
    SqlAlterStatementStubElementType PG_ALTER_RULE_STATEMENT = SqlTokenRegistry.getCompositeType("PG_ALTER_RULE_STATEMENT", SqlAlterStatementStubElementType.factory(Stubs.PG_RULE_REFERENCE));
    SqlAlterStatementStubElementType PG_ALTER_TYPE_STATEMENT = SqlTokenRegistry.getCompositeType("PG_ALTER_TYPE_STATEMENT", SqlAlterStatementStubElementType.factory(SqlCompositeElementTypes.SQL_TYPE_REFERENCE));
    SqlAlterStatementStubElementType PG_ALTER_OPERATOR_STATEMENT = SqlTokenRegistry.getCompositeType("PG_ALTER_OPERATOR_STATEMENT", SqlAlterStatementStubElementType.factory(SqlCompositeElementTypes.SQL_OPERATOR_REFERENCE));
    SqlAlterStatementStubElementType PG_ALTER_POLICY_STATEMENT = SqlTokenRegistry.getCompositeType("PG_ALTER_POLICY_STATEMENT", SqlAlterStatementStubElementType.factory(Stubs.PG_POLICY_REFERENCE));
    /**
     * Uses SQL_TRIGGER_SHORT_REFERENCE, the same reference type that PG_CREATE_TRIGGER_STATEMENT
     * at the end of this interface uses.
     */
    SqlAlterStatementStubElementType PG_ALTER_TRIGGER_STATEMENT = SqlTokenRegistry.getCompositeType("PG_ALTER_TRIGGER_STATEMENT", SqlAlterStatementStubElementType.factory(SqlCompositeElementTypes.SQL_TRIGGER_SHORT_REFERENCE));

    /**
     * Each of these definitions pairs a Postgres object with the reference type Extra declares for
     * it; only the savepoint entry takes a shared SqlCompositeElementTypes reference instead.
     */
    SqlDefinitionStubElementType PG_CREATE_GROUP_STATEMENT = SqlDefinitionStubElementType.getDefinitionType("PG_CREATE_GROUP_STATEMENT", Stubs.PG_GROUP_REFERENCE);
    SqlDefinitionStubElementType PG_CREATE_CONVERSION_STATEMENT = SqlDefinitionStubElementType.getDefinitionType("PG_CREATE_CONVERSION_STATEMENT", Stubs.PG_CONVERSION_REFERENCE);
    SqlDefinitionStubElementType PG_CREATE_EXTENSION_STATEMENT = SqlDefinitionStubElementType.getDefinitionType("PG_CREATE_EXTENSION_STATEMENT", Stubs.PG_EXTENSION_REFERENCE);
    SqlDefinitionStubElementType PG_CREATE_FOREIGN_DATA_WRAPPER_STATEMENT = SqlDefinitionStubElementType.getDefinitionType("PG_CREATE_FOREIGN_DATA_WRAPPER_STATEMENT", Stubs.PG_FOREIGN_DATA_WRAPPER_REFERENCE);
    SqlDefinitionStubElementType PG_CREATE_LANGUAGE_STATEMENT = SqlDefinitionStubElementType.getDefinitionType("PG_CREATE_LANGUAGE_STATEMENT", Stubs.PG_LANGUAGE_REFERENCE);
    SqlDefinitionStubElementType PG_CREATE_OPERATOR_FAMILY_STATEMENT = SqlDefinitionStubElementType.getDefinitionType("PG_CREATE_OPERATOR_FAMILY_STATEMENT", Stubs.PG_OPERATOR_FAMILY_REFERENCE);
    SqlDefinitionStubElementType PG_CREATE_OPERATOR_CLASS_STATEMENT = SqlDefinitionStubElementType.getDefinitionType("PG_CREATE_OPERATOR_CLASS_STATEMENT", Stubs.PG_OPERATOR_CLASS_REFERENCE);
    SqlDefinitionStubElementType PG_CREATE_PUBLICATION_STATEMENT = SqlDefinitionStubElementType.getDefinitionType("PG_CREATE_PUBLICATION_STATEMENT", Stubs.PG_PUBLICATION_REFERENCE);
    SqlDefinitionStubElementType PG_CREATE_SUBSCRIPTION_STATEMENT = SqlDefinitionStubElementType.getDefinitionType("PG_CREATE_SUBSCRIPTION_STATEMENT", Stubs.PG_SUBSCRIPTION_REFERENCE);
    SqlDefinitionStubElementType PG_CREATE_STATISTICS_STATEMENT = SqlDefinitionStubElementType.getDefinitionType("PG_CREATE_STATISTICS_STATEMENT", Stubs.PG_STATISTICS_REFERENCE);
    SqlDefinitionStubElementType PG_CREATE_TEXT_SEARCH_CONFIGURATION_STATEMENT = SqlDefinitionStubElementType.getDefinitionType("PG_CREATE_TEXT_SEARCH_CONFIGURATION_STATEMENT", Stubs.PG_TEXT_SEARCH_CONFIGURATION_REFERENCE);
    SqlDefinitionStubElementType PG_CREATE_TEXT_SEARCH_DICTIONARY_STATEMENT = SqlDefinitionStubElementType.getDefinitionType("PG_CREATE_TEXT_SEARCH_DICTIONARY_STATEMENT", Stubs.PG_TEXT_SEARCH_DICTIONARY_REFERENCE);
    SqlDefinitionStubElementType PG_CREATE_TEXT_SEARCH_PARSER_STATEMENT = SqlDefinitionStubElementType.getDefinitionType("PG_CREATE_TEXT_SEARCH_PARSER_STATEMENT", Stubs.PG_TEXT_SEARCH_PARSER_REFERENCE);
    SqlDefinitionStubElementType PG_CREATE_TEXT_SEARCH_TEMPLATE_STATEMENT = SqlDefinitionStubElementType.getDefinitionType("PG_CREATE_TEXT_SEARCH_TEMPLATE_STATEMENT", Stubs.PG_TEXT_SEARCH_TEMPLATE_REFERENCE);
    SqlDefinitionStubElementType PG_CREATE_ACCESS_METHOD_STATEMENT = SqlDefinitionStubElementType.getDefinitionType("PG_CREATE_ACCESS_METHOD_STATEMENT", Stubs.PG_ACCESS_METHOD_REFERENCE);
    SqlDefinitionStubElementType PG_CREATE_SAVEPOINT_STATEMENT = SqlDefinitionStubElementType.getDefinitionType("PG_CREATE_SAVEPOINT_STATEMENT", SqlCompositeElementTypes. SQL_SAVEPOINT_REFERENCE);
    /**
     * Unlike the rule and policy entries, the server statement is obtained through the registry
     * with a specific-child factory, and its second reference is the foreign-data-wrapper
     * reference rather than a table reference.
     */
    SqlSpecificChildStubElementType PG_CREATE_SERVER_STATEMENT = SqlTokenRegistry.getCompositeType("PG_CREATE_SERVER_STATEMENT", SqlSpecificChildStubElementType.factory(Stubs.PG_SERVER_REFERENCE, Stubs.PG_FOREIGN_DATA_WRAPPER_REFERENCE));

    SqlTriggerDefinitionElementType PG_CREATE_TRIGGER_STATEMENT = SqlTokenRegistry.getCompositeType("PG_CREATE_TRIGGER_STATEMENT",
                                                                                                    SqlTriggerDefinitionElementType.factory(SqlCompositeElementTypes.SQL_TRIGGER_SHORT_REFERENCE));
  }

  /**
   * Extra is listed although Stubs already extends it. Java treats a field inherited along two
   * paths as one member, so this adds no ambiguity.
   */
  interface All extends Misc, Stubs, Extra {
  }
}

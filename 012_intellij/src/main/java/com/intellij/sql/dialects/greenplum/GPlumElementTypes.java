/*
 * Declares the Greenplum element types that GPlumElementFactory and the parser refer to. These are
 * plain composite types, stub-backed definition and ALTER types each tied to the reference type of
 * the object they name, reference types for Greenplum-only objects, and the object kinds those
 * references point to. The nested interfaces form a chain: All extends Misc and Stubs, Stubs
 * extends Extra, and Extra extends Kinds plus the Postgres extras. That chain lets an implementor
 * use every constant, including the PG_ references, without qualification. The constants are
 * created when their interface is initialized, and GPlumElementFactory asks the registry to
 * initialize these interfaces in order before it registers implementations.
 */
package com.intellij.sql.dialects.greenplum;

import com.intellij.database.model.ObjectKind;
import com.intellij.lang.ASTNode;
import com.intellij.lang.PsiBuilder;
import com.intellij.psi.tree.IElementType;
import com.intellij.sql.dialects.postgres.PostgresElementTypes;
import com.intellij.sql.dialects.postgres.psi.PgCodeBlockElementType;
import com.intellij.sql.psi.SqlCompositeElementType;
import com.intellij.sql.psi.SqlCompositeElementTypes;
import com.intellij.sql.psi.SqlReferenceElementType;
import com.intellij.sql.psi.stubs.SqlAlterStatementStubElementType;
import com.intellij.sql.psi.stubs.SqlDefinitionStubElementType;
import com.intellij.sql.psi.stubs.SqlSpecificChildStubElementType;
import com.intellij.sql.psi.stubs.SqlTableElementType;
import com.intellij.sql.psi.stubs.SqlTriggerDefinitionElementType;
import com.intellij.sql.util.SqlTokenRegistry;

public interface GPlumElementTypes {
  /**
   * Gathers both branches so that GPlumElementFactory can implement one interface and see every
   * constant; it declares none of its own.
   */
  interface All extends Misc, Stubs {
  }

  interface Misc {
    /**
     * Paired with GPLUM_LAZY_CODE_BLOCK below; both are the Postgres code-block element types
     * bound to the Greenplum dialect instead.
     */
    IElementType GPLUM_LAZY_CODE_BLOCK_PARENT = new PgCodeBlockElementType.Parent("GPLUM_LAZY_CODE_BLOCK_PARENT", GPlumDialect.INSTANCE);

    IElementType GPLUM_LAZY_CODE_BLOCK = new PgCodeBlockElementType.CodeBlock("GPLUM_LAZY_CODE_BLOCK", GPlumDialect.INSTANCE) {
      @Override
      public PsiBuilder parseLight(ASTNode root) {
        // Reparses the block's text with the Greenplum SQL file element type, so statements nested
        // inside a code block follow the same grammar as a top-level Greenplum file.
        return GPlumParserDefinition.GP_SQL_FILE.parseLight(root);
      }
    };

    /**
     * Composite types without stubs; GPlumElementFactory maps these exact instances to their
     * implementation classes.
     */
    SqlCompositeElementType GPLUM_RENAME_STATEMENT = SqlTokenRegistry.getCompositeType("GPLUM_RENAME_STATEMENT");
    SqlCompositeElementType GPLUM_RAISE_STATEMENT = SqlTokenRegistry.getCompositeType("GPLUM_RAISE_STATEMENT");
    SqlCompositeElementType GPLUM_CLUSTER_STATEMENT = SqlTokenRegistry.getCompositeType("GPLUM_CLUSTER_STATEMENT");

    SqlCompositeElementType GPLUM_INHERITS_TABLE_CLAUSE = SqlTokenRegistry.getCompositeType("GPLUM_INHERITS_TABLE_CLAUSE");

    SqlCompositeElementType GPLUM_USING_TABLE_LIST_CLAUSE = SqlTokenRegistry.getCompositeType("GPLUM_USING_TABLE_LIST_CLAUSE");
  }

  interface Stubs extends Extra {
    /**
     * A rule is named through PG_RULE_REFERENCE, and the table it is defined on is carried as the
     * specific child reference.
     */
    SqlSpecificChildStubElementType GPLUM_CREATE_RULE_STATEMENT = SqlSpecificChildStubElementType
      .getDefinitionType("GPLUM_CREATE_RULE_STATEMENT", PG_RULE_REFERENCE, SqlCompositeElementTypes.SQL_TABLE_REFERENCE);
    SqlDefinitionStubElementType GPLUM_CREATE_TYPE_STATEMENT = SqlDefinitionStubElementType
      .getDefinitionType("GPLUM_CREATE_TYPE_STATEMENT", SqlCompositeElementTypes.SQL_TYPE_REFERENCE);
    SqlDefinitionStubElementType GPLUM_CREATE_AGGREGATE_STATEMENT = SqlDefinitionStubElementType
      .getDefinitionType("GPLUM_CREATE_AGGREGATE_STATEMENT", SqlCompositeElementTypes.SQL_AGGREGATE_REFERENCE);

    /**
     * The ALTER types are built through the registry with an alter-stub factory bound to the
     * reference type of the object being altered, rather than through getDefinitionType.
     */
    SqlAlterStatementStubElementType GPLUM_ALTER_RULE_STATEMENT = SqlTokenRegistry
      .getCompositeType("GPLUM_ALTER_RULE_STATEMENT", SqlAlterStatementStubElementType.factory(PG_RULE_REFERENCE));
    SqlAlterStatementStubElementType GPLUM_ALTER_TYPE_STATEMENT = SqlTokenRegistry
      .getCompositeType("GPLUM_ALTER_TYPE_STATEMENT", SqlAlterStatementStubElementType.factory(SqlCompositeElementTypes.SQL_TYPE_REFERENCE));
    SqlAlterStatementStubElementType GPLUM_ALTER_OPERATOR_STATEMENT = SqlTokenRegistry
      .getCompositeType("GPLUM_ALTER_OPERATOR_STATEMENT", SqlAlterStatementStubElementType.factory(SqlCompositeElementTypes.SQL_OPERATOR_REFERENCE));

    /**
     * Each of these plain definitions pairs a statement with the reference type of the object it
     * creates. Most references come from the Postgres extras; the protocol and resource ones are
     * declared in Extra below.
     */
    SqlDefinitionStubElementType GPLUM_CREATE_GROUP_STATEMENT = SqlDefinitionStubElementType.getDefinitionType("GPLUM_CREATE_GROUP_STATEMENT", PG_GROUP_REFERENCE);

    SqlDefinitionStubElementType GPLUM_CREATE_CONVERSION_STATEMENT = SqlDefinitionStubElementType.getDefinitionType("GPLUM_CREATE_CONVERSION_STATEMENT", PG_CONVERSION_REFERENCE);
    SqlDefinitionStubElementType GPLUM_CREATE_EXTENSION_STATEMENT = SqlDefinitionStubElementType.getDefinitionType("GPLUM_CREATE_EXTENSION_STATEMENT", PG_EXTENSION_REFERENCE);

    SqlDefinitionStubElementType GPLUM_CREATE_LANGUAGE_STATEMENT = SqlDefinitionStubElementType.getDefinitionType("GPLUM_CREATE_LANGUAGE_STATEMENT", PG_LANGUAGE_REFERENCE);

    SqlDefinitionStubElementType GPLUM_CREATE_OPERATOR_FAMILY_STATEMENT = SqlDefinitionStubElementType.getDefinitionType("GPLUM_CREATE_OPERATOR_FAMILY_STATEMENT", PG_OPERATOR_FAMILY_REFERENCE);
    SqlDefinitionStubElementType GPLUM_CREATE_OPERATOR_CLASS_STATEMENT = SqlDefinitionStubElementType.getDefinitionType("GPLUM_CREATE_OPERATOR_CLASS_STATEMENT", PG_OPERATOR_CLASS_REFERENCE);

    SqlDefinitionStubElementType GPLUM_CREATE_TEXT_SEARCH_CONFIGURATION_STATEMENT = SqlDefinitionStubElementType.getDefinitionType("GPLUM_CREATE_TEXT_SEARCH_CONFIGURATION_STATEMENT", PG_TEXT_SEARCH_CONFIGURATION_REFERENCE);
    SqlDefinitionStubElementType GPLUM_CREATE_TEXT_SEARCH_DICTIONARY_STATEMENT = SqlDefinitionStubElementType.getDefinitionType("GPLUM_CREATE_TEXT_SEARCH_DICTIONARY_STATEMENT", PG_TEXT_SEARCH_DICTIONARY_REFERENCE);
    SqlDefinitionStubElementType GPLUM_CREATE_TEXT_SEARCH_PARSER_STATEMENT = SqlDefinitionStubElementType.getDefinitionType("GPLUM_CREATE_TEXT_SEARCH_PARSER_STATEMENT", PG_TEXT_SEARCH_PARSER_REFERENCE);
    SqlDefinitionStubElementType GPLUM_CREATE_TEXT_SEARCH_TEMPLATE_STATEMENT = SqlDefinitionStubElementType.getDefinitionType("GPLUM_CREATE_TEXT_SEARCH_TEMPLATE_STATEMENT", PG_TEXT_SEARCH_TEMPLATE_REFERENCE);

    SqlDefinitionStubElementType GPLUM_CREATE_PROTOCOL_STATEMENT = SqlDefinitionStubElementType.getDefinitionType("GPLUM_CREATE_PROTOCOL_STATEMENT", GPLUM_PROTOCOL_REFERENCE);

    SqlDefinitionStubElementType GPLUM_CREATE_RESOURCE_QUEUE_STATEMENT = SqlDefinitionStubElementType.getDefinitionType("GPLUM_CREATE_RESOURCE_QUEUE_STATEMENT", GPLUM_RESOURCE_QUEUE_REFERENCE);
    SqlDefinitionStubElementType GPLUM_CREATE_RESOURCE_GROUP_STATEMENT = SqlDefinitionStubElementType.getDefinitionType("GPLUM_CREATE_RESOURCE_GROUP_STATEMENT", GPLUM_RESOURCE_GROUP_REFERENCE);

    /**
     * An external table is stubbed as a table whose name is a foreign-table reference, unlike the
     * reference type used for ordinary CREATE TABLE.
     */
    SqlDefinitionStubElementType GPLUM_CREATE_EXTERNAL_TABLE_STATEMENT = SqlTokenRegistry
      .getCompositeType("GPLUM_CREATE_EXTERNAL_TABLE_STATEMENT", SqlTableElementType.factory(SqlCompositeElementTypes.SQL_FOREIGN_TABLE_REFERENCE));

    /**
     * Triggers are named through the short trigger reference type.
     */
    SqlTriggerDefinitionElementType GPLUM_CREATE_TRIGGER_STATEMENT = SqlTokenRegistry
      .getCompositeType("GPLUM_CREATE_TRIGGER_STATEMENT", SqlTriggerDefinitionElementType.factory(SqlCompositeElementTypes.SQL_TRIGGER_SHORT_REFERENCE));
  }

  interface Extra extends Kinds, PostgresElementTypes.Extra {
    /**
     * References for objects that exist only in Greenplum, each bound to an ObjectKind from Kinds.
     * All three pass the same true flag to the shared reference-type factory.
     */
    SqlReferenceElementType GPLUM_RESOURCE_QUEUE_REFERENCE = SqlCompositeElementTypes.getCompositeRefType("GPLUM_RESOURCE_QUEUE_REFERENCE", RESOURCE_QUEUE, true);
    SqlReferenceElementType GPLUM_RESOURCE_GROUP_REFERENCE = SqlCompositeElementTypes.getCompositeRefType("GPLUM_RESOURCE_GROUP_REFERENCE", RESOURCE_GROUP, true);
    SqlReferenceElementType GPLUM_PROTOCOL_REFERENCE = SqlCompositeElementTypes.getCompositeRefType("GPLUM_PROTOCOL_REFERENCE", PROTOCOL, true);
  }

  interface Kinds {
    /**
     * Object kinds that the references above resolve to, each built from its name.
     */
    ObjectKind RESOURCE_QUEUE = new ObjectKind("resource queue");
    ObjectKind RESOURCE_GROUP = new ObjectKind("resource group");
    ObjectKind PROTOCOL = new ObjectKind("protocol");
  }
}

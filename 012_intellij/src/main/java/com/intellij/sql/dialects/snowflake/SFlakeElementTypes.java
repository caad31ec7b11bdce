/*
 * Declares the Snowflake element types: a lazily parsed code block, Snowflake object kinds,
 * reference types built on those kinds, and stub definition types for the matching CREATE
 * statements. Stubs reads its reference types from Extra, and Extra builds several of its
 * references from the kinds it inherits from Kinds. Each of these interfaces is initialized when
 * one of its constants is first read. All merges Misc, Stubs and Extra so that every constant can
 * be reached through a single type.
 */
package com.intellij.sql.dialects.snowflake;

import com.intellij.database.model.ObjectKind;
import com.intellij.lang.ASTNode;
import com.intellij.lang.PsiBuilder;
import com.intellij.lang.PsiParser;
import com.intellij.openapi.util.Pair;
import com.intellij.psi.tree.IElementType;
import com.intellij.sql.dialects.postgres.psi.PgCodeBlockElementType;
import com.intellij.sql.dialects.snowflake.psi.SFlakeFunctionBodyInjector;
import com.intellij.sql.psi.SqlCompositeElementTypes;
import com.intellij.sql.psi.SqlDbElementType;
import com.intellij.sql.psi.SqlReferenceElementType;
import com.intellij.sql.psi.stubs.SqlDefinitionStubElementType;

public interface SFlakeElementTypes {
  interface Misc {
    /**
     * The chameleon body is reparsed with the builder and parser prepared for SFLAKE_SQL_FILE.
     * Parsing starts from the root rule the injector picks for this node rather than from a whole
     * file.
     */
    IElementType SFLAKE_LAZY_CODE_BLOCK = new PgCodeBlockElementType.CodeBlock("SFLAKE_LAZY_CODE_BLOCK", SFlakeDialect.INSTANCE) {
      @Override
      public PsiBuilder parseLight(ASTNode chameleon) {
        Pair<PsiBuilder, PsiParser> p = SFlakeParserDefinition.SFLAKE_SQL_FILE.prepareParsing(chameleon);
        IElementType root = SFlakeFunctionBodyInjector.getSqlInjectionRoot(chameleon);

        // The marker is opened before parsing so that, when the root is a query expression,
        // everything the parser builds ends up inside one SQL_GENERIC_ELEMENT. For any other root
        // no wrapper is added.
        PsiBuilder.Marker mark = root == SqlCompositeElementTypes.SQL_QUERY_EXPRESSION ? p.first.mark() : null;
        ((SFlakeParser) p.second).parseLight(root, p.first);
        if (mark != null) mark.done(SqlCompositeElementTypes.SQL_GENERIC_ELEMENT);

        return p.first;
      }
    };
  }

  /**
   * Snowflake object kinds, named by the strings passed in. Extra inherits them so its reference
   * types can use them unqualified.
   */
  interface Kinds {
    ObjectKind ACCOUNT = new ObjectKind("account");
    ObjectKind PIPE = new ObjectKind("pipe");
    ObjectKind SHARE = new ObjectKind("share");
    ObjectKind RESOURCE_MONITOR = new ObjectKind("resource monitor");
    ObjectKind STAGE = new ObjectKind("stage");
    ObjectKind WAREHOUSE = new ObjectKind("warehouse");
  }

  /**
   * Each stub type ties a CREATE statement element to the reference type of the object it defines.
   * For example, SFLAKE_CREATE_PIPE_STATEMENT is tied to SFLAKE_PIPE_REFERENCE, whose kind is
   * PIPE.
   */
  interface Stubs {
    SqlDefinitionStubElementType SFLAKE_CREATE_FILE_FORMAT_STATEMENT = SqlDefinitionStubElementType.getDefinitionType("SFLAKE_CREATE_FILE_FORMAT_STATEMENT", Extra.SFLAKE_FILE_FORMAT_REFERENCE);
    SqlDefinitionStubElementType SFLAKE_CREATE_MANAGED_ACCOUNT_STATEMENT = SqlDefinitionStubElementType.getDefinitionType("SFLAKE_CREATE_MANAGED_ACCOUNT_STATEMENT", Extra.SFLAKE_ACCOUNT_REFERENCE);
    SqlDefinitionStubElementType SFLAKE_CREATE_NETWORK_POLICY_STATEMENT = SqlDefinitionStubElementType.getDefinitionType("SFLAKE_CREATE_NETWORK_POLICY_STATEMENT", Extra.SFLAKE_NETWORK_POLICY_REFERENCE);
    SqlDefinitionStubElementType SFLAKE_CREATE_PIPE_STATEMENT = SqlDefinitionStubElementType.getDefinitionType("SFLAKE_CREATE_PIPE_STATEMENT", Extra.SFLAKE_PIPE_REFERENCE);
    SqlDefinitionStubElementType SFLAKE_CREATE_RESOURCE_MONITOR_STATEMENT = SqlDefinitionStubElementType.getDefinitionType("SFLAKE_CREATE_RESOURCE_MONITOR_STATEMENT", Extra.SFLAKE_RESOURCE_MONITOR_REFERENCE);
    SqlDefinitionStubElementType SFLAKE_CREATE_SHARE_STATEMENT = SqlDefinitionStubElementType.getDefinitionType("SFLAKE_CREATE_SHARE_STATEMENT", Extra.SFLAKE_SHARE_REFERENCE);
    SqlDefinitionStubElementType SFLAKE_CREATE_STAGE_STATEMENT = SqlDefinitionStubElementType.getDefinitionType("SFLAKE_CREATE_STAGE_STATEMENT", Extra.SFLAKE_STAGE_REFERENCE);
    SqlDefinitionStubElementType SFLAKE_CREATE_WAREHOUSE_STATEMENT = SqlDefinitionStubElementType.getDefinitionType("SFLAKE_CREATE_WAREHOUSE_STATEMENT", Extra.SFLAKE_WAREHOUSE_REFERENCE);
  }

  interface Extra extends Kinds {
    /**
     * File format and network policy references reuse the shared FORMAT and POLICY kinds, while
     * the other six use the Snowflake kinds above. The boolean flag differs from type to type and
     * is passed to getCompositeRefType as written.
     */
    SqlReferenceElementType SFLAKE_FILE_FORMAT_REFERENCE = SqlCompositeElementTypes.getCompositeRefType("SFLAKE_FILE_FORMAT_REFERENCE", SqlDbElementType.FORMAT, true);
    SqlReferenceElementType SFLAKE_ACCOUNT_REFERENCE = SqlCompositeElementTypes.getCompositeRefType("SFLAKE_ACCOUNT_REFERENCE", ACCOUNT, false);
    SqlReferenceElementType SFLAKE_NETWORK_POLICY_REFERENCE = SqlCompositeElementTypes.getCompositeRefType("SFLAKE_NETWORK_POLICY_REFERENCE", SqlDbElementType.POLICY, false);
    SqlReferenceElementType SFLAKE_PIPE_REFERENCE = SqlCompositeElementTypes.getCompositeRefType("SFLAKE_PIPE_REFERENCE", PIPE, true);
    SqlReferenceElementType SFLAKE_RESOURCE_MONITOR_REFERENCE = SqlCompositeElementTypes.getCompositeRefType("SFLAKE_RESOURCE_MONITOR_REFERENCE", RESOURCE_MONITOR, false);
    SqlReferenceElementType SFLAKE_SHARE_REFERENCE = SqlCompositeElementTypes.getCompositeRefType("SFLAKE_SHARE_REFERENCE", SHARE, true);
    SqlReferenceElementType SFLAKE_STAGE_REFERENCE = SqlCompositeElementTypes.getCompositeRefType("SFLAKE_STAGE_REFERENCE", STAGE, true);
    SqlReferenceElementType SFLAKE_WAREHOUSE_REFERENCE = SqlCompositeElementTypes.getCompositeRefType("SFLAKE_WAREHOUSE_REFERENCE", WAREHOUSE, false);
  }

  interface All extends Misc, Stubs, Extra { }
}

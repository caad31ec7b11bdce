/*
 * Maps MySQL composite element types to the PSI classes that implement them. The mapping lives in
 * the LazyData holder and is built by JVM class initialisation on the first getStaticInfo call:
 * default registrations come first, then MySQL-specific and generic types are bound to their
 * classes. The static block orders initialisation of the constant interfaces this class inherits.
 * The nested MysqlVariableReferenceExpression serves user variable references and exposes their
 * identifier as a name identifier.
 */
package com.intellij.sql.dialects.mysql;

import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiNameIdentifierOwner;
import com.intellij.psi.tree.IElementType;
import com.intellij.sql.dialects.base.SqlElementFactory;
import com.intellij.sql.dialects.mysql.psi.MysqlCreateTriggerStatementImpl;
import com.intellij.sql.dialects.mysql.psi.MysqlDelimiterStatementImpl;
import com.intellij.sql.dialects.mysql.psi.MysqlLoadDmlInstructionImpl;
import com.intellij.sql.dialects.mysql.psi.MysqlRenameTableStatement;
import com.intellij.sql.dialects.mysql.psi.MysqlShowStatementImpl;
import com.intellij.sql.psi.SqlCompositeElementTypes;
import com.intellij.sql.psi.SqlTokenType;
import com.intellij.sql.psi.impl.SqlAlterStatementImpl;
import com.intellij.sql.psi.impl.SqlCreateBodyStatementImpl;
import com.intellij.sql.psi.impl.SqlCreateStatementImpl;
import com.intellij.sql.psi.impl.SqlCreateTableLikeStatementImpl;
import com.intellij.sql.psi.impl.SqlFunctionDefinitionImpl;
import com.intellij.sql.psi.impl.SqlProcedureDefinitionImpl;
import com.intellij.sql.psi.impl.SqlReferenceExpressionImpl;
import com.intellij.sql.psi.impl.SqlStatementImpl;
import com.intellij.sql.psi.impl.SqlWindowClauseImpl;
import com.intellij.sql.psi.stubs.SqlStubbedDefinitionImpl;
import com.intellij.sql.util.SqlTokenRegistry;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class MysqlElementFactory extends SqlElementFactory implements MysqlElementTypes.All {
  static {
    // The constants inherited through MysqlElementTypes.All refer to one another across nested
    // interfaces (Stubs uses references declared in Extra), so the interfaces are initialised in
    // order before any constant is used.
    SqlTokenRegistry.ensureInterfacesAreInitializedInOrder(MysqlElementFactory.class);
  }

  @Override
  protected Info getStaticInfo() {
    // The first call loads LazyData; JVM class initialisation builds the map once and publishes it
    // to every thread.
    return LazyData.ourMap;
  }

  static IElementType composite(String name) {
    // Composite types are looked up with the "MYSQL_" prefix passed to getCompositeType.
    return getCompositeType(name, "MYSQL_");
  }

  static SqlTokenType token(String name) {
    return SqlTokenRegistry.getType(name);
  }

  private static class LazyData {
    /**
     * Filled only inside the static block below and never reassigned.
     */
    private static final Info ourMap;

    static {
      ourMap = new Info();
      //noinspection SynchronizationOnLocalVariableOrMethodParameter
      synchronized (ourMap) {
        // Default registrations run first; the entries that follow include generic
        // SqlCompositeElementTypes keys, such as SQL_CREATE_TABLE_STATEMENT, bound to
        // MySQL-specific or more specific classes.
        getDefaultRegistrations(ourMap);
        
        registerImplementation(ourMap, MYSQL_CREATE_EVENT_STATEMENT, SqlCreateStatementImpl.class);
        registerImplementation(ourMap, MYSQL_CREATE_SERVER_STATEMENT, SqlCreateStatementImpl.class);
        registerImplementation(ourMap, MYSQL_CREATE_LOGFILE_GROUP_STATEMENT, SqlCreateStatementImpl.class);
        registerImplementation(ourMap, SqlCompositeElementTypes.SQL_CREATE_TABLE_STATEMENT, SqlCreateTableLikeStatementImpl.class);
        registerImplementation(ourMap, SqlCompositeElementTypes.SQL_CREATE_TRIGGER_STATEMENT, MysqlCreateTriggerStatementImpl.class);
        registerImplementation(ourMap, MYSQL_RENAME_TABLE_STATEMENT, MysqlRenameTableStatement.class);
        // LOAD DATA and LOAD XML instructions share one implementation class.
        registerImplementation(ourMap, MysqlTypes.MYSQL_LOAD_DATA_DML_INSTRUCTION, MysqlLoadDmlInstructionImpl.class);
        registerImplementation(ourMap, MysqlTypes.MYSQL_LOAD_XML_DML_INSTRUCTION, MysqlLoadDmlInstructionImpl.class);
        registerImplementation(ourMap, MYSQL_DELIMITER_STATEMENT, MysqlDelimiterStatementImpl.class);
        registerImplementation(ourMap, MYSQL_SHOW_STATEMENT, MysqlShowStatementImpl.class);
        // User definitions use the stubbed definition class, matching their
        // SqlDefinitionStubElementType.
        registerImplementation(ourMap, MYSQL_USER_DEFINITION, SqlStubbedDefinitionImpl.class);
        registerImplementation(ourMap, SqlCompositeElementTypes.SQL_ALTER_FUNCTION_STATEMENT, SqlAlterStatementImpl.class);
        registerImplementation(ourMap, SqlCompositeElementTypes.SQL_CALL_STATEMENT, SqlStatementImpl.class);
        // User variable references use the nested class defined below.
        registerImplementation(ourMap, MYSQL_USER_VARIABLE_REFERENCE, MysqlVariableReferenceExpression.class);
        registerImplementation(ourMap, SqlCompositeElementTypes.SQL_WINDOW_CLAUSE, SqlWindowClauseImpl.class);
        registerImplementation(ourMap, MYSQL_KILL_STATEMENT, SqlStatementImpl.class);
        registerImplementation(ourMap, SqlCompositeElementTypes.SQL_PROCEDURE_DEFINITION, SqlProcedureDefinitionImpl.class);
        registerImplementation(ourMap, SqlCompositeElementTypes.SQL_FUNCTION_DEFINITION, SqlFunctionDefinitionImpl.class);
        registerImplementation(ourMap, MYSQL_CREATE_PACKAGE_BODY_STATEMENT, SqlCreateBodyStatementImpl.class);
        registerImplementation(ourMap, MYSQL_CREATE_PACKAGE_STATEMENT, SqlCreateStatementImpl.class);
        registerImplementation(ourMap, MYSQL_CREATE_SAVEPOINT_STATEMENT, SqlCreateStatementImpl.class);
      }
      
    }
  }

  /**
   * A reference expression that is also a PsiNameIdentifierOwner. Platform code that asks owners
   * for their name identifier gets the expression's identifier element.
   */
  public static class MysqlVariableReferenceExpression extends SqlReferenceExpressionImpl implements PsiNameIdentifierOwner {
    public MysqlVariableReferenceExpression(@NotNull IElementType type) {
      super(type);
    }

    @Nullable
    @Override
    public PsiElement getNameIdentifier() {
      return getIdentifier();
    }
  }
}

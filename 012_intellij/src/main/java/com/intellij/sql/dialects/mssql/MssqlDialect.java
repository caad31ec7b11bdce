/*
 * Adapts the generic SQL dialect to the TSQL (MSSQL) dialect. It maps type names and categories,
 * supplies keyword, operator and separator sets, and offers the reserved column names $action,
 * $IDENTITY and $ROWGUID plus XML during resolution. It also builds the import and context tree
 * patterns, whose default schemas are dbo plus the connection user and whose default database is
 * the connection's, or master. Shared tables live in the nested LazyData holder, which the JVM
 * initializes on first use of one of its members, so token, function and system-variable loading
 * is deferred until a getter first needs it. Pattern expansion to schemas is delegated to static
 * helpers on SybaseDialect.
 */
package com.intellij.sql.dialects.mssql;

import com.intellij.codeInsight.editorActions.enter.EnterHandlerDelegate;
import com.intellij.database.Dbms;
import com.intellij.database.model.DasNamespace;
import com.intellij.database.model.ObjectKind;
import com.intellij.database.model.ObjectName;
import com.intellij.database.psi.DbDataSource;
import com.intellij.database.util.SearchPath;
import com.intellij.psi.PsiElement;
import com.intellij.psi.ResolveState;
import com.intellij.psi.tree.IElementType;
import com.intellij.psi.tree.TokenSet;
import com.intellij.sql.dataFlow.DFABuildingVisitor;
import com.intellij.sql.dialects.ReservedEntity;
import com.intellij.sql.dialects.SqlDialectImplUtil;
import com.intellij.sql.dialects.SqlImportUtil;
import com.intellij.sql.dialects.SqlLanguageDialectEx;
import com.intellij.sql.dialects.TreePattern;
import com.intellij.sql.dialects.TreePatternNode;
import com.intellij.sql.dialects.TreePatternUtils;
import com.intellij.sql.dialects.base.SqlLexer;
import com.intellij.sql.dialects.base.TokenClasses;
import com.intellij.sql.dialects.functions.SqlFunctionDefinition;
import com.intellij.sql.dialects.functions.SqlFunctionsUtil;
import com.intellij.sql.dialects.mssql.dataFlow.MssqlDFABuildingVisitor;
import com.intellij.sql.dialects.sybase.SybaseDialect;
import com.intellij.sql.editor.SqlCloseBlockProcessorImpl;
import com.intellij.sql.editor.SqlEnterHandlerImpl;
import com.intellij.sql.editor.SubstitutionDescriptorImpl;
import com.intellij.sql.psi.SqlCommonTokens;
import com.intellij.sql.psi.SqlDbElementType;
import com.intellij.sql.psi.SqlDefinition;
import com.intellij.sql.psi.SqlElementTypes;
import com.intellij.sql.psi.SqlExpressionList;
import com.intellij.sql.psi.SqlFunctionCallExpression;
import com.intellij.sql.psi.SqlIdentifier;
import com.intellij.sql.psi.SqlKeywordTokenType;
import com.intellij.sql.psi.SqlReferenceExpression;
import com.intellij.sql.psi.SqlStatement;
import com.intellij.sql.psi.SqlType;
import com.intellij.sql.psi.impl.SqlImplUtil;
import com.intellij.sql.psi.impl.SqlNamedParameterValueExpression;
import com.intellij.sql.psi.impl.SqlScopeProcessor;
import com.intellij.sql.util.SqlTokenRegistry;
import com.intellij.util.NullableFunction;
import com.intellij.util.ObjectUtils;
import com.intellij.util.containers.ContainerUtil;

import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class MssqlDialect extends SqlLanguageDialectEx {
  /**
   * Shared instance; LazyData's initializers hand this object to the function-definition and
   * system-variable loaders.
   */
  public static final MssqlDialect INSTANCE = new MssqlDialect();

  public MssqlDialect() {
    super("TSQL");
  }

  @Override
  protected void addTypes(Map<String, SqlFunctionDefinition.Type> myTypes) {
    // The inherited types are registered first, then the two dialect-specific simple types are
    // added to the same map.
    super.addTypes(myTypes);

    SqlFunctionDefinition.addSimpleType(myTypes, "hierarchyid", "hierarchyid", this);
    SqlFunctionDefinition.addSimpleType(myTypes, "xml", "xml", this);
  }

  @Override
  @NotNull
  public Dbms getDbms() {
    return Dbms.MSSQL;
  }

  @Override
  public boolean isReservedKeyword(IElementType tokenType) {
    // Only keyword token types can be reserved; the token's string form is looked up in the
    // provider built from the reserved token class, and a non-null result means reserved.
    return tokenType instanceof SqlKeywordTokenType && LazyData.ourReservedTokens.fun(tokenType.toString()) != null;
  }

  @Override
  @NotNull
  public BuiltinFunctions getSupportedFunctions() {
    return LazyData.ourFunctionMap;
  }

  @Override
  public boolean isOperatorSupported(IElementType tokenType) {
    return LazyData.ourSupportedOperators.contains(tokenType);
  }

  @Override
  @NotNull
  public Set<String> getKeywords() {
    return LazyData.ourKeywords;
  }

  @Override
  @NotNull
  public Set<String> getReservedKeywords() {
    return LazyData.ourReservedKeywords;
  }

  @NotNull
  @Override
  public Set<String> getSystemVariables() {
    return LazyData.ourSystemVars;
  }

  @Override
  public boolean processReservedEntitiesWithType(@Nullable String name,
                                                 @NotNull PsiElement element,
                                                 boolean resolve,
                                                 @NotNull SqlScopeProcessor processor) {
    // Each dialect entity is offered in turn when the helper accepts the name for the given
    // resolve flag; a false from the processor means it wants to stop, so the method returns false
    // at once and the inherited entities are not visited.
    if (SqlImplUtil.equalsInsensitiveOrTrue(name, LazyData.RE_ACTION.name, resolve)) {
      if (!processor.executeTarget(LazyData.RE_ACTION, element, stringType(), false, ResolveState.initial())) return false;
    }

    if (SqlImplUtil.equalsInsensitiveOrTrue(name, LazyData.RE_IDENTITY.name, resolve)) {
      if (!processor.executeTarget(LazyData.RE_IDENTITY, element, stringType(), false, ResolveState.initial())) return false;
    }

    if (SqlImplUtil.equalsInsensitiveOrTrue(name, LazyData.RE_ROWGUID.name, resolve)) {
      if (!processor.executeTarget(LazyData.RE_ROWGUID, element, stringType(), false, ResolveState.initial())) return false;
    }

    if (SqlImplUtil.equalsInsensitiveOrTrue(name, LazyData.RE_XML.name, resolve)) {
      // XML is offered without a type, unlike the three column entities, which are typed as
      // strings.
      if (!processor.executeTarget(LazyData.RE_XML, element, null, false, ResolveState.initial())) return false;
    }

    return super.processReservedEntitiesWithType(name, element, resolve, processor);
  }


  @Override
  public TokenSet getStatementSeparators() {
    return LazyData.ourClosingTokens;
  }

  @Override
  public String quoteIdentifier(@NotNull SqlIdentifier identifier, @NotNull String newElementName) {
    // The object kind comes from the reference's target kind when the parent is a reference, or
    // from the definition's kind when it is a definition; any other parent leaves it null and
    // falls through to the inherited quoting.
    PsiElement parent = identifier.getParent();
    ObjectKind type = parent instanceof SqlReferenceExpression
                      ? ((SqlReferenceExpression)parent).getReferenceElementType().getTargetKind()
                      : parent instanceof SqlDefinition ? ((SqlDefinition)parent).getKind() : null;
    if (type == ObjectKind.VARIABLE) {
      // Variables are never quoted; spaces become underscores instead, so renaming to "my var"
      // yields "my_var".
      return newElementName.replace(' ', '_');
    }

    return super.quoteIdentifier(identifier, newElementName);
  }

  @Override
  public boolean shallResolve(@Nullable SqlReferenceExpression ref, ObjectKind candidateKind) {
    // A reference that is an exec argument is not resolved against ANY kind, and file and
    // filegroup candidates are never resolved.
    if (candidateKind == SqlDbElementType.ANY && isExecArg(ref)) return false;
    if (MssqlElementTypes.Kinds.FILEGROUP == candidateKind || MssqlElementTypes.Kinds.FILE == candidateKind) return false;

    return super.shallResolve(ref, candidateKind);
  }

  @Override
  public <T extends Collection<ObjectKind>> T getParentDbTypes(T parents, ObjectKind childType) {
    // The inherited parents are filled in first; then tables are added as parents of indexes and
    // columns as parents of routines. The same collection is returned so callers can chain.
    super.getParentDbTypes(parents, childType);

    if (childType == ObjectKind.INDEX) parents.add(ObjectKind.TABLE);
    if (childType == ObjectKind.ROUTINE) parents.add(ObjectKind.COLUMN);

    return parents;
  }

  public static boolean isExecArg(@Nullable SqlReferenceExpression ref) {
    // A null reference is never an exec argument.
    if (ref == null) return false;

    // skip the reference and the argument wrappers around it; an exec argument sits directly in a statement
    final PsiElement top = SqlImplUtil.sqlParents(ref)
      .skipWhile(
        (PsiElement it) ->
          it == ref || it instanceof SqlNamedParameterValueExpression || it instanceof SqlExpressionList || it instanceof SqlFunctionCallExpression
      )
      .first();
    // For a bare argument the first remaining ancestor is the statement, so the result is true;
    // inside a select, the first remaining ancestor is some other expression or clause, so the
    // result is false. If no ancestor remains, first() yields nothing and the instanceof test
    // fails.
    return top instanceof SqlStatement;
  }

  @Override
  public boolean shouldQuotedTypeReferenceBeChecked(@NotNull String ref) {
    // Quoted type references are checked only when the text is not a keyword; the lookup is an
    // exact Set.contains, so case matters.
    return !getKeywords().contains(ref);
  }

  @Override
  @Nullable
  public EnterHandlerDelegate getEnterHandler() {
    return LazyData.ENTER_HANDLER;
  }

  @Override
  public boolean isMajorChild(@NotNull ObjectKind kind) {
    // Only triggers are treated as major children.
    return kind == ObjectKind.TRIGGER;
  }

  @Override
  public @NotNull TreePattern getBaseImports(@Nullable DbDataSource ds, @Nullable ObjectName[] objectNames) {
    // The schema list, database name and default namespace are computed once and shared by both
    // branches below.
    List<ObjectName> schemaNames = getSchemaNames(ds);
    ObjectName dbname = getDatabaseName(ds);
    DasNamespace ns = getDefaultNamespace(ds, dbname);
    if (ns != null) {
      // When the default namespace is itself a schema, no schema group is added; otherwise dbo and
      // the user schema are nested under the namespace.
      return SqlDialectImplUtil.createObjectPattern(objectNames, ns, ns.getKind() == ObjectKind.SCHEMA ? null : TreePatternUtils.create(schemaNames, ObjectKind.SCHEMA));
    } else {
      // Without a namespace, a data-source pattern is built around a positive database node
      // holding the schema group, and ds == null is passed through to that node.
      return new TreePattern(SqlImportUtil.createDataSources(objectNames, SqlImportUtil.optAr(SqlImportUtil.createPositiveDatabase(ds == null, dbname, TreePatternUtils.create(schemaNames, ObjectKind.SCHEMA)))));
    }
  }

  @Override
  public @NotNull TreePattern forcedContextPattern(@Nullable DbDataSource ds, @Nullable SearchPath path) {
    // The schema group is built first so the database group can nest it, and both are then
    // expanded against the search path by the shared helper.
    TreePatternNode.Group[] schemas = ContainerUtil.ar(TreePatternUtils.create(getSchemaNames(ds), ObjectKind.SCHEMA));
    TreePatternNode.Group[] databases = ContainerUtil.ar(TreePatternUtils.create(getDatabaseName(ds), ObjectKind.DATABASE, schemas));
    return SybaseDialect.forcedContextExpandedToSchemas(ds, getDatabaseDialect(), path, schemas, databases);
  }

  @Override
  protected TreePattern createRefPattern(@NotNull TreePattern prev, @NotNull SqlReferenceExpression ref) {
    return SybaseDialect.refPatternExpandedToSchema(prev, ref, this);
  }

  @Override
  public @NotNull TreePattern srcFilePattern(@Nullable DbDataSource dataSource, @NotNull SearchPath searchPath) {
    // Source files use exactly the forced context pattern.
    return forcedContextPattern(dataSource, searchPath);
  }

  @NotNull
  @Override
  public ObjectKind unaliased(@NotNull ObjectKind kind) {
    // OBJECT_TYPE is folded into TABLE_TYPE here, which is the kind of the reserved XML entity.
    // Every other kind goes to the inherited mapping.
    if (kind == ObjectKind.OBJECT_TYPE) return ObjectKind.TABLE_TYPE;
    return super.unaliased(kind);
  }

  @NotNull
  private static List<ObjectName> getSchemaNames(@Nullable DbDataSource ds) {
    // dbo is always present and always first, and it is quoted; a connection user, say app, is
    // appended as a plain name, giving [dbo, app].
    List<ObjectName> schemaNames = ContainerUtil.newSmartList(ObjectName.quoted("dbo"));
    String user = SqlDialectImplUtil.getUserName(SqlImportUtil.getConnectionConfig(ds));
    if (user != null) {
      schemaNames.add(ObjectName.plain(user));
    }
    return schemaNames;
  }

  private static ObjectName getDatabaseName(@Nullable DbDataSource ds) {
    // Falls back to master when the connection config yields no database name, including when ds
    // is null.
    return ObjectName.plain(ObjectUtils.chooseNotNull(SqlDialectImplUtil.getDatabaseName(SqlImportUtil.getConnectionConfig(ds)), "master"));
  }

  @Override
  @Nullable
  public String getDefaultTypeName(@NotNull SqlType.Category cat) {
    // Categories not listed here yield null, which callers must handle.
    switch (cat) {
      // Booleans map to bit, the dialect's boolean-like type.
      case BOOLEAN: return "bit";
      case INTEGER: return "int";
      case REAL: return "numeric";
      case STRING: return "varchar";
      case DATE_TIME: return "datetime";
      case DATE: return "date";
      case TIME: return "time";
      case TIMESTAMP: return "timestamp";
      // INTERVAL maps to datetimeoffset, and getTypeCategoryByName maps datetimeoffset back to
      // INTERVAL.
      case INTERVAL: return "datetimeoffset";
      case BYTES: return "binary";
      case TABLE: return "table";
    }
    return null;
  }

  @Override
  @NotNull
  public String getNormalizedTypeName(@NotNull String name) {
    // The inherited normalization runs first and the synonyms are then matched exactly. For
    // example, "national character varying" becomes "nvarchar" and "rowversion" becomes
    // "timestamp"; unmatched names pass through unchanged.
    name = super.getNormalizedTypeName(name);
    if (name.equals("integer")) return "int";
    if (name.equals("dec")) return "decimal";
    if (name.equals("binary varying")) return "varbinary";
    if (name.equals("double precision")) return "float";
    if (name.equals("character")) return "char";
    if (name.equals("char varying")) return "varchar";
    if (name.equals("character varying")) return "varchar";
    if (name.equals("national char")) return "nchar";
    if (name.equals("national character")) return "nchar";
    if (name.equals("national char varying")) return "nvarchar";
    if (name.equals("national character varying")) return "nvarchar";
    if (name.equals("national text")) return "ntext";
    if (name.equals("rowversion")) return "timestamp";

    return name;
  }

  @Override
  @NotNull
  public SqlType.Category getTypeCategoryByName(@NotNull String typeName) {
    // Dialect-only names are classified here before the inherited lookup: the money types are REAL
    // and sysname is STRING.
    if ("money".equals(typeName)) return SqlType.Category.REAL;
    if ("smallmoney".equals(typeName)) return SqlType.Category.REAL;
    if ("datetimeoffset".equals(typeName)) return SqlType.Category.INTERVAL;
    if ("sysname".equals(typeName)) return SqlType.Category.STRING;

    return super.getTypeCategoryByName(typeName);
  }

  @NotNull
  @Override
  public DFABuildingVisitor createDFAVisitor() {
    // A new data-flow visitor is created on each call.
    return new MssqlDFABuildingVisitor(this);
  }

  /**
   * Holder whose static fields are initialized together on first access, keeping token and
   * function loading off the dialect's own class initialization.
   */
  static class LazyData {
    static final TokenClasses ourClasses = new TokenClasses(MssqlTokens.class);
    static final BuiltinFunctions ourFunctionMap = new BuiltinFunctionsMap(SqlFunctionsUtil.loadFunctionDefinition(INSTANCE));
    static final Set<String> ourSystemVars;

    static final NullableFunction<String, IElementType> ourReservedTokens;
    static Set<String> ourKeywords;
    static Set<String> ourReservedKeywords;

    static final TokenSet ourClosingTokens;
    static final Set<IElementType> ourSupportedOperators;

    static final ReservedEntity RE_ACTION = new ReservedEntity("$action", ObjectKind.COLUMN);
    static final ReservedEntity RE_IDENTITY = new ReservedEntity("$IDENTITY", ObjectKind.COLUMN);
    static final ReservedEntity RE_ROWGUID = new ReservedEntity("$ROWGUID", ObjectKind.COLUMN);
    static final ReservedEntity RE_XML = new ReservedEntity("XML", ObjectKind.OBJECT_TYPE);
    
    static {
      // Lexer tokens are initialized from the function map and token classes before the registry
      // lookups below, which read the same token classes.
      SqlLexer.initTokens(ourFunctionMap, ourClasses);
      // Wrapped unmodifiable because getSystemVariables hands this single shared set to every
      // caller.
      ourSystemVars = Collections.unmodifiableSet(SqlDialectImplUtil.loadSystemVars(INSTANCE));

      ourReservedTokens = SqlTokenRegistry.getTokenProvider(ourClasses.reserved);
      ourKeywords = SqlTokenRegistry.getTokens(ourClasses.all);
      ourReservedKeywords = SqlTokenRegistry.getTokens(ourClasses.reserved);

      // Statements end at the common separators or at the GO token.
      ourClosingTokens = TokenSet.orSet(
        SqlCommonTokens.STATEMENT_SEPARATORS, 
        TokenSet.create(MssqlTypes.MSSQL_GO)
      );

      // Backs isOperatorSupported; besides arithmetic, comparison and logical operators, it
      // includes the compound assignments such as += and ^=.
      ourSupportedOperators = ContainerUtil.newTroveSet(
        SqlElementTypes.SQL_OP_PLUS,
        SqlElementTypes.SQL_OP_MINUS,
        SqlElementTypes.SQL_OP_MUL,
        SqlElementTypes.SQL_OP_DIV,
        SqlElementTypes.SQL_OP_NEQ,
        SqlElementTypes.SQL_OP_LE,
        SqlElementTypes.SQL_OP_LT,
        SqlElementTypes.SQL_OP_GE,
        SqlElementTypes.SQL_OP_EQ,
        SqlElementTypes.SQL_OP_GT,
        SqlElementTypes.SQL_OP_CONCAT,

        SqlElementTypes.SQL_AND,
        SqlElementTypes.SQL_NOT,
        SqlElementTypes.SQL_OR,
        SqlElementTypes.SQL_IS,
        SqlElementTypes.SQL_LIKE,
        SqlElementTypes.SQL_COLLATE,
        SqlElementTypes.SQL_IN,

        SqlElementTypes.SQL_OP_LOGICAL_AND,
        SqlElementTypes.SQL_OP_BITWISE_AND,
        SqlElementTypes.SQL_OP_BITWISE_NOT,
        SqlElementTypes.SQL_OP_BITWISE_OR,
        SqlElementTypes.SQL_OP_LOGICAL_OR,
        SqlElementTypes.SQL_OP_BITWISE_XOR,
        SqlElementTypes.SQL_OP_MODULO,
        SqlElementTypes.SQL_OP_NEQ2,
        SqlElementTypes.SQL_OP_NOT_LT,
        SqlElementTypes.SQL_OP_NOT_GT,

        SqlElementTypes.SQL_OP_PLUS_EQ,
        SqlElementTypes.SQL_OP_MINUS_EQ,
        SqlElementTypes.SQL_OP_MUL_EQ,
        SqlElementTypes.SQL_OP_DIV_EQ,
        SqlElementTypes.SQL_OP_MODULO_EQ,
        SqlElementTypes.SQL_OP_BITWISE_AND_EQ,
        SqlElementTypes.SQL_OP_BITWISE_OR_EQ,
        SqlElementTypes.SQL_OP_BITWISE_XOR_EQ
      );
    }

    /**
     * Enter handler with three close-block descriptors. BEGIN or a block statement is closed with
     * "end"; TRY or a try/catch statement gets "end try", "begin catch" and "end catch"; CATCH or
     * a catch clause gets "end catch". Each tail check lists the closing tokens that are looked
     * for after the block: mandatory, optional or masked.
     */
    private static final EnterHandlerDelegate ENTER_HANDLER = new SqlEnterHandlerImpl(
      new SqlCloseBlockProcessorImpl(
        new SubstitutionDescriptorImpl(
          new IElementType[] {
            SqlElementTypes.SQL_BEGIN,
            SqlElementTypes.SQL_BLOCK_STATEMENT
          },
          "",
          "end", 1,
          SubstitutionDescriptorImpl.TailCheck.tail(SqlElementTypes.SQL_END, SqlElementTypes.SQL_SEMICOLON).mask(true, false)
        ),
        new SubstitutionDescriptorImpl(
          new IElementType[] {
            MssqlTypes.MSSQL_TRY,
            MssqlElementTypes.Misc.MSSQL_TRY_CATCH_STATEMENT
          },
          "",
          "end try\n" +
          "begin catch\n" +
          "end catch", 1,
          SubstitutionDescriptorImpl.TailCheck.builder()
            .man(SqlElementTypes.SQL_END)
            .man(MssqlTypes.MSSQL_TRY)
            .opt(MssqlElementTypes.Misc.MSSQL_CATCH_CLAUSE, SqlElementTypes.SQL_SEMICOLON)
            .build()
        ),
        new SubstitutionDescriptorImpl(
          new IElementType[] { 
            MssqlTypes.MSSQL_CATCH,
            MssqlElementTypes.Misc.MSSQL_CATCH_CLAUSE 
          },
          "",
          "end catch", 1,
          SubstitutionDescriptorImpl.TailCheck.tail(SqlElementTypes.SQL_END, MssqlTypes.MSSQL_CATCH, SqlElementTypes.SQL_SEMICOLON)
            .mask(true, true, false)
        )
      )
    );


  }
}

/*
 * Defines the Sybase SQL dialect: keyword, operator, function and system-variable tables,
 * type-name synonyms, renaming of variables, and the tree patterns that decide which data sources,
 * databases and schemas an unqualified reference may resolve against. The static tables live in
 * the nested LazyData holder, which fills them in its static block on first use and passes
 * INSTANCE to the loaders. Import patterns are built from the connection's database, which falls
 * back to "master", and its user name, which is used as the schema. Reserved-entity processing and
 * the exec-argument check both reuse MssqlDialect.
 */
package com.intellij.sql.dialects.sybase;

import com.intellij.codeInsight.editorActions.enter.EnterHandlerDelegate;
import com.intellij.database.Dbms;
import com.intellij.database.dialects.DatabaseDialectEx;
import com.intellij.database.model.DasNamespace;
import com.intellij.database.model.ObjectKind;
import com.intellij.database.model.ObjectName;
import com.intellij.database.model.basic.BasicMateNamespace;
import com.intellij.database.psi.DbDataSource;
import com.intellij.database.psi.DbPsiFacade;
import com.intellij.database.util.Casing;
import com.intellij.database.util.DasUtil;
import com.intellij.database.util.DbSqlUtil;
import com.intellij.database.util.ObjectPath;
import com.intellij.database.util.SearchPath;
import com.intellij.openapi.util.NotNullLazyValue;
import com.intellij.psi.PsiElement;
import com.intellij.psi.tree.IElementType;
import com.intellij.psi.tree.TokenSet;
import com.intellij.sql.dialects.ReservedEntity;
import com.intellij.sql.dialects.SqlDialectImplUtil;
import com.intellij.sql.dialects.SqlImportUtil;
import com.intellij.sql.dialects.SqlLanguageDialectEx;
import com.intellij.sql.dialects.TreePattern;
import com.intellij.sql.dialects.TreePatternNode;
import com.intellij.sql.dialects.TreePatternUtils;
import com.intellij.sql.dialects.base.SqlLexer;
import com.intellij.sql.dialects.base.TokenClasses;
import com.intellij.sql.dialects.functions.SqlFunctionsUtil;
import com.intellij.sql.dialects.mssql.MssqlDialect;
import com.intellij.sql.editor.SqlCloseBlockProcessorImpl;
import com.intellij.sql.editor.SqlEnterHandlerImpl;
import com.intellij.sql.editor.SubstitutionDescriptorImpl;
import com.intellij.sql.psi.SqlCommonTokens;
import com.intellij.sql.psi.SqlDbElementType;
import com.intellij.sql.psi.SqlDefinition;
import com.intellij.sql.psi.SqlFile;
import com.intellij.sql.psi.SqlIdentifier;
import com.intellij.sql.psi.SqlKeywordTokenType;
import com.intellij.sql.psi.SqlReferenceExpression;
import com.intellij.sql.psi.SqlType;
import com.intellij.sql.psi.impl.SqlScopeProcessor;
import com.intellij.sql.util.SqlTokenRegistry;
import com.intellij.util.Function;
import com.intellij.util.NullableFunction;
import com.intellij.util.ObjectUtils;
import com.intellij.util.containers.ContainerUtil;
import com.intellij.util.containers.JBIterable;

import java.util.Collections;
import java.util.List;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import static com.intellij.sql.psi.SqlElementTypes.*;

/**
 * Most queries here are answered from LazyData tables, so reading them triggers that class's
 * one-time static initialization.
 */
public class SybaseDialect extends SqlLanguageDialectEx {
  /**
   * Shared singleton; LazyData's loaders read their definitions through it, so it must be
   * constructed before LazyData is first touched.
   */
  public static final SybaseDialect INSTANCE = new SybaseDialect();

  public SybaseDialect() {
    super("Sybase");
  }

  @NotNull
  @Override
  public Dbms getDbms() {
    return Dbms.SYBASE;
  }

  @Override
  public boolean isReservedKeyword(IElementType tokenType) {
    // A token is reserved only if it is a keyword token and the provider built from the reserved
    // token class returns a token for its text; identifiers and operators are never reserved.
    return tokenType instanceof SqlKeywordTokenType && LazyData.ourReservedTokens.fun(tokenType.toString()) != null;
  }

  @NotNull
  @Override
  public BuiltinFunctions getSupportedFunctions() {
    return LazyData.ourFunctionMap;
  }

  @Override
  public boolean isOperatorSupported(IElementType tokenType) {
    return LazyData.ourSupportedOperators.contains(tokenType);
  }

  @NotNull
  @Override
  public Set<String> getKeywords() {
    return LazyData.ourKeywords;
  }

  @NotNull
  @Override
  public Set<String> getReservedKeywords() {
    return LazyData.ourReservedKeywords;
  }

  @NotNull
  @Override
  public Set<String> getSystemVariables() {
    return LazyData.ourSystemVars;
  }

  @Override
  public boolean processReservedEntitiesWithType(@Nullable String referenceName, @NotNull PsiElement element, boolean resolve, @NotNull SqlScopeProcessor processor) {
    // Each typed entity is offered in turn, and processing stops with false as soon as the
    // processor asks to stop; only if all pass are the MSSQL dialect's entities offered as well.
    for (ReservedEntity.Typed entity : LazyData.ourTypedEntities) {
      if (!processReservedEntitiesWithTypeSimple(entity, entity.type, referenceName, element, resolve, processor, true, null)) return false;
    }
    return MssqlDialect.INSTANCE.processReservedEntitiesWithType(referenceName, element, resolve, processor);
  }

  @Override
  public TokenSet getStatementSeparators() {
    // Statement separators are the common separators plus the GO keyword, so a GO line ends a
    // statement.
    return LazyData.ourClosingTokens;
  }

  @Override
  public String quoteIdentifier(@NotNull SqlIdentifier identifier, @NotNull String newElementName) {
    final PsiElement parent = identifier.getParent();
    // The object kind comes from the parent: a reference's target kind, a definition's own kind,
    // or null for any other parent.
    ObjectKind type = parent instanceof SqlReferenceExpression
                      ? ((SqlReferenceExpression)parent).getReferenceElementType().getTargetKind()
                      : parent instanceof SqlDefinition ? ((SqlDefinition)parent).getKind()
                                                        : null;
    // Variable names are not quoted; spaces become underscores instead, so "my var" becomes
    // "my_var". Every other kind falls through to the base quoting.
    if (type == ObjectKind.VARIABLE) {
      return newElementName.replace(' ', '_');
    }
    return super.quoteIdentifier(identifier, newElementName);
  }

  @Override
  public boolean shallResolve(@Nullable SqlReferenceExpression o, ObjectKind type) {
    // References of kind ANY that MssqlDialect recognises as EXEC arguments are left unresolved.
    if (type == SqlDbElementType.ANY && MssqlDialect.isExecArg(o)) return false;
    return super.shallResolve(o, type);
  }

  @Override
  public boolean shouldQuotedTypeReferenceBeChecked(@NotNull String ref) {
    // Only a quoted type name that is not in the dialect's keyword set is checked; the lookup is
    // an exact string match against that set.
    return !getKeywords().contains(ref);
  }

  @Nullable
  @Override
  public EnterHandlerDelegate getEnterHandler() {
    return LazyData.ENTER_HANDLER;
  }

  @NotNull
  @Override
  public TreePattern getBaseImports(@Nullable DbDataSource dataSource, ObjectName[] dsNames) {
    // The database name falls back to "master" when the connection gives none; the schema name is
    // taken from the connection user.
    ObjectName dbname = getDatabaseName(dataSource);
    ObjectName schemaName = getSchemaName(dataSource);

    // If a default namespace is found, the pattern is built from it. A schema node for the user is
    // added only when that namespace is not itself a schema.
    DasNamespace namespace = getDefaultNamespace(dataSource, dbname);

    if (namespace != null) {
      return SqlDialectImplUtil.createObjectPattern(dsNames, namespace,
                                                    namespace.getKind() == ObjectKind.SCHEMA
                                                    ? null
                                                    : TreePatternUtils.create(schemaName, ObjectKind.SCHEMA));
    }

    // Without a namespace, the pattern nests data sources, then the database, then the user
    // schema, which is added only when the schema name is non-null.
    return new TreePattern(SqlImportUtil.createDataSources(dsNames,
                                             SqlImportUtil.optAr(SqlImportUtil.createPositiveDatabase(dataSource == null,
                                                                          dbname,
                                                                          SqlImportUtil.createNodeIfNotNull(schemaName, ObjectKind.SCHEMA)))));
  }

  @NotNull
  @Override
  public TreePattern applyImplicitImports(@Nullable ObjectName[] dsNames, @NotNull TreePattern pattern) {
    // Adds the plain schema name dbo along the data source, database and schema levels of the
    // pattern, so dbo objects are imported implicitly.
    return SqlImportUtil.addObjectsByPath(pattern, dsNames, Collections.singletonList(ObjectName.plain("dbo")), false,
                                          SqlImportUtil.DATA_SOURCE, ObjectKind.DATABASE, ObjectKind.SCHEMA);
  }

  @NotNull
  @Override
  public TreePattern forcedContextPattern(@Nullable DbDataSource dataSource, @Nullable SearchPath searchPath) {
    ObjectName schemaName = getSchemaName(dataSource);
    ObjectName databaseName = getDatabaseName(dataSource);

    // A null name yields an empty group array instead of a node. The database node carries the
    // schema groups as its children.
    TreePatternNode.Group[] schemas = schemaName == null ? TreePatternNode.NO_GROUPS :
                                      ContainerUtil.ar(TreePatternUtils.create(schemaName, ObjectKind.SCHEMA));

    TreePatternNode.Group[] databases = databaseName == null ? TreePatternNode.NO_GROUPS :
                                        ContainerUtil.ar(TreePatternUtils.create(databaseName, ObjectKind.DATABASE, schemas));

    return forcedContextExpandedToSchemas(dataSource, getDatabaseDialect(), searchPath, schemas, databases);
  }

  @NotNull
  @Override
  public TreePattern srcFilePattern(@Nullable DbDataSource dataSource, @NotNull SearchPath searchPath) {
    // Source files use the same forced context as the data source itself.
    return forcedContextPattern(dataSource, searchPath);
  }

  @Override
  protected TreePattern createRefPattern(@NotNull TreePattern prev, @NotNull SqlReferenceExpression ref) {
    return refPatternExpandedToSchema(prev, ref, this);
  }

  // Narrows each data source of the previous pattern to the referenced database and its schemas
  public static TreePattern refPatternExpandedToSchema(@NotNull final TreePattern prev, @NotNull final SqlReferenceExpression ref, @NotNull final SqlLanguageDialectEx dialect) {
    // The reference's name is treated as a database name, and refPath is a one-element search path
    // to that database that keeps the reference's quoting.
    final ObjectName refName = new ObjectName(ref.getName(), ref.isQuotedIdentifier());
    SearchPath refPath = SearchPath.of(ObjectPath.create(refName.name, ObjectKind.DATABASE, refName.quoted, null, null));

    final TreePatternNode.Group dsGroup = prev.root.getGroup(SqlImportUtil.DATA_SOURCE);
    // When the previous pattern has no data-source group, the result is just the forced context
    // for the database, computed without a data source.
    if (dsGroup == null) return dialect.forcedContextPattern(null, refPath);

    // These are the groups under the negative child of the forced context's data-source group.
    // They are computed at most once, and only if a negative child or the non-matching name needs
    // them.
    NotNullLazyValue<TreePatternNode.Group[]> anyGroups = new NotNullLazyValue<TreePatternNode.Group[]>() {
      @NotNull
      @Override
      protected TreePatternNode.Group[] compute() {
        TreePatternNode.Group d = dialect.forcedContextPattern(null, refPath).root.getGroup(SqlImportUtil.DATA_SOURCE);
        TreePatternNode<TreePatternNode.NegativeNaming> dc = d == null ? null : d.negativeChild;
        return dc == null ? TreePatternNode.NO_GROUPS : dc.groups;
      }
    };


    TreePattern negativePattern = null;
    // The previous pattern's negative (exclusion) naming is kept but given these groups. If there
    // are none, no negative pattern is appended.
    if (dsGroup.negativeChild != null) {
      TreePatternNode.Group[] any = anyGroups.getValue();
      negativePattern = any.length == 0 ? null : new TreePattern(new TreePatternNode.Group(SqlImportUtil.DATA_SOURCE, null, new TreePatternNode<>(dsGroup.negativeChild.naming, any)));
    }

    DbPsiFacade facade = DbPsiFacade.getInstance(ref.getProject());
    final SqlFile file = ObjectUtils.tryCast(ref.getContainingFile(), SqlFile.class);
    final TreePattern scopePattern = file == null ? null : SqlImportUtil.getResolveScopePattern(file);
    List<TreePatternNode<?>> matchedSources = ContainerUtil.newArrayList();
    List<TreePatternNode<?>> matchedDatabases = ContainerUtil.newArrayList();
    Casing casing = dialect.getCasing(ObjectKind.DATABASE, null);
    // For each name in the positive data-source children, three steps are tried in order:
    // databases matching the name inside the file's resolve-scope pattern, then the forced context
    // of a project data source with that name, then the any-groups, used only for the non-matching
    // name. Names matching none of these map to null and are dropped. The results and the negative
    // pattern are combined by union.
    return TreePatternUtils.union(JBIterable
                   .of(dsGroup.positiveChildren)
                   .flatten(c -> JBIterable.of(c.naming.getNames()))
                   .filterMap(
                     o -> {
                       ObjectName dsName = o;
                       // Both match lists are shared across all iterations of the lambda, so each
                       // is cleared before it is refilled.
                       matchedSources.clear();
                       if (scopePattern != null) {
                         // Data-source names match with exact casing, while database names use the
                         // dialect's database casing.
                         scopePattern.root.matchedChildren(dsName, Casing.EXACT, SqlImportUtil.DATA_SOURCE, matchedSources);
                       }
                       matchedDatabases.clear();
                       for (TreePatternNode<?> node : matchedSources) {
                         node.matchedChildren(refName, casing, ObjectKind.DATABASE, matchedDatabases);
                       }
                       if (!matchedDatabases.isEmpty()) {
                         TreePatternNode.PositiveNaming naming = new TreePatternNode.PositiveNaming(refName);
                         // The matched database nodes are merged under a single node named after
                         // the reference, so their children are combined.
                         return new TreePattern(TreePatternUtils.create(dsName, SqlImportUtil.DATA_SOURCE,
                                                       TreePatternUtils.create(refName, ObjectKind.DATABASE,
                                                              TreePatternUtils.UNION_PROCESSOR.mergeNodes(naming, ObjectKind.DATABASE, matchedDatabases))));
                       }
                       DbDataSource ds = facade.findDataSource(dsName.name);
                       if (ds != null) return dialect.forcedContextPattern(ds, refPath);

                       // The check is an identity comparison against the sentinel name object, not
                       // an equality test.
                       if (dsName != SqlImportUtil.NON_MATCHING_NAME) return null;
                       TreePatternNode.Group[] any = anyGroups.getValue();
                       return any.length == 0 ? null : new TreePattern(TreePatternUtils.create(dsName, SqlImportUtil.DATA_SOURCE, any));
                     }).append(negativePattern)
                   .collect());
  }

  @Nullable
  @Override
  public String getDefaultTypeName(@NotNull SqlType.Category cat) {
    // Gives the type name used for each category. Categories not listed here return null.
    switch (cat) {
      case INTEGER:
        return "int";
      case REAL:
        return "numeric";
      case STRING:
        return "varchar";
      case BOOLEAN:
        return "boolean";
      case DATE_TIME:
        return "datetime";
      case DATE:
        return "date";
      case TIME:
        return "time";
      case TIMESTAMP:
        return "timestamp";
      case BYTES:
        return "blob";
      default:
        return null;
    }
  }

  @NotNull
  @Override
  public String getNormalizedTypeName(@NotNull String name) {
    // The base normalization runs first and its result is then mapped to Sybase spellings, for
    // example "character varying" to "varchar", "double precision" to "float" and "national char"
    // to "nchar".
    final String normalized = super.getNormalizedTypeName(name);
    if ("integer".equals(normalized)) return "int";
    if ("unsigned integer".equals(normalized)) return "unsigned int";
    if ("dec".equals(normalized)) return "decimal";
    if ("double precision".equals(normalized)) return "float";
    if ("character".equals(normalized)) return "char";
    if ("character varying".equals(normalized)) return "varchar";
    if ("char varying".equals(normalized)) return "varchar";
    if ("nchar varying".equals(normalized)) return "nvarchar";
    if ("national char".equals(normalized)) return "nchar";
    if ("national character".equals(normalized)) return "nchar";
    if ("national char varying".equals(normalized)) return "nvarchar";
    if ("national character varying".equals(normalized)) return "nvarchar";


    return normalized;
  }

  @NotNull
  @Override
  public SqlType.Category getTypeCategoryByName(@NotNull String typeName) {
    // These names need an exact match. Money types count as REAL, bit as INTEGER and the sysname
    // types as STRING; any other name goes to the base class.
    if ("smallmoney".equals(typeName)) return SqlType.Category.REAL;
    else if ("money".equals(typeName)) return SqlType.Category.REAL;
    else if ("bit".equals(typeName)) return SqlType.Category.INTEGER;
    else if ("sysname".equals(typeName)) return SqlType.Category.STRING;
    else if ("longsysname".equals(typeName)) return SqlType.Category.STRING;
    return super.getTypeCategoryByName(typeName);
  }

  @Nullable
  private static ObjectName getSchemaName(@Nullable DbDataSource dataSource) {
    // The user name can be null here, which is why the result is marked nullable.
    String connectionUser = SqlDialectImplUtil.getUserName(SqlImportUtil.getConnectionConfig(dataSource));
    return ObjectName.plain(connectionUser);
  }

  @NotNull
  private static ObjectName getDatabaseName(@Nullable DbDataSource dataSource) {
    // Falls back to "master" when the connection config yields no database name, so the result is
    // non-null.
    return ObjectName.plain(ObjectUtils.chooseNotNull(SqlDialectImplUtil.getDatabaseName(SqlImportUtil.getConnectionConfig(dataSource)), "master"));
  }

  @NotNull
  public static TreePattern forcedContextExpandedToSchemas(@Nullable final DbDataSource dataSource,
                                                           @NotNull final DatabaseDialectEx databaseDialect,
                                                           @Nullable SearchPath searchPath,
                                                           final TreePatternNode.Group[] schemas,
                                                           final TreePatternNode.Group[] databases) {
    // These are the real data-source names; when they are null and there is no search path, the
    // result is an empty pattern.
    final ObjectName[] dsNames = SqlImportUtil.getRealDsNames(dataSource);

    // Picks the tail for each search-path element. A null path or a NONE kind gets the database
    // groups. A DATABASE path gets that database's current schemas, or the default schema groups
    // if it has none. Any other kind gets a null tail.
    Function<ObjectPath, TreePattern> expandPath = objectPath -> {
      TreePatternNode.Group[] tail = null;
      if (objectPath == null || objectPath.kind == ObjectKind.NONE) {
        tail = databases;
      }
      else if (objectPath.kind == ObjectKind.DATABASE) {
        ObjectName[] currentSchemas = getCurrentSchemasFor(dataSource, objectPath);
        if (currentSchemas == null) tail = schemas;
        else tail = SqlImportUtil.optAr(TreePatternUtils.create(currentSchemas, ObjectKind.SCHEMA));
      }
      return SqlDialectImplUtil.createObjectPattern(dsNames, databaseDialect, objectPath, tail);
    };
    List<ObjectPath> elements = SearchPath.getElements(searchPath);
    if (elements.isEmpty()) {
      // An empty search path expands as if it held a single null path.
      return dsNames == null ? TreePattern.EMPTY : expandPath.fun(null);
    }
    else {
      // Each search-path element is expanded on its own and the patterns are combined by union.
      return TreePatternUtils.union(JBIterable.from(elements).transform(expandPath));
    }
  }

  @Nullable
  private static ObjectName[] getCurrentSchemasFor(@Nullable DbDataSource dataSource, @NotNull ObjectPath db) {
    // Returns null when there is no data source or no current schema, which makes the caller fall
    // back to the default schema groups.
    if (dataSource == null) return null;
    // Finds the objects for the path and keeps only databases. From their schema children it
    // collects those that are BasicMateNamespace and flagged current, keeping each name's quoting.
    List<ObjectName> names = DbSqlUtil.findObjects(dataSource, db)
      .filter(DasUtil.byKind(ObjectKind.DATABASE))
      .flatten(o -> o.getDasChildren(ObjectKind.SCHEMA)
        .filter(BasicMateNamespace.class)
        .filter(BasicMateNamespace::isCurrent))
      .map(o -> new ObjectName(o.getName(), DbSqlUtil.isQuoted(o)))
      .toList();
    return names.isEmpty() ? null : ObjectName.toArray(names);
  }

  /**
   * Holder for the tables built once on first use. They are loaded through INSTANCE, so they must
   * not be touched while SybaseDialect itself is still initializing.
   */
  static class LazyData {
    static final TokenClasses ourClasses = new TokenClasses(SybaseTokens.class);
    static final BuiltinFunctions ourFunctionMap = new BuiltinFunctionsMap(SqlFunctionsUtil.loadFunctionDefinition(INSTANCE));
    static final Set<String> ourSystemVars;
    static final List<ReservedEntity.Typed> ourTypedEntities;
    static final NullableFunction<String, IElementType> ourReservedTokens;
    /**
     * Unlike the other tables, the two keyword sets are not final and are assigned only in the
     * static block below.
     */
    static Set<String> ourKeywords;
    static Set<String> ourReservedKeywords;
    static final TokenSet ourClosingTokens;
    static final Set<IElementType> ourSupportedOperators;
    private static final EnterHandlerDelegate ENTER_HANDLER;

    static {
      // Token initialization runs first, before the registry lookups below read the token classes.
      SqlLexer.initTokens(ourFunctionMap, ourClasses);

      // The system variables are exposed as a read-only view, so callers of getSystemVariables
      // cannot change it.
      ourSystemVars = Collections.unmodifiableSet(SqlDialectImplUtil.loadSystemVars(INSTANCE));
      ourTypedEntities = SqlDialectImplUtil.loadEntities(INSTANCE);
      ourReservedTokens = SqlTokenRegistry.getTokenProvider(ourClasses.reserved);
      ourKeywords = SqlTokenRegistry.getTokens(ourClasses.all);
      ourReservedKeywords = SqlTokenRegistry.getTokens(ourClasses.reserved);

      ourClosingTokens = TokenSet.orSet(SqlCommonTokens.STATEMENT_SEPARATORS,
                                        TokenSet.create(SybaseOptionalKeywords.ASE_GO));

      // Membership in this set decides isOperatorSupported. Besides the operator tokens it also
      // holds the XMLTEST reserved keyword.
      ourSupportedOperators = ContainerUtil.newTroveSet(
        SQL_OP_PLUS,
        SQL_OP_MINUS,
        SQL_OP_MUL,
        SQL_OP_DIV,
        SQL_OP_NEQ,
        SQL_OP_LE,
        SQL_OP_LT,
        SQL_OP_GE,
        SQL_OP_EQ,
        SQL_OP_GT,
        SQL_OP_CONCAT,
        SQL_AND,
        SQL_NOT,
        SQL_OR,
        SQL_IS,
        SQL_LIKE,
        SQL_COLLATE,
        SQL_IN,

        SQL_OP_LOGICAL_AND,
        SQL_OP_BITWISE_AND,
        SQL_OP_BITWISE_NOT,
        SQL_OP_BITWISE_OR,
        SQL_OP_LOGICAL_OR,
        SQL_OP_BITWISE_XOR,
        SQL_OP_MODULO,
        SQL_OP_NEQ2,
        SQL_OP_NOT_LT,
        SQL_OP_NOT_GT,

        SQL_OP_PLUS_EQ,
        SQL_OP_MINUS_EQ,
        SQL_OP_MUL_EQ,
        SQL_OP_DIV_EQ,
        SQL_OP_MODULO_EQ,
        SQL_OP_BITWISE_AND_EQ,
        SQL_OP_BITWISE_OR_EQ,
        SQL_OP_BITWISE_XOR_EQ,

        SybaseReservedKeywords.ASE_XMLTEST
      );

      // On Enter, a block opened by BEGIN is closed with "end", and a THEN in an IF statement is
      // closed with "end if". Each descriptor lists the token types that follow the closing text
      // in its tail check.
      ENTER_HANDLER = new SqlEnterHandlerImpl(new SqlCloseBlockProcessorImpl(
        new SubstitutionDescriptorImpl(new IElementType[]{SQL_BEGIN, SQL_BLOCK_STATEMENT}, "", "end", 1, SubstitutionDescriptorImpl.TailCheck.tail(SQL_END, SQL_LABEL_BACK_REFERENCE, SQL_SEMICOLON).mask(true, false, false)),
        new SubstitutionDescriptorImpl(new IElementType[]{SQL_THEN, SQL_THEN_CLAUSE, SQL_IF_STATEMENT}, "", "end if", 2, SubstitutionDescriptorImpl.TailCheck.tail(SQL_END, SQL_IF, SQL_SEMICOLON).mask(true, true, false))
      ));
    }
  }
}

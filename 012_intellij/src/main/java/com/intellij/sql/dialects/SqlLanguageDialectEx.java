/*
 * Base SQL language dialect that links a language dialect to the database dialect registered for
 * its DBMS. It supplies default behaviour for type inference, identifier checks, name resolution
 * hooks and import (search path) patterns, and subclasses can override any of these defaults.
 * Three lazily built caches (the database dialect, primitive types and built-in types) share one
 * lock. getSqlType dispatches on the kind of the resolved element to build a type, and falls back
 * to reserved pseudo-entities and to asterisk handling. The import methods build TreePattern
 * values from data source names, the current namespaces and USE statements, and each of them
 * passes its result through applyImplicitImports before returning it.
 */
package com.intellij.sql.dialects;

import com.intellij.codeInsight.completion.PrefixMatcher;
import com.intellij.codeInsight.editorActions.enter.EnterHandlerDelegate;
import com.intellij.codeInspection.InspectionManager;
import com.intellij.codeInspection.ProblemDescriptor;
import com.intellij.codeInspection.ProblemHighlightType;
import com.intellij.database.Dbms;
import com.intellij.database.dialects.DatabaseDialect;
import com.intellij.database.dialects.DatabaseDialectEx;
import com.intellij.database.model.CasingProvider;
import com.intellij.database.model.DasColumn;
import com.intellij.database.model.DasDataSource;
import com.intellij.database.model.DasModel;
import com.intellij.database.model.DasNamespace;
import com.intellij.database.model.DasObject;
import com.intellij.database.model.DasRoutine;
import com.intellij.database.model.DasSynonym;
import com.intellij.database.model.DasTypedObject;
import com.intellij.database.model.DasUserDefinedType;
import com.intellij.database.model.DataType;
import com.intellij.database.model.ObjectKind;
import com.intellij.database.model.ObjectName;
import com.intellij.database.model.PsiObject;
import com.intellij.database.model.PsiTable;
import com.intellij.database.model.basic.BasicNamespace;
import com.intellij.database.model.properties.DataTypeFactory;
import com.intellij.database.psi.DbCustomType;
import com.intellij.database.psi.DbDataSource;
import com.intellij.database.psi.DbElement;
import com.intellij.database.util.Case;
import com.intellij.database.util.Casing;
import com.intellij.database.util.DasUtil;
import com.intellij.database.util.ObjectPath;
import com.intellij.database.util.SearchPath;
import com.intellij.lang.ASTNode;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.Comparing;
import com.intellij.openapi.util.Conditions;
import com.intellij.openapi.util.Ref;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.pom.PomTargetPsiElement;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiReference;
import com.intellij.psi.ResolveState;
import com.intellij.psi.SyntaxTraverser;
import com.intellij.psi.scope.PsiScopeProcessor;
import com.intellij.psi.tree.IElementType;
import com.intellij.psi.tree.TokenSet;
import com.intellij.psi.util.PsiTreeUtil;
import com.intellij.psi.util.PsiUtilCore;
import com.intellij.sql.SqlMessages;
import com.intellij.sql.dataFlow.DFABuildingVisitor;
import com.intellij.sql.dataFlow.SqlErrorSpecHelper;
import com.intellij.sql.dialects.functions.SqlFunctionDefinition;
import com.intellij.sql.editor.QuoteIdentifierQuickFix;
import com.intellij.sql.formatter.SqlFormatUtil;
import com.intellij.sql.formatter.settings.SqlCodeStyleSettings;
import com.intellij.sql.psi.SqlCommonTokens;
import com.intellij.sql.psi.SqlCompositeElementTypes;
import com.intellij.sql.psi.SqlCreateTypeStatement;
import com.intellij.sql.psi.SqlDbElementType;
import com.intellij.sql.psi.SqlDefinition;
import com.intellij.sql.psi.SqlDmlInstruction;
import com.intellij.sql.psi.SqlElement;
import com.intellij.sql.psi.SqlExpression;
import com.intellij.sql.psi.SqlExpressionList;
import com.intellij.sql.psi.SqlFile;
import com.intellij.sql.psi.SqlFromClause;
import com.intellij.sql.psi.SqlFunctionCallExpression;
import com.intellij.sql.psi.SqlIdentifier;
import com.intellij.sql.psi.SqlKeywordTokenType;
import com.intellij.sql.psi.SqlParenthesizedExpression;
import com.intellij.sql.psi.SqlPrimitiveType;
import com.intellij.sql.psi.SqlQueryExpression;
import com.intellij.sql.psi.SqlReferenceExpression;
import com.intellij.sql.psi.SqlSelectClause;
import com.intellij.sql.psi.SqlSelectIntoClause;
import com.intellij.sql.psi.SqlSelectStatement;
import com.intellij.sql.psi.SqlStatement;
import com.intellij.sql.psi.SqlTableExpression;
import com.intellij.sql.psi.SqlTableType;
import com.intellij.sql.psi.SqlType;
import com.intellij.sql.psi.SqlTypedDefinition;
import com.intellij.sql.psi.SqlUseDatabaseStatement;
import com.intellij.sql.psi.impl.SqlBlockStatementImpl;
import com.intellij.sql.psi.impl.SqlColumnDefinitionImpl;
import com.intellij.sql.psi.impl.SqlFileImpl;
import com.intellij.sql.psi.impl.SqlFunctionCallExpressionImpl;
import com.intellij.sql.psi.impl.SqlFunctionCallTableExpressionImpl;
import com.intellij.sql.psi.impl.SqlImplUtil;
import com.intellij.sql.psi.impl.SqlReferenceImpl;
import com.intellij.sql.psi.impl.SqlScopeProcessor;
import com.intellij.sql.psi.impl.SqlSelectIntoNewTableClauseImpl;
import com.intellij.sql.psi.impl.SqlTableTypeBase;
import com.intellij.sql.psi.impl.SqlTypeFactory;
import com.intellij.sql.psi.stubs.SqlColumnStub;
import com.intellij.sql.refactoring.SqlExtractVariableHelper;
import com.intellij.sql.util.SqlTokenRegistry;
import com.intellij.util.ObjectUtils;
import com.intellij.util.containers.ContainerUtil;
import com.intellij.util.containers.JBIterable;
import icons.DatabaseIcons;

import java.sql.Types;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.EnumMap;
import java.util.EnumSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import javax.swing.Icon;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public abstract class SqlLanguageDialectEx extends SqlLanguageDialect implements CasingProvider {
  /**
   * Single monitor for the lazily initialized fields below. getDatabaseDialect, primitiveType and
   * getBuiltInTypes all synchronize on it, so each cache is created once even when threads race on
   * first use.
   */
  private final Object myLock = new Object();
  /**
   * Cached result of the extension lookup for getDbms(). It stays null until the first
   * getDatabaseDialect call.
   */
  private DatabaseDialectEx myDatabaseDialect;

  /**
   * Per-category cache of default primitive types. It is created on the first primitiveType call
   * and then only grows.
   */
  private Map<SqlType.Category, SqlType> myPrimitiveTypes;

  /**
   * Built-in type table. getBuiltInTypes fills it once through addTypes while holding myLock.
   */
  private Map<String, SqlFunctionDefinition.Type> myTypes;

  /**
   * Hook called once, under myLock, from getBuiltInTypes. The parameter shadows the field but is
   * the same map being filled. This default adds only the simple types that SqlFunctionDefinition
   * defines for this dialect; overrides can add more entries.
   */
  protected void addTypes(Map<String, SqlFunctionDefinition.Type> myTypes) {
    SqlFunctionDefinition.addSimpleTypes(myTypes, this);
  }

  /**
   * The five helpers below share one cache, so repeated calls for the same category return the
   * same SqlType instance.
   */
  protected SqlType booleanType() {
    return primitiveType(SqlType.Category.BOOLEAN);
  }

  protected SqlType stringType() {
    return primitiveType(SqlType.Category.STRING);
  }

  protected SqlType integerType() {
    return primitiveType(SqlType.Category.INTEGER);
  }

  protected SqlType realType() {
    return primitiveType(SqlType.Category.REAL);
  }

  protected SqlType dateTimeType() {
    return primitiveType(SqlType.Category.DATE_TIME);
  }

  /**
   * Creates the EnumMap on first use, then computes each category's default type at most once.
   * Everything runs under myLock because EnumMap is not thread-safe and computeIfAbsent on it must
   * not be raced.
   */
  private SqlType primitiveType(SqlType.Category category) {
    synchronized (myLock) {
      Map<SqlType.Category, SqlType> primitiveTypes = myPrimitiveTypes;
      if (primitiveTypes == null) {
        myPrimitiveTypes = primitiveTypes = new EnumMap<SqlType.Category, SqlType>(SqlType.Category.class);
      }
      // The dialect itself is passed to the factory, so the cached default type is built for this
      // dialect and not for a generic one.
      return primitiveTypes.computeIfAbsent(category, key -> SqlTypeFactory.defaultType(key, this));
    }
  }

  public SqlLanguageDialectEx(@NonNls @NotNull String id) {
    super(id);
  }

  @Override
  @NotNull
  public String getDisplayName() {
    // The display name comes from the DBMS, not from the id given to the constructor.
    return getDbms().getDisplayName();
  }

  @Override
  @NotNull
  public DatabaseDialectEx getDatabaseDialect() {
    // ObjectUtils.notNull throws when no database dialect is registered for this DBMS. The cast
    // also requires the registered dialect to be a DatabaseDialectEx; otherwise it fails with
    // ClassCastException on first access.
    synchronized (myLock) {
      if (myDatabaseDialect == null) {
        myDatabaseDialect = (DatabaseDialectEx)ObjectUtils.notNull(DatabaseDialect.EP.forDbms(getDbms()));
      }
      return myDatabaseDialect;
    }
  }

  /**
   * @return icon for this language dialect.
   */
  @Override
  @NotNull
  public Icon getIcon() {
    // A dialect whose DBMS is UNKNOWN falls back to the generic SQL icon.
    Dbms dbms = getDbms();
    return dbms == Dbms.UNKNOWN ? DatabaseIcons.Sql : dbms.getIcon();
  }

  /**
   * @return {@link SqlExtractVariableHelper} if language dialect supports variable extracting via refactoring
   */
  @Nullable
  public SqlExtractVariableHelper getExtractVariableHelper() {
    return null;
  }

  /**
   * By default no prefix counts as a variable prefix, including null.
   */
  public boolean isVariablePrefix(@Nullable String prefix) {
    return false;
  }

  /**
   * Offers the sequence pseudo-columns nextval and currval, both typed as the integer primitive.
   * They are offered only when the qualifier of element is a sequence and name matches one of
   * them; the comparison is case-insensitive and gets the resolve flag. The method returns false
   * as soon as the processor asks to stop; otherwise it returns true.
   */
  public boolean processReservedEntitiesWithType(@Nullable String name,
                                                 @NotNull PsiElement element,
                                                 boolean resolve,
                                                 @NotNull SqlScopeProcessor processor) {
    if ((SqlImplUtil.equalsInsensitiveOrTrue(name, ReservedEntities.RE_NEXTVAL.name, resolve) ||
         SqlImplUtil.equalsInsensitiveOrTrue(name, ReservedEntities.RE_CURRVAL.name, resolve)) &&
        SqlImplUtil.getQualifierKind(element) == ObjectKind.SEQUENCE
    ) {
      // Both entities are passed whenever either name matches, so the processor always sees both
      // candidates and does its own filtering.
      if (!processor.executeTarget(ReservedEntities.RE_NEXTVAL, element, integerType(), false, ResolveState.initial())) return false;
      if (!processor.executeTarget(ReservedEntities.RE_CURRVAL, element, integerType(), false, ResolveState.initial())) return false;
    }
    return true;
  }

  /**
   * The default identifier check only reports keywords from the non-PL reserved list.
   */
  @Nullable
  public ProblemDescriptor checkIdentifierText(SqlIdentifier o, InspectionManager manager, boolean onTheFly) {
    return checkIdentifierIsKeyword(o, manager, onTheFly, false);
  }

  /**
   * Reports an identifier whose first token is a keyword this dialect reserves, and offers a quote
   * quick fix. When pl is true it checks the PL reserved list instead. Returns null when the first
   * token is not a reserved keyword.
   */
  @Nullable
  protected ProblemDescriptor checkIdentifierIsKeyword(SqlIdentifier o, InspectionManager manager, boolean onTheFly, boolean pl) {
    IElementType type = PsiUtilCore.getElementType(o.getFirstChild());
    if (type instanceof SqlKeywordTokenType && (pl ? isReservedKeywordPL(type) : isReservedKeyword(type))) {
      return manager.createProblemDescriptor(o,
                                             SqlMessages.message("identifier.1.should.be.quoted", o.getName()),
                                             new QuoteIdentifierQuickFix(this),
                                             ProblemHighlightType.GENERIC_ERROR_OR_WARNING, onTheFly);
    }
    return null;
  }

  /**
   * Reports identifiers whose text starts with a non-letter, for example 1abc or _x, as a hard
   * error rather than a warning. Empty text is skipped so that charAt(0) is never called on it.
   */
  @Nullable
  protected ProblemDescriptor checkIdentifierStartsWithLetter(SqlIdentifier o, InspectionManager manager, boolean onTheFly) {
    String text = o.getText();
    if (text.length() > 0 && !Character.isLetter(text.charAt(0))) {
      return manager.createProblemDescriptor(o,
                                             SqlMessages.message("identifier.should.start.with.letter"),
                                             new QuoteIdentifierQuickFix(this),
                                             ProblemHighlightType.GENERIC_ERROR, onTheFly);
    }
    return null;
  }

  /**
   * Offers the DUAL pseudo-table only for an unqualified reference inside a FROM clause of the
   * current statement, and only when the processor is not looking for columns. Each early return
   * true means nothing was offered and resolution continues.
   */
  protected static boolean processReservedEntitiesWithTypeDual(@Nullable String name,
                                                               @NotNull PsiElement element,
                                                               boolean resolve,
                                                               @NotNull SqlScopeProcessor processor) {
    if (processor.isExpected(ObjectKind.COLUMN)) {
      return true;
    }
    // The upward search stops at the nearest SqlStatement, so a FROM clause of an enclosing outer
    // statement does not count.
    if (PsiTreeUtil.getParentOfType(element, SqlFromClause.class, true, SqlStatement.class) == null) {
      return true;
    }

    if (element instanceof SqlReferenceExpression && ((SqlReferenceExpression)element).getQualifierExpression() != null) {
      return true;
    }
    // checkType is true, so DUAL is offered only when the processor expects its TABLE kind. It
    // resolves to the shared empty table type with case sensitivity forced off.
    return processReservedEntitiesWithTypeSimple(ReservedEntities.RE_DUAL, SqlTableTypeBase.EMPTY_TABLE, name, element, resolve, processor, true, false);
  }

  /**
   * Generic single-entity helper. It passes entity with type result to the processor when the name
   * matches and, if checkType is set, when the processor expects the entity's kind. It returns
   * false only when the processor stops.
   */
  protected static boolean processReservedEntitiesWithTypeSimple(DasObject entity,
                                                                 SqlType result,
                                                                 @Nullable String name,
                                                                 @NotNull PsiElement element,
                                                                 boolean resolve,
                                                                 @NotNull SqlScopeProcessor processor,
                                                                 boolean checkType, Boolean forcedCaseSense) {
    if (SqlImplUtil.equalsInsensitiveOrTrue(name, entity.getName(), resolve) &&
        (!checkType || processor.isExpected(entity.getKind()))) {
      if (!processor.executeTarget(entity, element, result, forcedCaseSense, ResolveState.initial())) return false;
    }
    return true;
  }

  @Override
  public TokenSet getStatementSeparators() {
    return SqlCommonTokens.STATEMENT_SEPARATORS;
  }

  /**
   * Prefers the stub's auto-value flag, which avoids loading the AST. Without a stub it looks for
   * a GENERATED AS IDENTITY clause in the node. Columns that are neither stubbed nor PSI elements
   * report false.
   */
  public boolean isAutoIncrementColumn(@NotNull DasColumn column) {
    SqlColumnStub stub = column instanceof SqlColumnDefinitionImpl ? ((SqlColumnDefinitionImpl)column).getStub() : null;
    if (stub != null) return stub.isAutoVal();

    ASTNode node = column instanceof PsiElement ? ((PsiElement)column).getNode() : null;
    if (node != null && node.findChildByType(SqlCompositeElementTypes.SQL_COLUMN_GENERATED_AS_IDENTITY_CLAUSE) != null) return true;

    return false;
  }

  /**
   * Adds every kind that may contain type to result and returns that same collection, so a caller
   * can write getParentDbTypes(new HashSet<>(), kind). Explicit rules are combined with the
   * meta-model's parent kinds for the unaliased kind. Whether duplicates survive depends on the
   * collection passed in.
   */
  public <T extends Collection<ObjectKind>> T getParentDbTypes(T result, ObjectKind type) {
    if (type instanceof SqlDbElementType) {
      ContainerUtil.addIfNotNull(result, ((SqlDbElementType)type).parentType);
    }
    // VARIABLE, and below it USER and SYSTEM_VARIABLE, list their own kind as a possible parent,
    // which allows them to nest within themselves.
    if (type == ObjectKind.VARIABLE) {
      result.add(ObjectKind.VARIABLE);
    }
    if (type == ObjectKind.INDEX) {
      result.add(ObjectKind.SCHEMA);
    }
    if (type == ObjectKind.TRIGGER) {
      result.add(ObjectKind.SCHEMA);
    }
    if (type == ObjectKind.OBJECT_TYPE) {
      result.add(ObjectKind.SCHEMA);
    }
    if (type == ObjectKind.PARTITION) {
      result.add(ObjectKind.TABLE);
    }
    // unaliased lets a subclass map an alias kind onto a kind the meta model knows before the
    // parent lookup runs.
    getDatabaseDialect().getMetaModel().getParentKinds(unaliased(type)).addAllTo(result);
    if (type == ObjectKind.USER) {
      result.add(ObjectKind.USER);
    }
    if (type == SqlDbElementType.SYSTEM_VARIABLE) {
      result.add(SqlDbElementType.SYSTEM_VARIABLE);
    }
    return result;
  }

  /**
   * Generic fallback type names per category. Categories not listed here, such as UNKNOWN or
   * REFERENCE, yield null.
   */
  @Nullable
  public String getDefaultTypeName(@NotNull SqlType.Category cat) {
    switch (cat) {
      case INTEGER:
        return "integer";
      case REAL:
        return "decimal";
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
      case INTERVAL:
        return "interval";
      case BYTES:
        return "bytes";
      case ARRAY:
        return "array";
      case TABLE:
        return "table";
      case RECORD:
        return "record";
    }
    return null;
  }

  /**
   * Quoted names are returned untouched. Other names get the plain casing for object types, with
   * MIXED treated as LOWER. For example, under UPPER casing varchar becomes VARCHAR, and under
   * MIXED casing VarChar becomes varchar.
   */
  @NotNull
  public String getNormalizedTypeName(@NotNull String name) {
    if (getDatabaseDialect().isQuotedIdentifier(name)) return name;

    Case casing = getCasing(ObjectKind.OBJECT_TYPE, null).plain;
    if (casing == Case.MIXED) casing = Case.LOWER;
    return casing.apply(name);
  }

  /**
   * Works in three stages: a name heuristic first, then a JDBC type code, then UNKNOWN. The code
   * comes from the data type, or from the dialect's native-type mapping when jdbcType is 0. For
   * example, BIGINT already matches the INT rule and gives INTEGER without any JDBC lookup.
   */
  @NotNull
  public SqlType.Category getTypeCategory(@NotNull DataType dataType) {
    String name = getNormalizedTypeName(dataType.typeName);
    SqlType.Category cat = getTypeCategoryByName(name);
    if (cat != SqlType.Category.UNKNOWN) return cat;

    int type = dataType.jdbcType == 0 ? getDatabaseDialect().getJavaTypeForNativeType(name) : dataType.jdbcType;
    if (type != Types.OTHER) return SqlType.Category.findByJdbcType(type);
    // cat is UNKNOWN by this point, so both remaining returns give UNKNOWN.
    if (StringUtil.isEmpty(name)) return SqlType.Category.UNKNOWN;

    return cat;
  }

  /**
   * Substring heuristic where the order of the tests matters. DATETIME is not exactly DATE, so it
   * falls to DATE_TIME. TIMESTAMP WITH TIME ZONE also gives DATE_TIME, because only an exact
   * TIMESTAMP gives TIMESTAMP. INTERVAL DAY is caught by the INTERVAL test before the INT test,
   * even though it contains INT.
   */
  @NotNull
  public SqlType.Category getTypeCategoryByName(@NotNull String typeName) {
    String fixed = StringUtil.toUpperCase(typeName);
    if (fixed.contains("BINARY")) return SqlType.Category.BYTES;
    if (fixed.contains("BOOL")) return SqlType.Category.BOOLEAN;
    if (fixed.equals("DATE")) return SqlType.Category.DATE;
    if (fixed.equals("TIME")) return SqlType.Category.TIME;
    if (fixed.equals("TIMESTAMP")) return SqlType.Category.TIMESTAMP;
    if (fixed.contains("DATE") || fixed.contains("TIME")) return SqlType.Category.DATE_TIME;
    if (fixed.contains("REAL") || fixed.contains("DOUBLE") || fixed.contains("FLOAT") || fixed.contains("NUMBER")) return SqlType.Category.REAL;
    if (fixed.contains("INTERVAL")) return SqlType.Category.INTERVAL;
    if (fixed.contains("INT")) return SqlType.Category.INTEGER;
    if (fixed.contains("CHAR")) return SqlType.Category.STRING;
    if (fixed.contains("TEXT")) return SqlType.Category.STRING;
    if (fixed.contains("REFERENCE")) return SqlType.Category.REFERENCE;
    if (fixed.contains("RECORD")) return SqlType.Category.RECORD;
    return SqlType.Category.UNKNOWN;
  }

  /**
   * Only prototypes with no parameters can omit parentheses. Definitions whose dialect attribute
   * parens is required, or whose analytic attribute is true, are excluded.
   */
  public boolean canBeCalledWithoutParens(@NotNull SqlFunctionDefinition.Prototype prototype) {
    SqlFunctionDefinition def = prototype.getFunction();
    return prototype.getParams().length == 0 &&
           !"required".equals(def.getDialectAttribute("parens")) &&
           !"true".equals(def.getDialectAttribute("analytic"));
  }

  @NotNull
  public SqlType getDefinitionType(@NotNull SqlTypedDefinition definition, @Nullable PsiElement usage) {
    return SqlType.UNKNOWN;
  }

  /**
   * Delegates to the project-level overload, which reads the code style settings of the
   * identifier's project.
   */
  public String quoteIdentifier(@NotNull SqlIdentifier identifier, @NotNull String newElementName) {
    return quoteIdentifier(identifier.getProject(), newElementName);
  }

  /**
   * Quoting is forced when the code style QUOTE_IDENTIFIER setting is 0 or when the name's token
   * is a reserved keyword. The third argument is always the negation of the second.
   */
  public String quoteIdentifier(@NotNull Project project, @NotNull String newElementName) {
    SqlCodeStyleSettings settings = SqlFormatUtil.getSqlSettings(project);
    boolean force = settings.QUOTE_IDENTIFIER == 0 || isReservedKeyword(SqlTokenRegistry.findTokenType(newElementName));
    return getDatabaseDialect().quoteIdentifier(newElementName, force, !force);
  }

  /**
   * For a SELECT, collects SELECT INTO new-table clauses found anywhere in the statement; the
   * traversal does not expand inside those clauses. For a block, collects its direct definition
   * children and then, recursively, the definitions inside every child element, including the
   * definitions themselves. Any other statement yields an empty iterable.
   */
  public JBIterable<? extends SqlDefinition> extractDefinitions(@NotNull SqlElement statement) {
    if (statement instanceof SqlSelectStatement) {
      SyntaxTraverser<PsiElement> anon =
        SqlImplUtil.sqlTraverser(statement).expand(Conditions.notInstanceOf(SqlSelectIntoNewTableClauseImpl.class));
      return anon.filter(SqlSelectIntoNewTableClauseImpl.class);
    }
    else if (statement instanceof SqlBlockStatementImpl) {
      JBIterable<SqlElement> children = SqlImplUtil.childrenIt(statement).filter(SqlElement.class);
      return children.filter(SqlDefinition.class).append(children.flatten(child -> extractDefinitions(child)));
    }
    return JBIterable.empty();
  }

  /**
   * Default resolve hooks, here and in the next two methods, add nothing and return true, so
   * resolution continues with the common logic.
   */
  public boolean processUnqualifiedResolve(@NotNull SqlScopeProcessor processor,
                                           @NotNull ResolveState state,
                                           @NotNull PsiReference ref) {
    return true;
  }

  public boolean processQualifiedResolve(@NotNull SqlScopeProcessor processor,
                                         @NotNull ResolveState state,
                                         @NotNull PsiReference ref,
                                         @NotNull SqlExpression qualifier) {
    return true;
  }

  public boolean processTypeExtra(SqlTableType type, PsiScopeProcessor processor, ResolveState state, PsiElement place) {
    return true;
  }

  /**
   * By default only packages and object types are wrapped.
   */
  public boolean shouldWrap(SqlDefinition o, ObjectKind kind) {
    return kind == ObjectKind.PACKAGE || kind == ObjectKind.OBJECT_TYPE;
  }

  /**
   * The listed kinds are excluded from resolution by default: charsets, collations, tablespaces,
   * links, users, system variables, roles and operators. Every other kind resolves.
   */
  public boolean shallResolve(@Nullable SqlReferenceExpression o, ObjectKind type) {
    return type != SqlDbElementType.CHARSET &&
           type != ObjectKind.COLLATION &&
           type != ObjectKind.TABLESPACE &&
           type != ObjectKind.DB_LINK &&
           type != SqlDbElementType.GENERIC_AT_LINK &&
           type != ObjectKind.USER && type != SqlDbElementType.SYSTEM_VARIABLE &&
           type != ObjectKind.ROLE &&
           type != ObjectKind.OPERATOR;
  }

  public boolean shouldQuotedTypeReferenceBeChecked(@NotNull String ref) {
    return true;
  }

  @NotNull
  public abstract BuiltinFunctions getSupportedFunctions();

  /**
   * Builds the table once under myLock through addTypes. Each call returns the same cached mutable
   * map, so every caller shares it.
   */
  @NotNull
  public Map<String, SqlFunctionDefinition.Type> getBuiltInTypes() {
    synchronized (myLock) {
      if (myTypes == null) {
        myTypes = ContainerUtil.newHashMap();
        addTypes(myTypes);
      }
      return myTypes;
    }
  }

  @NotNull
  @Override
  public Casing getCasing(@NotNull ObjectKind kind, @Nullable DasObject context) {
    return getDatabaseDialect().getCasing(kind, context);
  }

  @Nullable
  public EnterHandlerDelegate getEnterHandler() {
    return null;
  }

  public boolean supportsSql92CharSetSpecFor(@NotNull IElementType element) {
    return false;
  }

  /**
   * The default delimiter is a semicolon wherever the offset falls in the file.
   */
  public String getDelimiterAt(@NotNull SqlFile file, int offset) {
    return ";";
  }

  public boolean mayContainExternalPsi() {
    return false;
  }

  /**
   * By default triggers and indexes count as major children.
   */
  public boolean isMajorChild(@NotNull ObjectKind kind) {
    return kind == ObjectKind.TRIGGER || kind == ObjectKind.INDEX;
  }

  /**
   * Table kinds are skipped when qualifying names.
   */
  public boolean shouldSkipFromQualification(@NotNull ObjectKind kind) {
    return kind == ObjectKind.TABLE;
  }

  /**
   * The default imports are the base imports for the data source's real names, then passed through
   * the dialect's implicit imports.
   */
  @NotNull
  public TreePattern getDefaultImports(@Nullable DbDataSource dataSource) {
    ObjectName[] dsNames = SqlImportUtil.getRealDsNames(dataSource);
    return applyImplicitImports(dsNames, getBaseImports(dataSource, dsNames));
  }

  /**
   * Chooses DATABASE as the root kind when the meta model has it, otherwise SCHEMA. Any other meta
   * model raises AssertionError. The connection's user name serves as the fallback name for
   * finding the default namespace.
   */
  @NotNull
  protected TreePattern getBaseImports(@Nullable DbDataSource dataSource, @Nullable ObjectName[] dsNames) {
    JBIterable<ObjectKind> kinds = getDatabaseDialect().getMetaModel().getRootNamespaceKinds();
    ObjectKind kind;
    if (kinds.contains(ObjectKind.DATABASE)) {
      kind = ObjectKind.DATABASE;
    }
    else if (kinds.contains(ObjectKind.SCHEMA)) {
      kind = ObjectKind.SCHEMA;
    }
    else {
      throw new AssertionError("Unexpected root kind");
    }

    ObjectName userName = ObjectName.plain(SqlDialectImplUtil.getUserName(SqlImportUtil.getConnectionConfig(dataSource)));
    DasNamespace namespace = getDefaultNamespace(dataSource, userName);
    // When a default namespace is found, the pattern starts there. A namespace that is not a
    // schema also gets a schema node named after the user.
    if (namespace != null) {
      return SqlDialectImplUtil.createObjectPattern(dsNames, namespace, namespace.getKind() == ObjectKind.SCHEMA
                                                                        ? null
                                                                        : SqlImportUtil.createNodeIfNotNull(userName, ObjectKind.SCHEMA));
    }
    else {
      // Without a namespace, the pattern is the data sources plus a node of the root kind named
      // after the user.
      return new TreePattern(SqlImportUtil.createDataSources(dsNames, SqlImportUtil.createNodeIfNotNull(userName, kind)));
    }
  }

  /**
   * Uses the connection's database name as a schema name. When it is absent and useSchemaDefault
   * is set, the literal name default is used instead. The name is always marked as quoted.
   */
  @NotNull
  protected TreePattern getSchemaBaseImports(@Nullable DbDataSource dataSource, @Nullable ObjectName[] dsNames, boolean useSchemaDefault) {
    String schemaName = SqlDialectImplUtil.getDatabaseName(SqlImportUtil.getConnectionConfig(dataSource));
    if (schemaName == null && useSchemaDefault) schemaName = "default";
    return new TreePattern(SqlImportUtil.createDataSources(dsNames, SqlImportUtil.createNodeIfNotNull(ObjectName.quoted(schemaName), ObjectKind.SCHEMA)));
  }


  /**
   * Returns the model's current root namespace, or, when there is none, the first root whose name
   * equals fallback. The name comparison is case-sensitive exactly when fallback is quoted.
   * Returns null when there is no data source, delegate or model.
   */
  @Nullable
  protected static DasNamespace getDefaultTopNamespace(@Nullable DbDataSource dataSource, @Nullable ObjectName fallback) {
    DasDataSource ds = dataSource == null ? null : dataSource.getDelegate();
    DasModel model = ds == null ? null : ds.getModel();
    if (model == null) return null;
    DasNamespace cur = model.getCurrentRootNamespace();
    if (cur == null && fallback != null) {
      cur = model.getModelRoots().filter(DasNamespace.class)
        .filter(root -> Comparing.strEqual(fallback.name, root.getName(), fallback.quoted))
        .first();
    }
    return cur;
  }

  /**
   * Returns the current schema of cur when there is one, and then fallback is ignored. Only when
   * no schema is current does it pick the first child namespace whose name matches fallback.
   */
  @Nullable
  protected static DasNamespace getDefaultSubNamespace(@Nullable DasNamespace cur, @Nullable ObjectName fallback) {
    if (cur == null) return null;
    DasNamespace schema = getCurrentSchema(cur);
    if (schema == null && fallback != null) {
      return cur.getDasChildren(null).filter(DasNamespace.class)
        .filter(child -> Comparing.strEqual(fallback.name, child.getName(), fallback.quoted))
        .first();
    }
    else {
      return schema;
    }
  }

  /**
   * On models whose root is a schema, the root itself is returned. Otherwise it returns the root's
   * current schema, or the root when no schema is current. fallback only affects the choice of
   * root.
   */
  @Nullable
  protected static DasNamespace getDefaultNamespace(@Nullable DbDataSource dataSource, @Nullable ObjectName fallback) {
    DasNamespace cur = getDefaultTopNamespace(dataSource, fallback);
    if (cur == null || cur.getKind() == ObjectKind.SCHEMA) return cur;
    DasNamespace sc = getCurrentSchema(cur);
    return ObjectUtils.chooseNotNull(sc, cur);
  }

  /**
   * Returns the first SCHEMA child that is a BasicNamespace marked current, or null when there is
   * none.
   */
  @Nullable
  protected static DasNamespace getCurrentSchema(@Nullable DasNamespace cur) {
    return cur == null ? null :
           cur.getDasChildren(ObjectKind.SCHEMA).filter(BasicNamespace.class)
             .filter(child -> child.isCurrent())
             .first();
  }

  @NotNull
  public TreePattern applyImplicitImports(@Nullable ObjectName[] dsNames, @NotNull TreePattern pattern) {
    return pattern;
  }

  /**
   * With search path elements, returns the union of one object pattern per path; for example, two
   * schema paths give a union of two patterns. Without them, it returns EMPTY when the data source
   * has no real names, and the base imports otherwise.
   */
  @NotNull
  public TreePattern forcedContextPattern(@Nullable DbDataSource dataSource, @Nullable SearchPath searchPath) {
    ObjectName[] dsNames = SqlImportUtil.getRealDsNames(dataSource);
    List<ObjectPath> elements = SearchPath.getElements(searchPath);
    TreePattern pattern = !elements.isEmpty()
                          ? TreePatternUtils.union(JBIterable.from(elements).transform(
                            path -> SqlDialectImplUtil.createObjectPattern(dsNames, getDatabaseDialect(), path, (TreePatternNode.Group[])null))) :
                          dsNames == null ? TreePattern.EMPTY : getBaseImports(dataSource, dsNames);
    return applyImplicitImports(dsNames, pattern);
  }

  @NotNull
  public TreePattern srcFilePattern(@Nullable DbDataSource dataSource, @NotNull SearchPath searchPath) {
    return forcedContextPattern(dataSource, searchPath);
  }

  /**
   * Applies a USE statement to the previous pattern prev. It walks the references from last to
   * first, and a null reference at any position resets to the file's default initial pattern.
   * Otherwise the patterns of the references are unioned and merged with prev under the grouping
   * rules below.
   */
  @NotNull
  public TreePattern processImports(@NotNull SqlUseDatabaseStatement stmt, @NotNull TreePattern prev) {
    List<SqlReferenceExpression> refs = ContainerUtil.newSmartList();
    ObjectKind kind = null;
    boolean reset = false;
    for (SqlReferenceExpression ref : ContainerUtil.iterateBackward(stmt.getUseReferences())) {
      if (ref == null) {
        reset = true;
        break;
      }
      refs.add(ref);
      ObjectKind k = ref.getReferenceElementType().getTargetKind();
      // Every reference must target the same kind. This is only an assertion, so it is checked
      // only when assertions are enabled.
      assert kind == null || kind == k;
      kind = k;
    }
    if (reset) {
      return SqlDialectImplUtil.getDefaultInitialPattern((SqlFile)stmt.getContainingFile());
    }
    boolean empty = refs.isEmpty();
    if (empty || kind == null) {
      // A USE with no references keeps prev unless the dialect can work without a current schema.
      if (!canBeWithoutCurrentSchema()) {
        return prev;
      }
      // Takes the kind path to SCHEMA, drops its first element and reverses the rest, then masks
      // all those levels. For example, a three-element path gives two kinds with a mask of two
      // true entries. A null path yields the implicit imports over EMPTY.
      List<ObjectKind> path = SqlImportUtil.getSingleRootPath(ObjectKind.SCHEMA, getDatabaseDialect());
      if (path == null) return applyImplicitImports(null, TreePattern.EMPTY);
      ObjectKind[] kinds = ContainerUtil.reverse(path.subList(1, path.size())).toArray(new ObjectKind[path.size() - 1]);
      boolean[] mask = new boolean[kinds.length];
      Arrays.fill(mask, true);
      return applyImplicitImports(null, TreePatternUtils.mask(prev, kinds, mask, false));
    }

    // Reference patterns that come back null are dropped before the union.
    TreePattern state =
      TreePatternUtils.union(JBIterable.from(refs).transform(ref -> createRefPattern(prev, ref)).filter(pattern -> pattern != null));
    boolean inclusive = stmt.isInclusive();
    // hasSecond drives every merge decision. With a single element it keeps the group only when
    // the statement is inclusive. When the second element is a node without positive naming, it
    // keeps the group when a first element exists. In every other case it keeps the group.
    state = new TreePatternUtils.GroupedGroupFactory() {
      @Override
      protected boolean checkGroup(TreePatternNode.BaseNaming naming,
                                   ObjectKind targetKind,
                                   @NotNull Iterable<TreePatternNode.Group> groups) {
        return hasSecond(groups);
      }

      @Override
      protected boolean checkNode(TreePatternNode.BaseNaming naming,
                                  ObjectKind targetKind,
                                  @NotNull Iterable<TreePatternNode<?>> nodes) {
        return hasSecond(nodes);
      }

      @Override
      protected boolean willDestroyEmpty(TreePatternNode.BaseNaming naming,
                                         ObjectKind targetKind,
                                         Iterable<TreePatternNode<?>> groups) {
        // A group is destroyed as empty exactly when hasSecond would reject it.
        return !hasSecond(groups);
      }

      private boolean hasSecond(@NotNull Iterable<?> groups) {
        Iterator<?> it = groups.iterator();
        Object first = it.hasNext() ? it.next() : null;
        Object second = it.hasNext() ? it.next() : null;
        if (second == null) {
          return first != null && inclusive;
        }
        else if (second instanceof TreePatternNode && !(((TreePatternNode)second).naming instanceof TreePatternNode.PositiveNaming)) {
          return first != null;
        }
        return true;
      }

      @Override
      public boolean mergeChildren() {
        return false;
      }
    }.merge(Arrays.asList(prev, state));
    return applyImplicitImports(null, state);
  }

  /**
   * This default ignores prev and builds the pattern from the reference's target kind alone.
   */
  protected TreePattern createRefPattern(@NotNull TreePattern prev, @NotNull SqlReferenceExpression ref) {
    return SqlImportUtil.createRefPattern(ref, ref.getReferenceElementType().getTargetKind(), getDatabaseDialect());
  }

  /**
   * With false, a USE statement without references leaves the previous pattern unchanged.
   */
  protected boolean canBeWithoutCurrentSchema() {
    return false;
  }

  @NotNull
  public SqlTableType createSequenceType(@NotNull PsiElement element, @Nullable PsiElement object) {
    return SqlTableTypeBase.EMPTY_TABLE;
  }

  @NotNull
  public Set<ObjectKind> getIgnoredParentKinds(@Nullable PsiElement context, @NotNull ObjectKind target) {
    return Collections.emptySet();
  }

  /**
   * Looks up the composite element type named SQL_ followed by name; for example, X gives SQL_X.
   * Reading a non-constant static field of SqlCompositeElementTypes makes the JVM initialize that
   * class before the registry lookup runs.
   */
  @Nullable
  public IElementType getFunctionParserExtension(@NotNull String name) {
    //noinspection unused
    IElementType unused = SqlCompositeElementTypes.SQL_PARAMETER_REFERENCE;
    return SqlTokenRegistry.findCompositeType("SQL_" + name);
  }

  /**
   * Identity by default, so every kind is its own meta-model kind.
   */
  @NotNull
  public ObjectKind unaliased(@NotNull ObjectKind kind) {
    return kind;
  }

  /**
   * Returns the type of the nearest enclosing query's table expression. Returns null when there is
   * no enclosing query or it has no table expression.
   */
  @Nullable
  public SqlType getUnqualifiedAsteriskType(@NotNull PsiElement element) {
    SqlQueryExpression queryExpression = PsiTreeUtil.getParentOfType(element, SqlQueryExpression.class, true);
    SqlTableExpression tableExpression = queryExpression == null ? null : queryExpression.getTableExpression();
    return tableExpression == null ? null : tableExpression.getSqlType();
  }

  public boolean allowGlobalTableResolve(@NotNull PsiElement place) {
    return false;
  }

  /**
   * A reference in table-function position may also match table functions; anywhere else only
   * normal functions are allowed.
   */
  @NotNull
  public Set<SqlFunctionDefinition.Location> getExpectedFunctionLocations(@Nullable SqlExpression expression) {
    if (expression != null && isTableFunctionCallRef(expression)) {
      return EnumSet.of(SqlFunctionDefinition.Location.NORMAL, SqlFunctionDefinition.Location.TABLE_FUNCTION);
    }
    return EnumSet.of(SqlFunctionDefinition.Location.NORMAL);
  }

  /**
   * True when expr is the callee of a function call that is itself a table expression, or when
   * expr is a direct child of a query expression.
   */
  private static boolean isTableFunctionCallRef(@NotNull PsiElement expr) {
    PsiElement parent = expr.getParent();
    return (parent instanceof SqlFunctionCallExpression && parent.getParent() instanceof SqlFunctionCallTableExpressionImpl) ||
           parent instanceof SqlQueryExpression;
  }

  /**
   * Derives the type of a reference from what it resolved to. Database-backed elements are asked
   * first. Then a first chain handles asterisks, sequences, routines, tables, user types,
   * synonyms, columns, unresolved type names and self-resolved names. Anything that does not
   * return there falls into a second chain for built-in calls, expressions, SELECT INTO targets
   * and remaining typed objects.
   */
  @NotNull
  public SqlType getSqlType(@Nullable SqlReferenceImpl ref, @Nullable PsiElement resolved) {
    // Because this returns when both are null, reaching resolved == refElement later implies ref
    // is non-null, which makes ref.getReferenceName() there valid.
    if (ref == null && resolved == null) return SqlType.UNKNOWN;
    PsiElement refElement = ref == null ? null : ref.getElement();
    if (resolved instanceof DbElement) {
      // The resolved element's own database dialect is asked, not this dialect's. A null answer
      // falls through to the checks below.
      SqlType typeFromDb = SqlImplUtil.getDatabaseDialect(((DbElement)resolved)).getSqlType(refElement, (DbElement)resolved);
      if (typeFromDb != null) return typeFromDb;
    }
    ObjectKind kind = ref == null ? ObjectKind.NONE : ref.getReferenceElementType().getTargetKind();
    // A star that resolves to itself gets the asterisk type.
    if (resolved == refElement && "*".equals(ref.getReferenceName())) {
      return getAsteriskType(refElement);
    }
    else if (kind == ObjectKind.SEQUENCE || resolved instanceof DasObject && ((DasObject)resolved).getKind() == ObjectKind.SEQUENCE) {
      return createSequenceType(refElement == null ? resolved : refElement, resolved);
    }
    else if (resolved instanceof DasRoutine && refElement instanceof SqlReferenceExpression) {
      return SqlFunctionCallExpressionImpl.createFunctionReturnType((SqlReferenceExpression)refElement, refElement);
    }
    else if (resolved instanceof PsiTable) {
      return SqlTableTypeBase.createType((PsiTable)resolved, refElement);
    }
    else if (resolved instanceof SqlCreateTypeStatement) {
      SqlType type = ((SqlCreateTypeStatement)resolved).getSqlType();
      return type == null ? SqlType.UNKNOWN : type;
    }
    else if (resolved instanceof SqlFileImpl.FakeDefinition && ((SqlFileImpl.FakeDefinition)resolved).getKind() == ObjectKind.OBJECT_TYPE) {
      SqlCreateTypeStatement o = ((SqlFileImpl.FakeDefinition)resolved).delegates().filter(SqlCreateTypeStatement.class).first();
      SqlType type = o == null ? null : o.getSqlType();
      return type == null ? SqlType.UNKNOWN : type;
    }
    else if (resolved instanceof SqlTypedDefinition) {
      SqlTypedDefinition definition = (SqlTypedDefinition)resolved;
      SqlType type = SqlImplUtil.getSqlType(definition, this, refElement);
      // An unknown type for a typed definition falls back to a reserved-entity lookup by the
      // definition's name.
      return type == SqlType.UNKNOWN ? getReservedEntityType(definition.getName(), kind, definition) : type;
    }
    else if (resolved instanceof PsiObject && ((PsiObject)resolved).getKind() == ObjectKind.OBJECT_TYPE) {
      DbCustomType customType = ObjectUtils.tryCast(resolved, DbCustomType.class);
      // An object type with no super type and no typed attributes is treated as a scalar type
      // through convertUDTToDataType. Every other object type becomes a structured object-type
      // type.
      if (customType != null && customType.getSuperType() == null &&
          customType.getDasChildren(ObjectKind.OBJECT_ATTRIBUTE).filter(DasTypedObject.class).isEmpty()) {
        DataType dataType = getDatabaseDialect().convertUDTToDataType(customType);
        SqlType customSqlType = dataType == null ? null : SqlTypeFactory.of(dataType, this);
        return customSqlType != null ? customSqlType : SqlImplUtil.getSqlType(customType, customType, SqlImplUtil.getSqlDialectSafe(customType));
      }
      return SqlTableTypeBase.createObjectTypeType((PsiObject)resolved, refElement);
    }
    else if (resolved instanceof DasSynonym) {
      // Synonyms are followed to their final target, and only a table target yields a type.
      DasObject target = DasUtil.resolveFinalTarget((DasSynonym)resolved);
      PsiTable info = target instanceof PsiTable ? (PsiTable)target : null;
      return info != null ? SqlTableTypeBase.createType(info, refElement) : SqlType.UNKNOWN;
    }
    else if (resolved instanceof DasColumn) {
      return SqlImplUtil.getSqlType((DasColumn)resolved, this, resolved);
    }
    else if (resolved == null && SqlImplUtil.isTypeKind(kind)) {
      String name = ref.getReferenceName();
      return StringUtil.isEmpty(name) ? SqlType.UNKNOWN : SqlTypeFactory.of(DataTypeFactory.of(name), this);
    }
    else {
      // Other self-resolved names go to the reserved-entity lookup; anything else continues to the
      // second chain.
      if (resolved == refElement) return getReservedEntityType(ref.getReferenceName(), kind, refElement);
    }

    if (resolved instanceof PomTargetPsiElement) {
      // A reference resolved to a built-in function inside a call takes the call's type.
      if (((PomTargetPsiElement)resolved).getTarget() instanceof BuiltinFunction && refElement != null &&
          refElement.getParent() instanceof SqlFunctionCallExpression) {
        return ((SqlFunctionCallExpression)refElement.getParent()).getSqlType();
      }
    }
    else if (resolved instanceof SqlExpression) {
      return ((SqlExpression)resolved).getSqlType();
    }
    else if (resolved instanceof SqlDefinition && resolved.getParent() instanceof SqlSelectIntoClause) {
      SqlSelectClause clause = PsiTreeUtil.getPrevSiblingOfType(resolved.getParent(), SqlSelectClause.class);
      if (clause != null) {
        return SqlImplUtil.getSelectType(clause.getExpressions(), resolved);
      }
    }
    else {
      // kind is TABLE only when ref is non-null, so building an unresolved table type from ref
      // here is valid.
      if (kind == ObjectKind.TABLE) return SqlTableTypeBase.createUnresolvedTableType(ref);
      if (resolved instanceof DbCustomType && ((DbCustomType)resolved).getDelegate() instanceof DasTypedObject) {
        return SqlImplUtil.getSqlType((DasTypedObject)((DbCustomType)resolved).getDelegate(), this, resolved);
      }
      if (resolved instanceof DasTypedObject) {
        return SqlImplUtil.getSqlType((DasTypedObject)resolved, this, resolved);
      }
      if (resolved instanceof DasUserDefinedType) {
        return SqlImplUtil.getSqlType((DasUserDefinedType)resolved, resolved, this);
      }
    }

    return SqlType.UNKNOWN;
  }

  @NotNull
  public DFABuildingVisitor createDFAVisitor() {
    return new DFABuildingVisitor(this);
  }

  @NotNull
  public SqlErrorSpecHelper getErrorSpecHelper() {
    return SqlErrorSpecHelper.DEFAULT_INSTANCE;
  }

  /**
   * Captures the first non-null type that processReservedEntitiesWithType, or a subclass override
   * of it, reports. For example, nextval on a sequence gives the integer type. When nothing is
   * reported, TABLE kinds get the empty table type and named type kinds get a type built from the
   * name; everything else is UNKNOWN.
   */
  private SqlType getReservedEntityType(@Nullable String name, @NotNull ObjectKind kind, @NotNull PsiElement element) {
    final Ref<SqlType> ref = Ref.create();
    processReservedEntitiesWithType(name, element, true, new SqlScopeProcessor(name, this, JBIterable.empty(), element) {
      @Override
      public boolean isResultEmpty() {
        return ref.isNull();
      }

      @Override
      public boolean executeTarget(@Nullable DasObject target,
                                   @NotNull PsiElement element,
                                   @Nullable SqlType sqlType,
                                   Boolean forcedCaseSens,
                                   @NotNull ResolveState state) {
        if (sqlType != null) {
          ref.set(sqlType);
        }
        // Returning false once a type is captured stops processing, so later targets cannot
        // overwrite it.
        return sqlType == null;
      }
    });
    if (!ref.isNull()) return ref.get();

    if (kind == ObjectKind.TABLE) return SqlTableTypeBase.EMPTY_TABLE;
    if (StringUtil.isNotEmpty(name) && SqlImplUtil.isTypeKind(kind)) {
      return SqlTypeFactory.of(DataTypeFactory.of(name), this);
    }
    return SqlType.UNKNOWN;
  }

  /**
   * The target type of a star comes from its qualifier, or from the enclosing query when there is
   * no qualifier. That type is kept only where the context allows a star; in disallowed contexts
   * the result is UNKNOWN. With no target at all, the result is the empty table type rather than
   * UNKNOWN.
   */
  @NotNull
  private SqlType getAsteriskType(@NotNull PsiElement element) {
    PsiElement parent = element.getParent();
    SqlExpression qualifier = element instanceof SqlReferenceExpression ? ((SqlReferenceExpression)element).getQualifierExpression() : null;
    SqlType targetType = qualifier != null ? qualifier.getSqlType() : getUnqualifiedAsteriskType(element);
    if (targetType == null) return SqlTableTypeBase.EMPTY_TABLE;
    Dbms dbms = getDbms();
    // Two DBMS constants accept the target type without any context check.
    if (dbms == Dbms.CLICKHOUSE || dbms == Dbms.VERTICA) return targetType;
    if (parent instanceof SqlExpressionList && parent.getParent() instanceof SqlFunctionCallExpression) {
      // One DBMS family accepts a qualified star anywhere in a call's argument list.
      if (dbms.isPostgres() && qualifier != null) return targetType;
      BuiltinFunction definition = ((SqlFunctionCallExpression)parent.getParent()).getFunctionDefinition();
      if (definition == null) return SqlType.UNKNOWN;
      // The AND binds tighter than the OR. A qualified star is rejected when the dialect does not
      // support it in calls; any function other than count is rejected, with count_big also
      // allowed for one DBMS family. For example, sum(*) gives UNKNOWN, while COUNT(*) passes
      // because the name comparison ignores case.
      if (qualifier != null && !getDatabaseDialect().supportsQualifiedAsteriskInCalls() ||
          !Comparing.strEqual(definition.getName(), "count", false) &&
            !(dbms.isMicrosoft() && Comparing.strEqual(definition.getName(), "count_big", false))
      ) {
        return SqlType.UNKNOWN;
      }
    }
    else {
      // Climbs out of an enclosing qualified reference chain; for some families it also climbs
      // parentheses, so a star written as (t.*) is judged by the clause around it.
      PsiElement curParent = parent;
      while (curParent instanceof SqlReferenceExpression) curParent = curParent.getParent();
      if (dbms.isPostgres() || dbms.isHsqldb() || dbms.isH2()) {
        while (curParent instanceof SqlParenthesizedExpression) curParent = curParent.getParent();
      }
      // Outside calls, a star is allowed in a SELECT clause, directly in a DML instruction, or in
      // the FROM clause of a DML instruction. For one family it is also allowed in a generic
      // clause under DML.
      if (!(curParent instanceof SqlSelectClause) &&
          !(curParent instanceof SqlDmlInstruction) &&
          !(curParent instanceof SqlFromClause && curParent.getParent() instanceof SqlDmlInstruction) &&
          !(dbms.isMysql() &&
            PsiUtilCore.getElementType(curParent) == SqlCompositeElementTypes.SQL_CLAUSE &&
            curParent.getParent() instanceof SqlDmlInstruction)
      ) {
        return SqlType.UNKNOWN;
      }
    }

    return targetType;
  }


  /**
   * Shared pseudo-entities: nextval and currval are column-kind targets, and dual is a table-kind
   * target.
   */
  private interface ReservedEntities {
    ReservedEntity RE_NEXTVAL = new ReservedEntity("nextval", ObjectKind.COLUMN);
    ReservedEntity RE_CURRVAL = new ReservedEntity("currval", ObjectKind.COLUMN);
    ReservedEntity RE_DUAL = new ReservedEntity("dual", ObjectKind.TABLE);
  }


  /**
   * Lookup contract for built-in functions: get and contains look up a single name, byMatcher
   * filters by completion prefix, and forTokens returns the definitions as a collection.
   */
  public interface BuiltinFunctions {
    @Nullable
    SqlFunctionDefinition get(@Nullable String name);

    boolean contains(@Nullable String name);

    @NotNull
    Iterable<SqlFunctionDefinition> byMatcher(@NotNull PrefixMatcher matcher);

    @NotNull
    Collection<SqlFunctionDefinition> forTokens();
  }

  public static class BuiltinFunctionsMap implements BuiltinFunctions {
    private final Map<String, SqlFunctionDefinition> myMap;

    /**
     * Stores the caller's map reference as is. Later changes to that map show through, and lookups
     * are exact key matches, so case handling depends on how the keys were stored.
     */
    public BuiltinFunctionsMap(@NotNull Map<String, SqlFunctionDefinition> map) {
      myMap = map;
    }

    @Nullable
    @Override
    public SqlFunctionDefinition get(@Nullable String name) {
      return myMap.get(name);
    }

    @Override
    public boolean contains(@Nullable String name) {
      return myMap.containsKey(name);
    }

    @NotNull
    @Override
    public Iterable<SqlFunctionDefinition> byMatcher(@NotNull PrefixMatcher matcher) {
      // Keeps the definitions whose key the matcher accepts; filterMap drops the nulls for keys
      // that do not match. Iteration order follows the map.
      return JBIterable.from(myMap.entrySet()).filterMap(entry -> matcher.prefixMatches(entry.getKey()) ? entry.getValue() : null);
    }

    @NotNull
    @Override
    public Collection<SqlFunctionDefinition> forTokens() {
      // Returns the map's live values view.
      return myMap.values();
    }
  }
}

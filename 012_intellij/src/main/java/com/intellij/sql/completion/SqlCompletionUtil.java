/*
 * Builds SQL code-completion lookup items. The three-argument-set entry point addLookupElement
 * dispatches on the kind of candidate (alias, built-in function definition, database routine,
 * named PSI element or reference expression) to a builder. Each builder works out the display name
 * in the right identifier case, the icon, type and tail text, chained insert handlers and a
 * priority, then hands the item to the caller's consumer. addReferenceCompletionVariants runs a
 * completion scope processor over a reference's resolve variants and the dialect's reserved
 * entities. Further helpers build keyword, plain-text, boolean and enum value items, routine and
 * prototype items, and a combined "all columns" item, and decide whether auto-popup completion may
 * start.
 */
package com.intellij.sql.completion;

import com.google.common.collect.Iterables;
import com.intellij.codeInsight.completion.CompletionParameters;
import com.intellij.codeInsight.completion.InsertHandler;
import com.intellij.codeInsight.completion.PrefixMatcher;
import com.intellij.codeInsight.completion.PrioritizedLookupElement;
import com.intellij.codeInsight.completion.impl.CamelHumpMatcher;
import com.intellij.codeInsight.lookup.LookupElement;
import com.intellij.codeInsight.lookup.LookupElementBuilder;
import com.intellij.codeInsight.lookup.LookupElementPresentation;
import com.intellij.codeInsight.lookup.LookupElementRenderer;
import com.intellij.database.dialects.DatabaseDialect;
import com.intellij.database.dialects.DatabaseDialectEx;
import com.intellij.database.dialects.DatabaseDialects;
import com.intellij.database.model.DasArgument;
import com.intellij.database.model.DasColumn;
import com.intellij.database.model.DasObject;
import com.intellij.database.model.DasRoutine;
import com.intellij.database.model.DasTable;
import com.intellij.database.model.DasTypedObject;
import com.intellij.database.model.DataType;
import com.intellij.database.model.ObjectKind;
import com.intellij.database.psi.DbDataSource;
import com.intellij.database.psi.DbElement;
import com.intellij.database.psi.DbPresentation;
import com.intellij.database.util.Case;
import com.intellij.database.util.DasUtil;
import com.intellij.database.util.DdlBuilder;
import com.intellij.database.util.JdbcUtil;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.openapi.vfs.newvfs.VfsPresentationUtil;
import com.intellij.patterns.ElementPattern;
import com.intellij.patterns.PlatformPatterns;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiNameIdentifierOwner;
import com.intellij.psi.PsiNamedElement;
import com.intellij.psi.ResolveState;
import com.intellij.psi.SyntaxTraverser;
import com.intellij.psi.meta.PsiPresentableMetaData;
import com.intellij.psi.tree.IElementType;
import com.intellij.psi.util.PsiTreeUtil;
import com.intellij.psi.util.PsiUtilCore;
import com.intellij.sql.SqlNamesGenerator;
import com.intellij.sql.completion.SqlInsertHandlers.FunctionElementInsertHandler;
import com.intellij.sql.completion.options.SqlCodeCompletionSettings;
import com.intellij.sql.dialects.SqlLanguageDialect;
import com.intellij.sql.dialects.SqlLanguageDialectEx;
import com.intellij.sql.dialects.functions.SqlFunctionDefinition;
import com.intellij.sql.dialects.functions.SqlFunctionDefinition.Parameter;
import com.intellij.sql.dialects.functions.SqlFunctionDefinition.Prototype;
import com.intellij.sql.psi.SqlAlterStatement;
import com.intellij.sql.psi.SqlAsExpression;
import com.intellij.sql.psi.SqlElement;
import com.intellij.sql.psi.SqlExpression;
import com.intellij.sql.psi.SqlFromClause;
import com.intellij.sql.psi.SqlIdentifier;
import com.intellij.sql.psi.SqlInsertDmlInstruction;
import com.intellij.sql.psi.SqlNameElement;
import com.intellij.sql.psi.SqlPrefixedElement;
import com.intellij.sql.psi.SqlQueryExpression;
import com.intellij.sql.psi.SqlReferenceExpression;
import com.intellij.sql.psi.SqlSelectClause;
import com.intellij.sql.psi.SqlStringLiteralExpression;
import com.intellij.sql.psi.SqlTableExpression;
import com.intellij.sql.psi.SqlTableType;
import com.intellij.sql.psi.SqlType;
import com.intellij.sql.psi.impl.SqlFileImpl;
import com.intellij.sql.psi.impl.SqlImplUtil;
import com.intellij.sql.psi.impl.SqlPsiMiscUtil;
import com.intellij.sql.psi.impl.SqlReferenceImpl;
import com.intellij.sql.psi.impl.SqlScopeProcessor;
import com.intellij.sql.psi.impl.SqlTypeFactory;
import com.intellij.ui.LayeredIcon;
import com.intellij.util.Consumer;
import com.intellij.util.Function;
import com.intellij.util.containers.ContainerUtil;
import com.intellij.util.containers.JBIterable;

import icons.DatabaseIcons;

import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.function.BiConsumer;

import javax.swing.Icon;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import static com.intellij.codeInsight.completion.PrioritizedLookupElement.withGrouping;
import static com.intellij.codeInsight.completion.PrioritizedLookupElement.withPriority;
import static com.intellij.codeInsight.lookup.LookupElementBuilder.create;
import static com.intellij.database.util.DasUtil.NO_NAME;
import static com.intellij.database.util.DasUtil.getParameters;
import static com.intellij.database.util.DbImplUtil.getDatabaseDialect;
import static com.intellij.database.util.DbSqlUtil.isQuoted;
import static com.intellij.database.util.DbSqlUtil.isSqlObject;
import static com.intellij.database.util.QNameUtil.getQualifiedName;
import static com.intellij.openapi.util.text.StringUtil.isQuotedString;
import static com.intellij.openapi.util.text.StringUtil.unquoteString;
import static com.intellij.psi.util.PsiTreeUtil.isContextAncestor;
import static com.intellij.sql.completion.SqlInsertHandlers.ADD_RPAREN_LOOKUP_HANDLER;
import static com.intellij.sql.completion.SqlInsertHandlers.ADD_TABLE_ALIAS_HANDLER;
import static com.intellij.sql.completion.SqlInsertHandlers.getQuoteAndDotHandler;
import static com.intellij.sql.dialects.functions.SqlFunctionsUtil.isAssignable;
import static com.intellij.sql.psi.SqlCompositeElementTypes.SQL_COLUMN_SHORT_REFERENCE;
import static com.intellij.sql.psi.SqlCompositeElementTypes.SQL_SHORT_REFERENCE;
import static com.intellij.sql.psi.SqlCompositeElementTypes.SQL_TABLE_REFERENCE;
import static com.intellij.sql.psi.SqlTokens.SQL_FLOAT_TOKEN;
import static com.intellij.sql.psi.SqlTokens.SQL_INTEGER_TOKEN;
import static com.intellij.sql.psi.impl.SqlPsiMiscUtil.addReturnTypeText;
import static com.intellij.util.ObjectUtils.tryCast;
import static com.intellij.util.containers.ContainerUtil.emptyList;
import static com.intellij.util.containers.ContainerUtil.newHashSet;

public class SqlCompletionUtil {
  /**
   * Matches integer and float literal tokens; isCompletionAllowed uses it to keep the auto-popup
   * from opening right after a number.
   */
  private static final ElementPattern<PsiElement> NUMERIC_LITERAL = PlatformPatterns.psiElement()
    .withElementType(PlatformPatterns.elementType().oneOf(SQL_INTEGER_TOKEN, SQL_FLOAT_TOKEN));
  /**
   * Compared case-insensitively with the name of a routine's first argument on Oracle; on a match,
   * getSignatureArguments drops that argument from the shown signature.
   */
  private static final String SELF = "SELF";

  /**
   * Shorthand with no forced context, no place context and no expected types.
   */
  public static boolean addLookupElement(@NotNull SqlLanguageDialectEx dialect, @NotNull Object t, @NotNull Consumer<? super LookupElement> resultSet, boolean addDot, double forcePriority) {
    return addLookupElement(dialect, t, null, resultSet, addDot, forcePriority, null);
  }

  public static boolean addLookupElement(@NotNull SqlLanguageDialectEx dialect, @NotNull Object t,
                                         @Nullable PsiElement forcedContext, @NotNull Consumer<? super LookupElement> resultSet,
                                         boolean addDot, double forcePriority, @Nullable PsiElement context) {
    return addLookupElement(dialect, t, forcedContext, resultSet, addDot, forcePriority, context, emptyList());
  }

  /**
   * The order of the checks matters: a DasRoutine that is also a PsiNamedElement must reach
   * forProcedureInfo before the general named-element branch. Reference expressions are kept out
   * of that branch so that forSqlReference handles them. Returns whether anything was passed to
   * resultSet, and false for any other object type.
   */
  public static boolean addLookupElement(@NotNull SqlLanguageDialectEx dialect,
                                         @NotNull Object t,
                                         @Nullable PsiElement forcedContext,
                                         @NotNull Consumer<? super LookupElement> resultSet,
                                         boolean addDot, double forcePriority,
                                         @Nullable PsiElement context,
                                         @NotNull Collection<SqlType> expectedSqlTypes) {
    DatabaseDialectEx databaseDialect = dialect.getDatabaseDialect();

    if (t instanceof SqlAsExpression) {
      return forAlias((SqlAsExpression)t, forcedContext, resultSet, databaseDialect, context);
    }
    else if (t instanceof SqlFunctionDefinition) {
      return forSqlFunction(dialect, (SqlFunctionDefinition)t, resultSet);
    }
    else if (t instanceof DasRoutine && t instanceof PsiNamedElement) {
      return forProcedureInfo((PsiNamedElement)t, resultSet, dialect, context);
    }
    else if (t instanceof PsiNamedElement && !(t instanceof SqlReferenceExpression)) {
      return forPsiNamedElement((PsiNamedElement)t, forcedContext, resultSet,
                                addDot, forcePriority, databaseDialect, context, expectedSqlTypes);
    }
    else if (t instanceof SqlReferenceExpression) {
      return forSqlReference((SqlReferenceExpression)t, resultSet, context);
    }
    return false;
  }

  /**
   * With a name prefix, the lookup string is the prefix plus the raw name, while the shown text
   * quotes the name through the dialect. For example, prefix "p" and name "n" give the lookup
   * string "pn". A prefix handler then writes the prefixed name on insert.
   */
  private static boolean forSqlReference(@NotNull SqlReferenceExpression r, @NotNull Consumer<? super LookupElement> resultSet, PsiElement context) {
    SqlIdentifier identifier = r.getIdentifier();
    String prefix = identifier == null ? null : identifier.getNamePrefix();
    DatabaseDialectEx dialect = SqlImplUtil.getSqlDialectSafe(r).getDatabaseDialect();
    String name = r.getName();
    LookupElementBuilder builder;
    if (prefix != null) {
      builder = create(prefix + name)
        .withPresentableText(prefix + dialect.quoteIdentifier(name, false, false))
        .withInsertHandler(SqlInsertHandlers.createPrefixHandler(name, prefix, dialect));
    }
    else {
      builder = create(name);
    }

    // The qualifier handler is chained after any existing handler, so both run. It is skipped when
    // the completion place is a short reference.
    if (canQualify(context)) {
      builder = builder.withInsertHandler(SqlInsertHandlers.chainHandlers(builder.getInsertHandler(), SqlInsertHandlers.createQualifierHandler(dialect)));
    }
    resultSet.consume(builder);
    return true;
  }

  /**
   * Only the two short-reference element types count as not qualifiable; null and every other type
   * return true.
   */
  public static boolean canQualify(@Nullable IElementType elementType) {
    return elementType != SQL_COLUMN_SHORT_REFERENCE && elementType != SQL_SHORT_REFERENCE;
  }

  /**
   * Null and non-reference elements are treated as qualifiable; only a reference whose element
   * type is a short reference is not.
   */
  public static boolean canQualify(@Nullable PsiElement element) {
    return !(element instanceof SqlReferenceExpression) || canQualify(((SqlReferenceExpression)element).getReferenceElementType());
  }

  /**
   * Adds one item per prototype, each with priority 1. Returns false when the definition has no
   * prototypes, so the caller knows nothing was added.
   */
  private static boolean forSqlFunction(@NotNull SqlLanguageDialectEx dialect, @NotNull SqlFunctionDefinition f, @NotNull Consumer<? super LookupElement> resultSet) {
    SqlFunctionDefinition.Prototype[] prototypes = f.getPrototypes();

    if (prototypes.length == 0) {
      return false;
    }
    for (Prototype prototype : prototypes) {
      resultSet.consume(withPriority(createLookupItem(prototype, dialect), 1));
    }

    return true;
  }

  /**
   * The item's object pairs the forced context with the alias in a SqlQualifiedResolveResult. An
   * alias whose computed name is null or empty produces no item.
   */
  private static boolean forAlias(@NotNull SqlAsExpression t,
                                  @Nullable PsiElement forcedContext,
                                  @NotNull Consumer<? super LookupElement> resultSet,
                                  @NotNull DatabaseDialect databaseDialect,
                                  @Nullable PsiElement context) {
    String name = calcName(t, SqlPsiMiscUtil::getAliasCase);
    if (StringUtil.isEmpty(name)) return false;
    LookupElementBuilder item = LookupElementBuilder.create(new SqlQualifiedResolveResult(forcedContext, t), name)
      .withInsertHandler(getQuoteAndDotHandler(t, databaseDialect, false, isQuotedPlace(context)));

    // The qualified name of the forced context is shown as tail text only when that context is a
    // DasObject but not a data source. Without a forced context, no qualifier handler is chained
    // for aliases.
    if (forcedContext != null) {
      //noinspection ConstantConditions
      String qname = !(forcedContext instanceof DbDataSource) && forcedContext instanceof DasObject ? getQualifiedName((DasObject)forcedContext) : null;
      if (StringUtil.isNotEmpty(qname)) {
        item = item.withTailText(" (" + qname + ")", true);
      }

      if (canQualify(context)) {
        item = item.withInsertHandler(SqlInsertHandlers.chainHandlers(item.getInsertHandler(), SqlInsertHandlers.createQualifierHandler((DatabaseDialectEx)databaseDialect)));
      }
    }

    // Aliases get grouping 1 and priority 10, against 5 or 10 for plain database objects in
    // forPsiNamedElement.
    resultSet.consume(withPriority(withGrouping(item, 1), 10));
    return true;
  }

  /**
   * Runs a SqlCompletionScopeProcessor over the reference's resolve variants and then over the
   * dialect's reserved entities. If nothing matched and missing columns may be offered, it retries
   * without the qualifier. acceptedElementConsumer is passed through to the processor.
   */
  public static void addReferenceCompletionVariants(@NotNull SqlReferenceImpl reference,
                                                    @NotNull PrefixMatcher prefixMatcher,
                                                    @NotNull Consumer<LookupElement> resultSet,
                                                    @Nullable BiConsumer<? super DasObject, PsiElement> acceptedElementConsumer) {
    SqlElement refElement = (SqlElement)reference.getElement();
    SqlLanguageDialectEx dialect = SqlImplUtil.getSqlDialectSafe(refElement);

    List<DbDataSource> dataSources = SqlImplUtil.getDataSources(SqlImplUtil.getTopLevelSqlFile(refElement.getContainingFile()));
    // Rebuilds the matcher from the same prefix as a case-insensitive camel-hump matcher, whatever
    // the incoming matcher's settings were.
    CamelHumpMatcher adjustedMatcher = new CamelHumpMatcher(prefixMatcher.getPrefix(), false);
    boolean missingFrom = hasMissingFrom(refElement);
    SqlExpression qualifier = reference.getQualifier();
    // Routine filtering by qualifier type happens only on PostgreSQL, only with a qualifier, and
    // only when the reference could resolve to a function used as a column; otherwise the
    // qualifier type stays UNKNOWN.
    boolean filterPgRoutines = qualifier != null && dialect.getDbms().isPostgres() && SqlImplUtil.canResolveToPgFunctionColumn(refElement);
    SqlType qualifierType = filterPgRoutines ? qualifier.getSqlType() : SqlType.UNKNOWN;

    Set<ObjectKind> expectedTypesStrict = reference.getExpectedTargetTypesStrict(dialect);
    boolean addColumns = shouldAddMissingColumns(reference);
    SqlScopeProcessor processor =
      new SqlCompletionScopeProcessor(dialect, dataSources, refElement, addColumns, adjustedMatcher, resultSet, missingFrom,
                                      filterPgRoutines, qualifierType, expectedTypesStrict, acceptedElementConsumer);
    // Resolve variants are walked only when the reference accepts the processor's expected target
    // types. Reserved entities below are processed in every case.
    if (reference.initExpectedTargetTypes(processor)) {
      reference.processResolveVariants(processor);
    }

    dialect.processReservedEntitiesWithType(null, refElement, false, processor);

    // Fallback for a column reference in a SELECT list whose FROM is missing. When the qualifier
    // is itself a reference that does not resolve, the expected type is reset to the reference's
    // target kind and unqualified variants are processed. This still offers columns under an
    // unknown qualifier.
    if (processor.isResultEmpty() && addColumns) {
      SqlExpression qualifierExpression = reference.getQualifierExpression();
      if (qualifierExpression instanceof SqlReferenceExpression && ((SqlReferenceExpression)qualifierExpression).resolve() == null) {
        Set<ObjectKind> expectedTypes = Collections.singleton(reference.getReferenceElementType().getTargetKind());
        processor.handleEvent(SqlScopeProcessor.EXPECTED_TYPE, expectedTypes);
        reference.processUnqualifiedResolveVariants(processor, ResolveState.initial());
      }
    }
  }

  /**
   * Looks at the nearest enclosing query that has a SELECT clause. It is "missing" when that query
   * has no table expression or no FROM clause. Returns false when there is no such query.
   */
  public static boolean hasMissingFrom(SqlElement refElement) {
    boolean missingFrom = false;
    SqlQueryExpression closestSelect = SyntaxTraverser.psiApi()
      .parents(refElement).filter(SqlQueryExpression.class).filter(query -> query.getSelectClause() != null)
      .first();
    if (closestSelect != null) {
      SqlTableExpression tableExpression = closestSelect.getTableExpression();
      missingFrom = tableExpression == null || tableExpression.getFromClause() == null;
    }
    return missingFrom;
  }

  /**
   * True only for a column reference that lies strictly inside the SELECT clause of its nearest
   * query, when that query has no FROM clause or the FROM clause has no from-expression.
   */
  private static boolean shouldAddMissingColumns(@NotNull SqlReferenceImpl reference) {
    if (reference.getReferenceElementType().getTargetKind() != ObjectKind.COLUMN) return false;

    SqlQueryExpression query = PsiTreeUtil.getParentOfType(reference.getElement(), SqlQueryExpression.class);
    if (query == null) return false;

    if (!isContextAncestor(query.getSelectClause(), reference.getElement(), true)) return false;

    SqlTableExpression tableExpression = query.getTableExpression();
    SqlFromClause fromClause = tableExpression != null ? tableExpression.getFromClause() : null;

    return fromClause == null || fromClause.getFromExpression() == null;
  }

  /**
   * Explicit invocations are always allowed; auto-popup is checked against the character before
   * the caret. At offset 0 the index is -1, no element is looked up, and completion is allowed.
   * After typing "12", the previous token is an integer literal, so the popup is refused.
   */
  public static boolean isCompletionAllowed(@NotNull CompletionParameters parameters) {
    if (!parameters.isAutoPopup()) return true;

    int offset = parameters.getOffset() - 1;
    PsiFile file = parameters.getOriginalFile();
    PsiElement element = offset >= 0 && offset < file.getTextLength() ? file.findElementAt(offset) : null;
    return element == null || !NUMERIC_LITERAL.accepts(element);
  }

  /**
   * Builds the item for a table, column, file-level definition or other named element. The item
   * shows a cased name, icon, type text and parent tail text. Its priority favours expected-type
   * matches and deeper database objects, and optional handlers add quoting, qualification and a
   * table alias.
   */
  private static boolean forPsiNamedElement(@NotNull PsiNamedElement o, @Nullable PsiElement forcedContext,
                                            @NotNull Consumer<? super LookupElement> resultSet, boolean addDot, double forcePriority,
                                            @NotNull DatabaseDialect databaseDialect, @Nullable PsiElement element,
                                            @NotNull Collection<SqlType> expectedSqlTypes) {
    String name = calcName(o, SqlPsiMiscUtil::getIdentifierCase);
    if (StringUtil.isEmpty(name)) return false;

    // Presentable metadata provides its own icon; other elements are asked for their icon with no
    // flags.
    Icon icon;
    if (o instanceof PsiPresentableMetaData) {
      icon = ((PsiPresentableMetaData)o).getIcon();
    }
    else {
      icon = o.getIcon(0);
    }
    //noinspection ConstantConditions
    LookupElementBuilder lookup = create(new SqlQualifiedResolveResult(forcedContext, o), name)
      .withTypeText(typeText(o))
      .withInsertHandler(getQuoteAndDotHandler(o, databaseDialect, addDot, isQuotedPlace(element)))
      .withIcon(icon);

    // For prefixed elements the shown text is the prefix plus the dialect-quoted raw name, while
    // the lookup string keeps the computed name.
    String prefix = getPrefix(o);
    if (prefix != null) {
      lookup = lookup.withPresentableText(prefix + databaseDialect.quoteIdentifier(o.getName(), false, false));
    }

    // Names with spaces get extra lookup strings with underscores, so typing an underscore still
    // matches. For example, "Order Date" adds "order_date" and "Order_Date".
    if (name.contains(" ")) {
      lookup = lookup.withLookupString(name.toLowerCase(Locale.ENGLISH).replaceAll(" ", "_")).withLookupString(name.replaceAll(" ", "_"));
    }


    // The tail context is the element's own DAS parent when no forced context is given; otherwise
    // it is the forced context, if that is a DasObject.
    DasObject context = forcedContext == null && o instanceof DasObject ?
                        ((DasObject)o).getDasParent() : tryCast(forcedContext, DasObject.class);
    if (context != null) {
      String qname = context instanceof DbDataSource ? null : getQualifiedName(context);
      if (StringUtil.isNotEmpty(qname)) lookup = lookup.withTailText(" (" + qname + ")", true);
    }

    // The base priority is 150 for an expected-type match, else 5 for DbElements and 10 for
    // others. Then 0.1 is added for the element and for each DAS ancestor. For example, a
    // non-matching DbElement column under a table under a schema with no parent scores 5 + 0.3 =
    // 5.3. The final value is raised to forcePriority if that is higher.
    double priority = isTypeMatch(o, expectedSqlTypes) ? 150 : o instanceof DbElement ? 5 : 10;
    for (DasObject cur = tryCast(o, DasObject.class); cur != null; cur = cur.getDasParent()) priority += 0.1;
    if (canQualify(element)) {
      lookup = lookup.withInsertHandler(SqlInsertHandlers.chainHandlers(lookup.getInsertHandler(), SqlInsertHandlers.createQualifierHandler((DatabaseDialectEx)databaseDialect)));
    }

    // A suggested alias is shown after the table name and inserted by a chained handler. This
    // happens only for a named table completed at a table reference, with the auto-alias setting
    // on, and outside INSERT column lists and ALTER statements.
    if (o instanceof DasTable &&
        o.getName() != null &&
        element instanceof SqlReferenceExpression &&
        ((SqlReferenceExpression)element).getReferenceElementType() == SQL_TABLE_REFERENCE &&
        SqlCodeCompletionSettings.getInstance().isAutoAliasTable() &&
        !skipAlias(element)) {
      lookup = lookup
        .withPresentableText(lookup.getLookupString() + " " + SqlNamesGenerator.suggestAliasName(o.getName(), element))
        .withInsertHandler(SqlInsertHandlers.chainHandlers(lookup.getInsertHandler(), ADD_TABLE_ALIAS_HANDLER));
    }

    resultSet.consume(withPriority(lookup, Math.max(forcePriority, priority)));

    return true;
  }

  /**
   * True inside the column list of an enclosing INSERT, or anywhere within an ALTER statement.
   */
  private static boolean skipAlias(@NotNull PsiElement element) {
    SqlInsertDmlInstruction insert = PsiTreeUtil.getContextOfType(element, SqlInsertDmlInstruction.class);
    if (insert != null && PsiTreeUtil.isAncestor(insert.getColumnsList(), element, true)) return true;
    if (PsiTreeUtil.getContextOfType(element, SqlAlterStatement.class) != null) return true;
    return false;
  }

  /**
   * True only when the completion place is a reference expression written as a quoted identifier;
   * the quote handler uses this.
   */
  private static boolean isQuotedPlace(@Nullable PsiElement element) {
    return element instanceof SqlReferenceExpression && ((SqlReferenceExpression)element).isQuotedIdentifier();
  }

  /**
   * Primary-key and foreign-key columns never count as a type match. Elements without a typed DAS
   * form, or an empty set of expected types, give false. Otherwise isAssignable is called with
   * each expected type first and the object's SQL type second, and any success counts.
   */
  private static boolean isTypeMatch(@NotNull PsiNamedElement o,
                                     @NotNull Collection<SqlType> expectedSqlTypes) {
    if (o instanceof DasColumn && (DasUtil.isPrimary(((DasColumn)o)) || DasUtil.isForeign(((DasColumn)o)))) return false;

    SqlType ownType = o instanceof DasTypedObject ? SqlImplUtil.getSqlType((DasTypedObject)o, SqlImplUtil.getSqlDialectSafe(o), o) : null;
    if (ownType == null || expectedSqlTypes.size() == 0) return false;

    return expectedSqlTypes.stream().anyMatch(t -> isAssignable(t, ownType));
  }

  @Nullable
  private static String calcName(@NotNull PsiNamedElement o, @NotNull Function<? super PsiFile, Case> plainCaseGetter) {
    String roughName = roughName(o);
    return StringUtil.isEmpty(roughName) ? null : getMode(o.getContainingFile(), o, plainCaseGetter).apply(roughName);
  }

  private static @NotNull Case getMode(@Nullable PsiFile file, @NotNull PsiNamedElement o, @NotNull Function<? super PsiFile, Case> plainCaseGetter) {
    return hasPlainIdentifier(o) ? plainCaseGetter.fun(file) : SqlPsiMiscUtil.getQuotedIdentifierCase(file);
  }

  /**
   * An object defined in SQL is plain when it is not quoted. For a database object, the name is
   * quoted through its dialect, and the object is plain when the dialect left the result unquoted.
   * SQL name elements are plain when not quoted. Everything else counts as not plain.
   */
  public static boolean hasPlainIdentifier(PsiElement t) {
    if (t instanceof DasObject) {
      DasObject obj = (DasObject)t;
      boolean isSql = isSqlObject(obj);
      if (isSql) return !isQuoted(obj);

      // DbElements use their own database dialect; other DAS objects fall back to the generic
      // dialect.
      DatabaseDialectEx dialect = t instanceof DbElement ? getDatabaseDialect((DbElement)t) : DatabaseDialects.getGenericDialect();
      String id = dialect.quoteIdentifier(obj.getName(), false, false);
      return !dialect.isQuotedIdentifier(id);
    }
    else if (t instanceof SqlNameElement) {
      return !isQuoted((SqlNameElement)t);
    }
    return false;
  }

  @Nullable
  private static String roughName(@NotNull PsiNamedElement o) {
    if (o instanceof SqlFileImpl.FakeDefinition) {
      String origin = ((SqlFileImpl.FakeDefinition)o).getOriginalName();
      if (origin != null) return origin;
    }

    String prefix = getPrefix(o);

    return prefix == null ? o.getName() : prefix + o.getName();
  }

  @Nullable
  private static String typeText(@NotNull PsiNamedElement t) {
    if (t instanceof DasTypedObject) return JdbcUtil.getJdbcTypeName(((DasTypedObject)t).getDataType());
    if (t instanceof SqlFileImpl.FakeDefinition) return ((SqlFileImpl.FakeDefinition)t).getTypeName();
    if (t instanceof DbElement) return ((DbElement)t).getDataSource().getName();

    VirtualFile file = PsiUtilCore.getVirtualFile(t);
    return file == null ? t.getName() : VfsPresentationUtil.getPresentableNameForUI(t.getProject(), file);
  }

  @Nullable
  static SqlPrefixedElement getPrefixed(@NotNull PsiNamedElement o) {
    return tryCast(o instanceof PsiNameIdentifierOwner ? ((PsiNameIdentifierOwner)o).getNameIdentifier() : o, SqlPrefixedElement.class);
  }

  @Nullable
  private static String getPrefix(@NotNull PsiNamedElement o) {
    SqlPrefixedElement prefixed = getPrefixed(o);
    return prefixed == null ? null : prefixed.getNamePrefix();
  }

  /**
   * Routines get priority 0, below the priorities used for other database objects here.
   */
  private static boolean forProcedureInfo(@NotNull PsiNamedElement o, @NotNull Consumer<? super LookupElement> resultSet,
                                          @NotNull SqlLanguageDialectEx dialect,
                                          @Nullable PsiElement context) {
    LookupElement procedureLookup = PrioritizedLookupElement.withPriority(
      createLookupItem(o.getProject(), (DasRoutine)o, dialect, context), 0
    );

    resultSet.consume(procedureLookup);

    return true;
  }

  /**
   * The entity name keeps its case when forcedCaseSens is set; otherwise the file's identifier
   * case is applied. The item is bold, with an icon chosen by object kind.
   */
  @NotNull
  public static LookupElement createEntityLookupItem(@NotNull PsiFile psiFile, @NotNull String entityName, @Nullable SqlType type,
                                                     @NotNull ObjectKind kind, boolean forcedCaseSens) {
    @SuppressWarnings("ConstantConditions") LookupElementBuilder builder = create(forcedCaseSens ? entityName : SqlPsiMiscUtil.getIdentifierCase(psiFile).apply(entityName))
      .bold()
      .withTypeText(getTypeText(type, kind))
      .withIcon(DbPresentation.getIcon(kind));
    return builder;
  }

  @Nullable
  private static String getTypeText(@Nullable SqlType type, @NotNull ObjectKind kind) {
    if (type instanceof SqlTableType) {
      return null;
    }
    else if (type == null || type == SqlTypeFactory.REFERENCE) {
      return StringUtil.toLowerCase(kind.name());
    }
    else {
      return type.getDisplayName();
    }
  }

  /**
   * Extra lookup strings are added only when aliases is non-empty.
   */
  @SuppressWarnings("ConstantConditions")
  @NotNull
  public static LookupElementBuilder createLookupItem(@NotNull String str,
                                                      boolean boldness,
                                                      boolean caseSensitivity,
                                                      @Nullable InsertHandler<LookupElement> handler,
                                                      @NotNull Collection<String> aliases) {
    LookupElementBuilder element = LookupElementBuilder.create(str).withBoldness(boldness).withCaseSensitivity(caseSensitivity).withInsertHandler(handler);
    return aliases.isEmpty() ? element : element.withLookupStrings(aliases);
  }

  /**
   * True when the element is inside the target reference of its nearest ALTER statement. The
   * non-strict check also accepts the reference itself.
   */
  private static boolean isAlterTarget(@Nullable PsiElement element) {
    SqlAlterStatement alter = PsiTreeUtil.getParentOfType(element, SqlAlterStatement.class);
    return alter != null && PsiTreeUtil.isContextAncestor(alter.getAlterTargetReference(), element, false);
  }

  public static boolean isModificationTarget(@Nullable PsiElement element) {
    return SqlPsiMiscUtil.isDropTarget(element) || isAlterTarget(element);
  }

  /**
   * Builds a routine item whose shown text is the name plus its parameter list, with the return
   * type as type text. The insert handler's options depend on the database and on whether the
   * place is a DROP or ALTER target.
   */
  public static LookupElement createLookupItem(@NotNull final Project project, @NotNull final DasRoutine def,
                                               @NotNull final SqlLanguageDialectEx sqlDialect, @Nullable PsiElement context) {
    @NotNull DatabaseDialectEx dialect = sqlDialect.getDatabaseDialect();
    Iterable<? extends DasArgument> parameters = getSignatureArguments(def, dialect);
    // Identifiers are written plain, without dialect quoting, so the routine name and parameter
    // names appear unquoted.
    DdlBuilder builder = new DdlBuilder() {
      @Override
      public @NotNull DdlBuilder identifier(@NotNull String name) {
        return plain(name);
      }
    }
      .withDialect(dialect)
      .applyCodeStyle(project);

    // One builder is reused: the name is read first, then clear() empties it before the parameter
    // text and again before the return-type text.
    builder.identifier(def.getName());
    String name = builder.getStatement();
    boolean isModificationTarget = isModificationTarget(context);
    // Only PostgreSQL counts as supporting overloads here.
    boolean supportsOverloads = dialect.getDbms().isPostgres();
    // On Microsoft databases, outside any SELECT clause, the routine is called without parentheses
    // and its arguments are separated by a space.
    boolean noParensCall = dialect.getDbms().isMicrosoft() && PsiTreeUtil.getParentOfType(context, SqlSelectClause.class) == null;

    boolean modificationNoOverloads = isModificationTarget && !supportsOverloads;
    boolean useSpaces = noParensCall || modificationNoOverloads;
    // Parameters are dropped when the routine has none, or when a DROP/ALTER target is on a
    // database without overloads.
    boolean noParams = Iterables.isEmpty(parameters) || modificationNoOverloads;

    // For arguments a and b, the result is "(a <type>, b <type>)"; with useSpaces it is " a
    // <type>, b <type>" with no parentheses.
    String parametersText = addParametersText(builder.clear(), parameters, useSpaces).getStatement();
    String returnTypeText = addReturnTypeText(builder.clear(), def.getReturnArgument()).getStatement();

    // Looks up a built-in function of the same name so that its matching prototype can be passed
    // to the insert handler.
    SqlFunctionDefinition definition = sqlDialect.getSupportedFunctions().get(name);

    return create(def, name)
      .withIcon(DatabaseIcons.Function)
      .withPresentableText(name + parametersText)
      .withTypeText(returnTypeText)
      .withInsertHandler(new FunctionElementInsertHandler(dialect.getDbms(), useSpaces, noParams, isModificationTarget && supportsOverloads ? parametersText : null,
                                                          definition, findMatchingPrototype(def, definition)));
  }

  @Nullable
  private static SqlFunctionDefinition.Prototype findMatchingPrototype(@NotNull DasRoutine def, @Nullable SqlFunctionDefinition definition) {
    if (definition == null) return null;
    Iterable<? extends DasArgument> arguments = def.getArguments();
    for (Prototype prototype: definition.getPrototypes()) {
      Iterator<? extends DasArgument> iterator = arguments.iterator();
      boolean match = true;
      for(Parameter param: prototype.getParams()) {
        if (!(param instanceof SqlFunctionDefinition.SimpleParameter) || !iterator.hasNext()) {
          match = false;
          break;
        }
        DasArgument argument = iterator.next();
        DataType type = argument.getDataType();
        DataType type2 = ((SqlFunctionDefinition.SimpleParameter)param).getType().getDataType();
        if (!type.equals(type2)) {
          match = false;
          break;
        }
      }
      if (match && !iterator.hasNext()) return prototype;
    }

    return null;
  }

  @NotNull
  private static Iterable<? extends DasArgument> getSignatureArguments(@NotNull DasRoutine def,
                                                                       @NotNull DatabaseDialectEx dialect) {
    Iterable<? extends DasArgument> parameters = getParameters(def);
    if (dialect.getDbms().isOracle()) {
      Iterator<? extends DasArgument> iterator = def.getArguments().iterator();
      if (iterator.hasNext() && SELF.equalsIgnoreCase(iterator.next().getName())) {
        parameters = ((JBIterable<? extends DasArgument>)parameters).skip(1);
      }
    }
    return parameters;
  }

  @NotNull
  public static DdlBuilder addParametersText(@NotNull DdlBuilder builder,
                                             @NotNull Iterable<? extends DasArgument> parameters,
                                             boolean useSpaces) {
    builder.symbol(useSpaces ? " " : "(");
    boolean first = true;
    for (DasArgument p : parameters) {
      if (first) first = false;
      else builder.symbol(",").space();

      String name = p.getName();
      // Reference comparison with the NO_NAME sentinel: only unnamed arguments skip the name and
      // its trailing space.
      if (name != NO_NAME) {
        builder.identifier(name).symbol(" ");
      }
      builder.type(p);
    }
    return builder.symbol(useSpaces ? "" : ")");
  }

  /**
   * The lookup string is the function name, matched case-insensitively. The renderer shows the
   * parameter block as tail text and the return type as type text. The handler is told whether the
   * function may be called without parentheses and whether the prototype has no parameters.
   */
  public static LookupElement createLookupItem(@NotNull final SqlFunctionDefinition.Prototype prototype, @NotNull SqlLanguageDialect dialect) {
    return LookupElementBuilder.create(prototype, prototype.getFunction().getName())
      .withCaseSensitivity(false)
      .withRenderer(new LookupElementRenderer<LookupElement>() {
        @Override
        public void renderElement(@NotNull LookupElement element, @NotNull LookupElementPresentation presentation) {
          presentation.setIcon(DatabaseIcons.Function);
          presentation.setItemText(element.getLookupString());
          String params = new SqlFunctionDefinition.ParameterBlock(-1, prototype.getBlockType(), prototype.getParams(), false).toString();
          presentation.appendTailText(params, true);
          presentation.setTypeText(prototype.getReturnType().getDisplayName());
        }
      })
      .withInsertHandler(new FunctionElementInsertHandler(dialect.getDbms(), ((SqlLanguageDialectEx)dialect).canBeCalledWithoutParens(prototype),
                                                          prototype.getParams().length == 0, null, prototype.getFunction(), prototype));
  }

  /**
   * Inserts lookupString, but the list shows presentationString instead.
   */
  public static LookupElement createTextLookup(String lookupString, String presentationString, double priority) {
    return withPriority(
      LookupElementBuilder.create(lookupString).withRenderer(new LookupElementRenderer<LookupElement>() {
        @Override
        public void renderElement(@NotNull LookupElement element, @NotNull LookupElementPresentation presentation) {
          presentation.setItemText(presentationString);
        }
      }), priority
    );
  }

  @NotNull
  public static LookupElement createKeywordLookupElement(@NotNull Case keywordCase, @NotNull String str,
                                                         @Nullable InsertHandler<LookupElement> handler, double correction) {
    return createKeywordLookupElement(keywordCase, str, handler, correction, ContainerUtil.emptyList());
  }

  @NotNull
  public static LookupElement createKeywordLookupElement(@NotNull Case keywordCase, @NotNull String str,
                                                         @Nullable InsertHandler<LookupElement> handler, double correction, @NotNull Collection<String> aliases) {
    // Matching is case-sensitive only when the keyword case is fixed to UPPER or LOWER.
    boolean caseSensitive = keywordCase == Case.UPPER || keywordCase == Case.LOWER;

    // Keywords start at priority 5; correction shifts it, so -1 gives 4.
    return withPriority(createLookupItem(keywordCase.apply(str), true, caseSensitive, handler, aliases), 5 + correction);
  }

  /**
   * Tries the column's raw data type first (booleans, enum values). Only when that adds nothing
   * does it map the column to a SqlType and try again through the overload below.
   */
  public static void addItemsFromExpectedColumnType(@NotNull Consumer<? super LookupElement> consumer, @NotNull DasColumn column, @NotNull PsiElement place) {
    SqlLanguageDialectEx dialect = SqlImplUtil.getSqlDialectSafe(place);
    if (addValuesFromDataType(consumer, column.getDataType(), place instanceof SqlStringLiteralExpression, dialect)) return;
    SqlType type = getColumnSqlType(column, place);
    addItemsFromExpectedColumnType(consumer, place, type, dialect);
  }

  /**
   * Outside a string literal, a boolean-category type offers true and false; every other case
   * falls back to the values of the type's data type.
   */
  public static void addItemsFromExpectedColumnType(@NotNull Consumer<? super LookupElement> consumer, @NotNull PsiElement place, @NotNull SqlType type, SqlLanguageDialectEx dialect) {
    boolean quoted = place instanceof SqlStringLiteralExpression;
    if (!quoted && type.getCategory() == SqlType.Category.BOOLEAN) {
      addTrueFalse(consumer);
    }
    else {
      addValuesFromDataType(consumer, type.getDataType(), quoted, dialect);
    }
  }

  /**
   * Both items are bold with priority 150, the same as expected-type matches in
   * forPsiNamedElement.
   */
  private static void addTrueFalse(@NotNull Consumer<? super LookupElement> consumer) {
    consumer.consume(withPriority(LookupElementBuilder.create("true").withBoldness(true), 150));
    consumer.consume(withPriority(LookupElementBuilder.create("false").withBoldness(true), 150));
  }

  /**
   * Returns whether anything was added. Only the exact lower-case type names "boolean" and "bool",
   * outside a string literal, give true/false. An enum adds each adjusted value at priority 150; a
   * null or empty enum list adds nothing and returns false.
   */
  private static boolean addValuesFromDataType(@NotNull Consumer<? super LookupElement> consumer, DataType dataType, boolean quoted, SqlLanguageDialectEx dialect) {
    if (!quoted && ("boolean".equals(dataType.typeName) || "bool".equals(dataType.typeName))) {
      addTrueFalse(consumer);
      return true;
    }

    List<String> enumValues = dataType.enumValues;
    if (enumValues != null) {
      boolean added = false;
      for (String enumValue : enumValues) {
        enumValue = fixEnumValue(enumValue, quoted, dialect);
        //noinspection ConstantConditions
        consumer.consume(withPriority(LookupElementBuilder.create(enumValue), 150));
        added = true;
      }
      return added;
    }

    return false;
  }

  @NotNull
  private static SqlType getColumnSqlType(@NotNull DasColumn column, @NotNull PsiElement place) {
    return SqlImplUtil.getSqlType(place.getProject(), column.getDataType(), SqlImplUtil.getSqlDialectSafe(place), place);
  }

  @NotNull
  private static String fixEnumValue(@NotNull String enumValue, boolean insideLiteral, SqlLanguageDialectEx dialect) {
    if (dialect.getDbms().isClickHouse()) {
      // ClickHouse enum values look like 'name' = number; keep only the quoted name
      int quote = enumValue.indexOf('\'');
      quote = quote == -1 ? -1 : enumValue.indexOf('\'', quote + 1);
      int eq = enumValue.indexOf('=', quote == -1 ? 0 : quote);
      if (eq != -1) {
        enumValue = enumValue.substring(0, eq).trim();
      }
    }

    if (!insideLiteral && !isQuotedString(enumValue)) {
      return '\'' + enumValue + '\'';
    }
    if (insideLiteral && isQuotedString(enumValue)) {
      return unquoteString(enumValue, '\'');
    }
    return enumValue;
  }

  /**
   * Joins the columns into one comma-separated column list, for example "id, name", so they can be
   * inserted together. Each column name is looked up in its own right. The tail lists the distinct
   * parent qualified names. Returns null for no columns, a single distinct name or an empty
   * statement.
   */
  @Nullable
  public static LookupElement createAllColumnsLookupElement(@NotNull Iterable<? extends DasObject> columns,
                                                            @NotNull DatabaseDialectEx dialect,
                                                            int priority,
                                                            boolean parenthesized,
                                                            boolean canQualify,
                                                            List<PsiElement> qualifiers) {
    DdlBuilder classic = new DdlBuilder().withDialect(dialect);

    DasObject last = null;
    Set<String> names = newHashSet();
    Set<String> parentNames = newHashSet();
    for (DasObject column : columns) {
      // A separator is written before every column after the first, since names is empty only
      // before the first add.
      if (names.size() != 0) classic.symbol(",").space();
      // Each column is quoted only if it was quoted in its source.
      classic.suppressQuoteIdentifiers(!isQuoted(column));
      String name = null;
      // Prefers the cased name from calcName and falls back to the raw DAS name when that is null.
      if (column instanceof PsiNamedElement) name = calcName((PsiNamedElement)column, file -> SqlPsiMiscUtil.getIdentifierCase(file));
      if (name == null) name = column.getName();
      //noinspection ConstantConditions
      names.add(name);
      classic.columnRef(name);
      parentNames.add(getQualifiedName(column.getDasParent()));
      last = column;
    }

    // Because names is a set, columns that all share one name also count as a single name and
    // return null.
    if (last != null && names.size() != 1) {
      String statement = classic.getStatement();
      if (statement.isEmpty()) return null;
      // With parenthesized, the closing-parenthesis handler runs before the qualifier handler;
      // without canQualify, a do-nothing handler is used.
      InsertHandler<LookupElement> handler = canQualify ? SqlInsertHandlers.createQualifierHandler(dialect, true, qualifiers) : SqlInsertHandlers.DUMMY_HANDLER;
      String parentName = String.join(", ", parentNames);
      return withPriority(
        LookupElementBuilder.create(last, statement)
          .withIcon(IconHolder.ourColumnColumnIcon)
          .withLookupStrings(names)
          .withCaseSensitivity(false)
          .withTailText(StringUtil.isEmpty(parentName) ? "" : " (" + parentName + ")", true)
          .withInsertHandler(parenthesized ? SqlInsertHandlers.chainHandlers(ADD_RPAREN_LOOKUP_HANDLER, handler) : handler),
        priority
      );
    }

    return null;
  }


  /**
   * The icon is built once, when ourColumnColumnIcon is first read, through Java's class
   * initialisation. It layers two column icons, the first shifted right by 2/5 of the width, for
   * example 6 pixels for a 16-pixel icon through integer division.
   */
  private static class IconHolder {
    private static final Icon ourColumnColumnIcon = createColumnColumnIcon();

    @NotNull
    private static Icon createColumnColumnIcon() {
      int w = DatabaseIcons.Col.getIconWidth();
      LayeredIcon icon = new LayeredIcon(2);
      icon.setIcon(DatabaseIcons.Col, 0, 2 * w / 5, 0);
      icon.setIcon(DatabaseIcons.Col, 1);
      return icon;
    }
  }
}

/*
 * Adds PostgreSQL-specific rules to the shared dialect base: name resolution for built-in
 * entities, record-type inference in PL code, default schema imports, the shape of a sequence row,
 * and block closing on Enter. processReservedEntitiesWithType feeds built-in candidates to a
 * SqlScopeProcessor in a fixed order. Those candidates are prepared-statement arguments, PL
 * variables, operator classes, access methods, system columns, tablespaces and the subclass's
 * reserved objects. Most constants live in the nested LazyData holder, which the JVM initialises
 * only on first access. Subclasses must supply getReservedObjects, which is offered to every
 * unqualified reference expression.
 */
package com.intellij.sql.dialects.postgres;

import com.intellij.codeInsight.editorActions.enter.EnterHandlerDelegate;
import com.intellij.database.model.DasColumn;
import com.intellij.database.model.DasNamespace;
import com.intellij.database.model.DasObject;
import com.intellij.database.model.ObjectKind;
import com.intellij.database.model.ObjectName;
import com.intellij.database.psi.DbDataSource;
import com.intellij.openapi.util.Ref;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiReference;
import com.intellij.psi.ResolveState;
import com.intellij.psi.search.LocalSearchScope;
import com.intellij.psi.search.searches.ReferencesSearch;
import com.intellij.psi.tree.IElementType;
import com.intellij.psi.util.PsiTreeUtil;
import com.intellij.sql.dataFlow.DFABuildingVisitor;
import com.intellij.sql.dataFlow.SqlErrorSpecHelper;
import com.intellij.sql.dialects.ReservedEntity;
import com.intellij.sql.dialects.SqlDialectImplUtil;
import com.intellij.sql.dialects.SqlImportUtil;
import com.intellij.sql.dialects.TreePattern;
import com.intellij.sql.dialects.postgres.dataFlow.PgDFABuildingVisitor;
import com.intellij.sql.dialects.postgres.dataFlow.PgErrorSpecHelper;
import com.intellij.sql.dialects.postgres.psi.PgCreatePreparedStatement;
import com.intellij.sql.dialects.postgres.refactoring.PostgresExtractVariableHelper;
import com.intellij.sql.editor.SqlCloseBlockProcessorImpl;
import com.intellij.sql.editor.SqlEnterHandlerImpl;
import com.intellij.sql.editor.SubstitutionDescriptorImpl;
import com.intellij.sql.psi.SqlBinaryExpression;
import com.intellij.sql.psi.SqlCommonKeywords;
import com.intellij.sql.psi.SqlCompositeElementTypes;
import com.intellij.sql.psi.SqlDbElementType;
import com.intellij.sql.psi.SqlExpression;
import com.intellij.sql.psi.SqlFromClause;
import com.intellij.sql.psi.SqlJoinExpression;
import com.intellij.sql.psi.SqlQueryExpression;
import com.intellij.sql.psi.SqlReferenceElementType;
import com.intellij.sql.psi.SqlReferenceExpression;
import com.intellij.sql.psi.SqlReturningClause;
import com.intellij.sql.psi.SqlSelectIntoClause;
import com.intellij.sql.psi.SqlSetAssignment;
import com.intellij.sql.psi.SqlStatement;
import com.intellij.sql.psi.SqlTableType;
import com.intellij.sql.psi.SqlType;
import com.intellij.sql.psi.SqlTypedDefinition;
import com.intellij.sql.psi.impl.SqlBlockStatementImpl;
import com.intellij.sql.psi.impl.SqlImplUtil;
import com.intellij.sql.psi.impl.SqlScopeProcessor;
import com.intellij.sql.psi.impl.SqlTypeFactory;
import com.intellij.sql.refactoring.SqlExtractVariableHelper;
import com.intellij.util.ObjectUtils;
import com.intellij.util.Query;
import com.intellij.util.containers.ContainerUtil;

import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.regex.Pattern;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import static com.intellij.database.model.ObjectKind.COLUMN;
import static com.intellij.database.model.ObjectKind.DATABASE;
import static com.intellij.database.model.ObjectKind.OBJECT_ATTRIBUTE;
import static com.intellij.database.model.ObjectKind.ROLE;
import static com.intellij.database.model.ObjectKind.SCHEMA;
import static com.intellij.database.model.ObjectKind.TABLE;
import static com.intellij.database.model.ObjectKind.TABLESPACE;
import static com.intellij.database.model.ObjectKind.USER;
import static com.intellij.sql.dialects.SqlDialectImplUtil.buildEntities;
import static com.intellij.sql.dialects.SqlImportUtil.DATA_SOURCE;
import static com.intellij.sql.dialects.SqlImportUtil.createPositiveDatabase;
import static com.intellij.sql.dialects.TreePatternUtils.create;
import static com.intellij.sql.dialects.postgres.PostgresDialect.LazyData.PUBLIC_NAME;
import static com.intellij.sql.dialects.postgres.PostgresDialect.col;
import static com.intellij.sql.dialects.postgres.PostgresDialect.isLabelOrRoutineQualification;
import static com.intellij.sql.dialects.postgres.PostgresElementTypes.Kinds.OPERATOR_CLASS;
import static com.intellij.sql.dialects.postgres.PostgresElementTypes.Kinds.OPERATOR_FAMILY;
import static com.intellij.sql.dialects.postgres.PostgresElementTypes.Kinds.TEXT_SEARCH_CONFIGURATION;
import static com.intellij.sql.dialects.postgres.PostgresElementTypes.Kinds.TEXT_SEARCH_PARSER;
import static com.intellij.sql.dialects.postgres.PostgresElementTypes.Kinds.TEXT_SEARCH_TEMPLATE;
import static com.intellij.sql.editor.SubstitutionDescriptorImpl.TailCheck.tail;
import static com.intellij.sql.psi.SqlCommonKeywords.SQL_END;
import static com.intellij.sql.psi.SqlCommonKeywords.SQL_IF;
import static com.intellij.sql.psi.SqlCommonKeywords.SQL_LOOP;
import static com.intellij.sql.psi.SqlCommonTokens.SQL_OP_ASSIGN;
import static com.intellij.sql.psi.SqlCommonTokens.SQL_OP_EQ;
import static com.intellij.sql.psi.SqlCommonTokens.SQL_SEMICOLON;
import static com.intellij.sql.psi.SqlCompositeElementTypes.SQL_LABEL_BACK_REFERENCE;
import static com.intellij.sql.psi.SqlCompositeElementTypes.SQL_TABLESPACE_REFERENCE;
import static com.intellij.sql.psi.impl.SqlImplUtil.equalsInsensitiveOrTrue;
import static com.intellij.sql.psi.stubs.SqlFileElementType.isInPl;

/**
 * Abstract because the list of reserved objects differs per subclass, while every other rule here
 * is shared.
 */
public abstract class Pg83Dialect extends PostgresDialectBase {
  public Pg83Dialect(@NotNull String id) {
    super(id);
  }

  /**
   * Each stage hands candidates to the processor; a false return means the processor has stopped,
   * and that false is passed straight back to the caller without running later stages. The base
   * class runs first, so its candidates come before the PostgreSQL-specific ones.
   */
  @Override
  public boolean processReservedEntitiesWithType(@Nullable String name,
                                                 @NotNull PsiElement element,
                                                 boolean resolve,
                                                 @NotNull SqlScopeProcessor processor) {
    if (!super.processReservedEntitiesWithType(name, element, resolve, processor)) return false;

    // Upper-cased with Locale.ENGLISH so the RE_OPS lookup does not depend on the default locale;
    // the names listed for RE_OPS are upper case.
    String nameUC = name == null ? null : name.toUpperCase(Locale.ENGLISH);

    // Only while resolving: a name such as "$1" or "$12" is looked up as an argument of the
    // enclosing PREPARE statement, while "$x" or a bare "$" never matches ARG_PATTERN. An element
    // outside any prepared statement gets no candidate here.
    if (resolve && name != null && LazyData.ARG_PATTERN.matcher(name).matches()) {
      final PgCreatePreparedStatement preparedStatement =
        PsiTreeUtil.getContextOfType(element, PgCreatePreparedStatement.class);
      if (preparedStatement != null &&
          !processor.executeTarget(preparedStatement.getArgument(name), element, SqlType.UNKNOWN, null, ResolveState.initial())) {
        return false;
      }
    }

    // FOUND, SQLSTATE and SQLERRM are offered only to unqualified names inside PL code. The name
    // is checked by equalsInsensitiveOrTrue together with the resolve flag.
    if (inPl(element) && getQualifier(element) == null) {
      if (equalsInsensitiveOrTrue(LazyData.RE_FOUND.name, name, resolve)) {
        if (!processor.executeTarget(LazyData.RE_FOUND, element, booleanType(), false, ResolveState.initial())) {
          return false;
        }
      }
      // SQLSTATE and SQLERRM are added only when the nearest enclosing statement is a RAISE
      // statement. SQLSTATE is typed as integer here and SQLERRM as a string.
      if (equalsInsensitiveOrTrue(LazyData.SQLSTATE.name, name, resolve) && raiseStatement(element)) {
        if (!processor.executeTarget(LazyData.SQLSTATE, element, integerType(), false, ResolveState.initial())) {
          return false;
        }
      }
      if (equalsInsensitiveOrTrue(LazyData.SQLERRM.name, name, resolve) && raiseStatement(element)) {
        if (!processor.executeTarget(LazyData.SQLERRM, element, stringType(), false, ResolveState.initial())) {
          return false;
        }
      }
    }
    // During completion every known operator class is offered. During resolution only the entry
    // whose key equals the upper-cased name is offered, for example "int4_ops" becomes INT4_OPS.
    if (processor.isExpected(PostgresElementTypes.Kinds.OPERATOR_CLASS)) {
      if (!resolve) {
        for (DasObject target : LazyData.RE_OPS.values()) {
          if (!processor.executeTarget(target, element, SqlTypeFactory.REFERENCE, false, ResolveState.initial())) {
            return false;
          }
        }
      }
      else if (LazyData.RE_OPS.containsKey(nameUC) &&
               !processor.executeTarget(LazyData.RE_OPS.get(nameUC), element, SqlTypeFactory.REFERENCE, false,
                                        ResolveState.initial())) {
        return false;
      }
    }
    // Each access method goes through the shared simple helper, which takes care of both
    // completion and resolution for one entity.
    if (processor.isExpected(ObjectKind.ACCESS_METHOD)) {
      for (ReservedEntity am : LazyData.RE_PG_AMS) {
        if (!processReservedEntitiesWithTypeSimple(am, SqlTypeFactory.REFERENCE, name, element, resolve, processor, false, null)) {
          return false;
        }
      }
    }
    // System columns are always processed while resolving. During completion they are skipped when
    // the reference has a qualifier whose type is UNKNOWN, so nothing is suggested after a
    // qualifier whose type could not be worked out.
    if (processor.isExpected(ObjectKind.COLUMN)) {
      boolean process = true;
      if (!resolve) {
        SqlExpression expression = getQualifier(element);
        if (expression != null && expression.getSqlType() == SqlType.UNKNOWN) {
          process = false;
        }
      }

      if (process) {
        // Every system column is typed as integer, CTID included.
        for (DasObject entity : LazyData.RESERVED_INTEGER_ENTITIES.values()) {
          if (!processReservedEntitiesWithTypeSimple(entity, integerType(), name, element, resolve, processor, true, false))
            return false;
        }
      }
    }

    if (element instanceof SqlReferenceExpression) {
      SqlReferenceElementType type = ((SqlReferenceExpression)element).getReferenceElementType();
      // Only tablespace references see pg_default and pg_global; the two are processed in that
      // order, and the chain stops on the first false.
      if (type == SQL_TABLESPACE_REFERENCE) {
        if (!processReservedEntitiesWithTypeSimple(LazyData.RE_PG_DEFAULT, SqlTypeFactory.REFERENCE, name, element, resolve, processor, false,
                                                   false) ||
            !processReservedEntitiesWithTypeSimple(LazyData.RE_PG_GLOBAL, SqlTypeFactory.REFERENCE, name, element, resolve, processor, false,
                                                   false)) {
          return false;
        }
      }
      // Subclass reserved objects reach only unqualified reference expressions, and they are
      // passed with a null type.
      if (((SqlReferenceExpression)element).getQualifierExpression() == null) {
        for (ReservedEntity object : getReservedObjects()) {
          if (!processor.executeTarget(object, element, null, false, ResolveState.initial())) {
            return false;
          }
        }
      }
    }

    // Reached only when no stage was stopped by the processor.
    return true;
  }

  @Nullable
  @Override
  public SqlExtractVariableHelper getExtractVariableHelper() {
    // A new helper is created on every call, bound to this dialect.
    return new PostgresExtractVariableHelper(this);
  }

  /**
   * Objects offered, untyped, to every unqualified reference expression during
   * processReservedEntitiesWithType.
   */
  @NotNull
  protected abstract List<ReservedEntity> getReservedObjects();

  @Override
  public <T extends Collection<ObjectKind>> T getParentDbTypes(T result, ObjectKind type) {
    // These PostgreSQL kinds live inside a schema, so SCHEMA is added to the result before the
    // base class adds its own parent kinds.
    if (type == OPERATOR_CLASS || type == OPERATOR_FAMILY || type == TEXT_SEARCH_PARSER || type == PostgresElementTypes.Kinds.TEXT_SEARCH_DICTIONARY ||
        type == TEXT_SEARCH_CONFIGURATION || type == TEXT_SEARCH_TEMPLATE || type == PostgresElementTypes.Kinds.LANGUAGE)
      result.add(ObjectKind.SCHEMA);
    return super.getParentDbTypes(result, type);
  }

  @Override
  @NotNull
  public SqlType getDefinitionType(@NotNull SqlTypedDefinition definition, @Nullable PsiElement usage) {
    // A null usage becomes Integer.MAX_VALUE, so every reference to the definition counts as
    // coming before the usage.
    int usageOffset = usage == null ? Integer.MAX_VALUE : usage.getTextOffset();
    SqlType defined = definition.getSqlType();
    // Only a RECORD-typed definition inside PL code takes its type from its assignments. The
    // search is limited to the outermost enclosing block when there is one, and uses the default
    // search scope otherwise.
    if (SqlType.Category.RECORD.is(defined) && inPl(definition)) {
      SqlBlockStatementImpl block = PsiTreeUtil.getTopmostParentOfType(definition, SqlBlockStatementImpl.class);
      Query<PsiReference> search = block == null ? ReferencesSearch.search(definition) : ReferencesSearch.search(definition, new LocalSearchScope(block));
      Ref<PsiElement> targetUsage = Ref.create();
      // take the record's type from the last assignment to it found before the usage
      search.forEach(reference -> {
        PsiElement element = reference.getElement();
        // Returning false stops the search at the first reference at or after the usage. Each
        // assignment-like reference found before then overwrites targetUsage, so the one seen last
        // wins.
        if (element.getTextOffset() >= usageOffset) return false;
        PsiElement parent = element.getParent();
        // An assignment is a SELECT INTO target, a SET whose left-hand side is this reference, or
        // a binary := or = expression whose left operand is this reference. For example, `rec =
        // other` counts, while `other = rec` does not.
        if (parent instanceof SqlSelectIntoClause || (parent instanceof SqlSetAssignment && ((SqlSetAssignment)parent).getLValue() == element)) {
          targetUsage.set(parent);
        } else if (parent instanceof SqlBinaryExpression) {
          SqlExpression operand = ((SqlBinaryExpression)parent).getLOperand();
          IElementType sign = ((SqlBinaryExpression)parent).getOpSign();
          if (operand == element && (sign == SQL_OP_ASSIGN || sign == SQL_OP_EQ)) {
            targetUsage.set(parent);
          }
        }

        int offset = element.getTextOffset();
        return offset < usageOffset;
      });

      // For SELECT INTO the record takes the enclosing query's type. With no query, it takes the
      // type of a RETURNING clause. If neither gives a type, the code falls through to the base
      // type.
      if (targetUsage.get() instanceof SqlSelectIntoClause) {
        SqlQueryExpression query = PsiTreeUtil.getParentOfType(targetUsage.get(), SqlQueryExpression.class);
        if (query != null) {
          SqlType sqlType = query.getSqlType();

          return sqlType;
        }

        SqlReturningClause returningClause = PsiTreeUtil.getParentOfType(targetUsage.get(), SqlReturningClause.class);
        SqlType type = returningClause != null ? returningClause.getSqlType() : null;
        if (type != null) {
          return type;
        }
      }
      else if (targetUsage.get() instanceof SqlBinaryExpression) {
        // For `rec := expr` the record takes the type of the right operand. A missing right
        // operand falls through to the base type.
        SqlExpression right = ((SqlBinaryExpression)targetUsage.get()).getROperand();
        if (right != null) {
          SqlType sqlType = right.getSqlType();

          return sqlType;
        }
      }
      else if (targetUsage.get() instanceof SqlSetAssignment) {
        // The right-hand side is used only when it is an expression; any other value falls through
        // to the base type.
        SqlExpression right = ObjectUtils.tryCast(((SqlSetAssignment)targetUsage.get()).getRValue(), SqlExpression.class);
        if (right != null) {
          SqlType sqlType = right.getSqlType();

          return sqlType;
        }
      }
    }

    // Fallback for non-record definitions, for records outside PL code, and for records with no
    // usable assignment before the usage.
    SqlType definitionType = super.getDefinitionType(definition, usage);

    return definitionType;
  }

  @Override
  @NotNull
  public TreePattern getBaseImports(@Nullable DbDataSource dataSource, @Nullable ObjectName[] dsNames) {
    // If a default namespace is known, the pattern is built from it. When that namespace is not
    // itself a schema, the public schema is added beneath it, so unqualified names still reach
    // public.
    ObjectName dbName = getDbName(dataSource);

    DasNamespace namespace = getDefaultNamespace(dataSource, dbName);
    if (namespace != null) {
      return SqlDialectImplUtil.createObjectPattern(dsNames, namespace, namespace.getKind() == SCHEMA ? null : create(PUBLIC_NAME, SCHEMA));
    }

    // Without a default namespace, the pattern is built from the data sources, a database named
    // dbName and the public schema. The flag given to createPositiveDatabase is whether no data
    // source was supplied.
    TreePattern pattern =
      new TreePattern(SqlImportUtil.createDataSources(dsNames, SqlImportUtil
        .optAr(createPositiveDatabase(dataSource == null, dbName, create(PUBLIC_NAME, SCHEMA)))));
    return pattern;
  }

  @NotNull
  @Override
  public TreePattern applyImplicitImports(@Nullable ObjectName[] dsNames, @NotNull TreePattern pattern) {
    // pg_catalog is added along the data source, database and schema path on top of the given
    // pattern, so catalog objects resolve without a schema prefix. The quoted name keeps it lower
    // case as written.
    TreePattern pattern1 = SqlImportUtil
      .addObjectsByPath(pattern, dsNames, Collections.singletonList(ObjectName.quoted("pg_catalog")), true, DATA_SOURCE,
                        DATABASE, SCHEMA);
    return pattern1;
  }

  @NotNull
  @Override
  public SqlTableType createSequenceType(@NotNull PsiElement element, @Nullable PsiElement object) {
    // A sequence is typed as a one-row table with ten columns: the name as a string, the numeric
    // settings and counters as integers, and the two flags as booleans.
    SqlTableType type = SqlImplUtil.createType(ContainerUtil.newArrayList(
      col(element, object, "sequence_name", stringType()),
      col(element, object, "last_value", integerType()),
      col(element, object, "start_value", integerType()),
      col(element, object, "increment_by", integerType()),
      col(element, object, "max_value", integerType()),
      col(element, object, "min_value", integerType()),
      col(element, object, "cache_value", integerType()),
      col(element, object, "long_cnt", integerType()),
      col(element, object, "is_cycled", booleanType()),
      col(element, object, "is_called", booleanType())
    ), element);

    return type;
  }

  @Override
  public boolean isResolveTargetAccepted(@Nullable PsiElement element,
                                         ObjectKind type,
                                         @NotNull Set<ObjectKind> expectedTypes,
                                         @Nullable PsiElement place,
                                         boolean strict,
                                         boolean isCompletion) {

    // Object attributes are accepted wherever columns are expected. This check runs before the
    // strict check, so it holds even in strict mode.
    if (type == OBJECT_ATTRIBUTE && expectedTypes.contains(COLUMN)) {
      return true;
    }
    // In strict mode nothing beyond the attribute rule is accepted here, which is why the base
    // call at the end passes strict as false.
    if (strict) return false;

    if (isLabelOrRoutineQualification(element, type, place, isCompletion)) {
      return true;
    }

    // Where columns or any object are expected, a table can stand in, for instance in a whole-row
    // reference. A local alias counts as a table when it has no element, or when it is declared
    // directly in a FROM clause or a JOIN.
    if (expectedTypes.contains(COLUMN) || expectedTypes.contains(SqlDbElementType.ANY)) {
      boolean isTable = type == TABLE;
      if (type == SqlDbElementType.LOCAL_ALIAS) {
        if (element == null) {
          isTable = true;
        }
        else {
          PsiElement parent = element.getParent();
          isTable = parent instanceof SqlFromClause || parent instanceof SqlJoinExpression;
        }
      }
      // A table-like target is accepted only when the place is not a reference or is an
      // unqualified one. A qualified reference such as `s.t` is rejected outright, without asking
      // the base class.
      if (isTable) {
        SqlReferenceExpression ref = ObjectUtils.tryCast(place, SqlReferenceExpression.class);
        return ref == null || ref.getQualifierExpression() == null;
      }
    }
    // Users are accepted where a role is expected.
    if (type == USER && expectedTypes.contains(ROLE)) return true;

    return super.isResolveTargetAccepted(element, type, expectedTypes, place, false, isCompletion);
  }

  @Override
  public boolean isAutoIncrementColumn(@NotNull DasColumn column) {
    // Besides the base rule, a column counts as auto-increment when its whole type text matches
    // SERIAL_PATTERN. For example, "bigserial" and "SERIAL8" match, while "serial16" and
    // "serial(4)" do not.
    if (super.isAutoIncrementColumn(column)) {
      return true;
    }
    String type = column.getDataType().getSpecification();
    if (LazyData.SERIAL_PATTERN.matcher(type).matches()) {
      return true;
    }
    return false;
  }

  @Override
  @Nullable
  public EnterHandlerDelegate getEnterHandler() {
    // A single handler instance is shared by every dialect built on this class.
    return LazyData.ENTER_HANDLER;
  }

  @Override
  public boolean isMajorChild(@NotNull ObjectKind kind) {
    // Keys, indexes, triggers and rules are treated as major children of their parent object.
    return kind == ObjectKind.KEY || kind == ObjectKind.INDEX || kind == ObjectKind.TRIGGER || kind == ObjectKind.RULE;
  }

  /**
   * Holder class: its constants are created the first time one of them is used, rather than when
   * the dialect class loads.
   */
  private static class LazyData {
    /**
     * A dollar sign followed by one or more digits, matched against the whole name.
     */
    static final Pattern ARG_PATTERN = Pattern.compile("\\$\\d+");
    static final Pattern SERIAL_PATTERN = Pattern.compile("(?i)(?:big|small)?serial|serial[248]");

    static final List<ReservedEntity> RE_PG_AMS = Arrays.asList(new ReservedEntity("btree", ObjectKind.ACCESS_METHOD),
                                                                new ReservedEntity("hash", ObjectKind.ACCESS_METHOD),
                                                                new ReservedEntity("gist", ObjectKind.ACCESS_METHOD),
                                                                new ReservedEntity("spgist", ObjectKind.ACCESS_METHOD),
                                                                new ReservedEntity("gin", ObjectKind.ACCESS_METHOD),
                                                                new ReservedEntity("brin", ObjectKind.ACCESS_METHOD),
                                                                new ReservedEntity("bloom", ObjectKind.ACCESS_METHOD));

    /**
     * System column names, offered as integer-typed columns by processReservedEntitiesWithType.
     */
    static final Map<String, DasObject> RESERVED_INTEGER_ENTITIES = buildEntities(
      COLUMN, "OID", "TABLEOID", "XMIN", "CMIN", "XMAX", "CMAX", "CTID");

    static final ReservedEntity RE_PG_DEFAULT = new ReservedEntity("pg_default", TABLESPACE);
    static final ReservedEntity RE_PG_GLOBAL = new ReservedEntity("pg_global", TABLESPACE);
    /**
     * The PL variables are modeled as COLUMN-kind entities; each gets its type where it is
     * offered, boolean for FOUND.
     */
    static final ReservedEntity RE_FOUND = new ReservedEntity("FOUND", COLUMN);
    static final ReservedEntity SQLSTATE = new ReservedEntity("SQLSTATE", COLUMN);
    static final ReservedEntity SQLERRM = new ReservedEntity("SQLERRM", COLUMN);

    /**
     * Built-in operator class names, keyed for the upper-case lookup done during resolution.
     */
    static final Map<String, DasObject> RE_OPS = buildEntities(OPERATOR_CLASS,
                                                               "INTEGER_OPS", "TEXT_PATTERN_OPS", "INT8_OPS", "INT4_OPS", "INT2_OPS",
                                                               "VARCHAR_PATTERN_OPS", "BPCHAR_PATTERN_OPS", "JSONB_PATH_OPS");

    /**
     * Each descriptor pairs an opening keyword and its composite statement type with the closing
     * text to insert. BEGIN blocks get "end;", plain, WHILE and FOR loops get "end loop;", and
     * THEN inside an IF statement gets "end if;". The tail lists the token sequence of that
     * closing text.
     */
    private static final EnterHandlerDelegate ENTER_HANDLER = new SqlEnterHandlerImpl(
      new SqlCloseBlockProcessorImpl(
        new SubstitutionDescriptorImpl(new IElementType[]{SqlCommonKeywords.SQL_BEGIN, SqlCompositeElementTypes.SQL_BLOCK_STATEMENT}, "",
                                       "end;", 1, tail(SQL_END, SQL_LABEL_BACK_REFERENCE, SQL_SEMICOLON).mask(true, false, false)),
        new SubstitutionDescriptorImpl(new IElementType[]{SqlCommonKeywords.SQL_LOOP, SqlCompositeElementTypes.SQL_LOOP_STATEMENT}, "",
                                       "end loop;", 1, tail(SQL_END, SQL_LOOP, SQL_LABEL_BACK_REFERENCE, SQL_SEMICOLON)
                                         .mask(true, true, false, false)),
        new SubstitutionDescriptorImpl(new IElementType[]{SqlCommonKeywords.SQL_LOOP, SqlCompositeElementTypes.SQL_WHILE_LOOP_STATEMENT}, "", "end loop;", 1,
                                       tail(SQL_END, SQL_LOOP, SQL_LABEL_BACK_REFERENCE, SQL_SEMICOLON).mask(true, true, false, false)),
        new SubstitutionDescriptorImpl(new IElementType[]{SqlCommonKeywords.SQL_LOOP, SqlCompositeElementTypes.SQL_FOR_LOOP_STATEMENT}, "",
                                       "end loop;", 1, tail(SQL_END, SQL_LOOP, SQL_LABEL_BACK_REFERENCE, SQL_SEMICOLON)
                                         .mask(true, true, false, false)),
        new SubstitutionDescriptorImpl(
          new IElementType[]{SqlCommonKeywords.SQL_THEN, SqlCompositeElementTypes.SQL_THEN_CLAUSE, SqlCompositeElementTypes.SQL_IF_STATEMENT}, "", "end if;", 2,
          tail(SQL_END, SQL_IF, SQL_SEMICOLON).mask(true, true, false))));

  }

  @Override
  public boolean shallResolve(@Nullable SqlReferenceExpression o, ObjectKind type) {
    // Cursors are never resolved in this dialect, whatever the base class decides.
    return type != SqlDbElementType.CURSOR && super.shallResolve(o, type);
  }

  @Nullable
  protected SqlExpression getQualifier(@NotNull PsiElement element) {
    SqlReferenceExpression ref = ObjectUtils.tryCast(element, SqlReferenceExpression.class);
    return ref == null ? null : ref.getQualifierExpression();
  }

  @Override
  @NotNull
  public DFABuildingVisitor createDFAVisitor() {
    // A new data-flow visitor is created on each call, bound to this dialect.
    PgDFABuildingVisitor visitor = new PgDFABuildingVisitor(this);

    return visitor;
  }

  @NotNull
  @Override
  public SqlErrorSpecHelper getErrorSpecHelper() {
    // The error-spec helper is a shared singleton.
    PgErrorSpecHelper helper = PgErrorSpecHelper.INSTANCE;

    return helper;
  }

  /**
   * Overridable hook for PL detection, used by the PL-variable rules and by record-type inference.
   */
  protected boolean inPl(PsiElement element) {
    return isInPl(element);
  }

  /**
   * True only when the nearest enclosing statement is itself a RAISE statement; a statement nested
   * inside a RAISE does not count.
   */
  private static boolean raiseStatement(@NotNull PsiElement element) {
    SqlStatement statement = PsiTreeUtil.getParentOfType(element, SqlStatement.class);
    return statement != null && statement.getNode().getElementType() == PostgresElementTypes.Misc.PG_RAISE_STATEMENT;
  }
}

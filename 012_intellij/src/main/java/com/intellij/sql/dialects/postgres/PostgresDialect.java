/*
 * Supplies PostgreSQL specifics on top of Pg83Dialect: keyword, function, operator,
 * system-variable, exception and fallback-object tables, plus extra resolve rules. Every table
 * sits in the nested LazyData class, which the JVM initializes on its first field access; its
 * loaders receive INSTANCE. During resolve, processReservedEntitiesWithType adds the reserved
 * "excluded" table inside a conflict action that contains UPDATE, and offers bernoulli and system
 * at sampling-method references. isResolveTargetNotAccepted then filters routine candidates at
 * those references through isSamplingMethod. col and isLabelOrRoutineQualification are static
 * helpers that hold no state.
 */
package com.intellij.sql.dialects.postgres;

import com.intellij.database.Dbms;
import com.intellij.database.model.DasArgument;
import com.intellij.database.model.DasObject;
import com.intellij.database.model.DasRoutine;
import com.intellij.database.model.ObjectKind;
import com.intellij.database.model.ObjectName;
import com.intellij.openapi.util.Condition;
import com.intellij.openapi.util.Conditions;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.ResolveState;
import com.intellij.psi.SyntaxTraverser;
import com.intellij.psi.tree.IElementType;
import com.intellij.psi.util.PsiTreeUtil;
import com.intellij.sql.dialects.ReservedEntity;
import com.intellij.sql.dialects.SqlDialectImplUtil;
import com.intellij.sql.dialects.SqlLanguageDialectEx;
import com.intellij.sql.dialects.base.SqlLexer;
import com.intellij.sql.dialects.base.TokenClasses;
import com.intellij.sql.dialects.functions.SqlFunctionsUtil;
import com.intellij.sql.psi.SqlDbElementType;
import com.intellij.sql.psi.SqlDmlInstruction;
import com.intellij.sql.psi.SqlKeywordTokenType;
import com.intellij.sql.psi.SqlReferenceElementType;
import com.intellij.sql.psi.SqlReferenceExpression;
import com.intellij.sql.psi.SqlTokens;
import com.intellij.sql.psi.SqlType;
import com.intellij.sql.psi.impl.SqlFileImpl;
import com.intellij.sql.psi.impl.SqlImplUtil;
import com.intellij.sql.psi.impl.SqlScopeProcessor;
import com.intellij.sql.psi.impl.SqlTableTypeBase;
import com.intellij.sql.psi.impl.SqlTypeFactory;
import com.intellij.sql.util.SqlTokenRegistry;
import com.intellij.util.NullableFunction;
import com.intellij.util.ObjectUtils;
import com.intellij.util.containers.ContainerUtil;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Set;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class PostgresDialect extends Pg83Dialect {
  /**
   * Shared instance; LazyData's loaders read it, so LazyData must only be touched after this field
   * is assigned.
   */
  public static final PostgresDialect INSTANCE = new PostgresDialect();

  public PostgresDialect() {
    super("PostgreSQL");
  }

  /**
   * Lets subclasses register under their own dialect id while inheriting these tables.
   */
  protected PostgresDialect(@NonNls @NotNull String id) {
    super(id);
  }

  @Override
  @NotNull
  public Dbms getDbms() {
    return Dbms.POSTGRES;
  }

  @Override
  public boolean isReservedKeyword(IElementType tokenType) {
    // Only keyword tokens can be reserved, and only when the reserved-class provider maps their
    // text to a token; a null result means not reserved.
    return tokenType instanceof SqlKeywordTokenType && LazyData.ourReservedTokens.fun(tokenType.toString()) != null;
  }

  @Override
  @NotNull
  public SqlLanguageDialectEx.BuiltinFunctions getSupportedFunctions() {
    return LazyData.ourFunctionMap;
  }

  @Override
  public boolean isOperatorSupported(IElementType tokenType) {
    // Membership in the fixed LazyData set; any operator token not listed there is unsupported.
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

  @NotNull
  @Override
  public Set<String> getExceptionNames() {
    return LazyData.ourExceptionNames;
  }

  @NotNull
  private static Condition<PsiElement> isType(IElementType type) {
    return Conditions.compose(SyntaxTraverser.psiApi().TO_TYPE, Conditions.is(type));
  }

  @Override
  public boolean processReservedEntitiesWithType(@Nullable String name,
                                                 @NotNull PsiElement element,
                                                 boolean resolve,
                                                 @NotNull SqlScopeProcessor processor) {
    // The parent's entities come first; a false result means the processor asked to stop, and that
    // is passed straight up.
    if (!super.processReservedEntitiesWithType(name, element, resolve, processor)) return false;

    // Only the name "excluded" is handled here, compared through
    // SqlImplUtil.equalsInsensitiveOrTrue with the resolve flag.
    if (SqlImplUtil.equalsInsensitiveOrTrue(name, LazyData.RE_EXCLUDED.name, resolve)) {
      SyntaxTraverser.ApiEx<PsiElement> api = SyntaxTraverser.psiApi();
      // The nearest enclosing conflict action counts only if one of its direct children is an
      // UPDATE token; an action without UPDATE gets no "excluded" table.
      PsiElement conflictAction = api.parents(element).filter(isType(PostgresElementTypes.Misc.PG_CONFLICT_ACTION_CLAUSE)).first();
      boolean updateConflictAction = conflictAction != null && !api.children(conflictAction).filter(isType(SqlTokens.SQL_UPDATE)).isEmpty();

      if (updateConflictAction) {
        SqlDmlInstruction insert = api.parents(element).filter(SqlDmlInstruction.class).first();
        // The column type comes from the target of the nearest enclosing DML instruction; with no
        // instruction or an unknown type, an empty table type is used, so "excluded" still
        // resolves.
        SqlType type = insert == null ? SqlType.UNKNOWN : insert.getTargetExpression().getSqlType();
        if (!processor.executeTarget(LazyData.RE_EXCLUDED, element, type == SqlType.UNKNOWN ? SqlTableTypeBase.EMPTY_TABLE : type, null,
                                     ResolveState.initial())) {
          return false;
        }
      }
    }

    // Each sampling method is fed through the simple helper as a reference-typed routine, and the
    // loop stops at the first false from the processor.
    if (isSamplingMethodRef(element)) {
      for (ReservedEntity sm : LazyData.RE_SAMPLING_METHODS) {
        if (!processReservedEntitiesWithTypeSimple(sm, SqlTypeFactory.REFERENCE, name, element, resolve, processor, false, null)) {
          return false;
        }
      }
    }

    return true;
  }

  protected static boolean isSamplingMethodRef(@Nullable PsiElement place) {
    // True only for a reference expression whose element type is PG_SAMPLING_METHOD_REFERENCE;
    // null or any other element yields false.
    SqlReferenceExpression ref = ObjectUtils.tryCast(place, SqlReferenceExpression.class);
    SqlReferenceElementType refType = ref == null ? null : ref.getReferenceElementType();
    return refType == PostgresElementTypes.Extra.PG_SAMPLING_METHOD_REFERENCE;
  }

  @Override
  public boolean isResolveTargetNotAccepted(@Nullable Object element,
                                            ObjectKind type,
                                            @NotNull Set<ObjectKind> expectedTypes,
                                            @Nullable PsiElement place,
                                            boolean strict,
                                            boolean isCompletion) {
    // At a sampling-method reference where routines are expected, candidates that are not sampling
    // methods are rejected. For example, an ordinary one-text-argument function is refused, while
    // the bundled "system" entity passes; all other cases defer to the parent.
    if (expectedTypes.contains(SqlDbElementType.ROUTINE) &&
        element != null && isSamplingMethodRef(place) && !isSamplingMethod(element)) {
      return true;
    }
    return super.isResolveTargetNotAccepted(element, type, expectedTypes, place, strict, isCompletion);
  }

  @Override
  public boolean isMajorChild(@NotNull ObjectKind kind) {
    // Servers are added to the parent's major child kinds.
    return super.isMajorChild(kind) || kind == SqlDbElementType.SERVER;
  }

  @Override
  public boolean shouldSkipFromQualification(@NotNull ObjectKind kind) {
    // Foreign data wrappers are also left out of qualification, besides what the parent skips.
    return super.shouldSkipFromQualification(kind) || kind == SqlDbElementType.FOREIGN_DATA_WRAPPER;
  }

  @Nullable
  @Override
  public IElementType getFunctionParserExtension(@NotNull String name) {
    // A composite registered by PostgresElementFactory under this name wins over the parent's
    // extension.
    IElementType res = PostgresElementFactory.findComposite(name);
    return res == null ? super.getFunctionParserExtension(name) : res;
  }

  /**
   * Builds a synthetic column for the given name and type. Its definition is anchored at element,
   * reports kind COLUMN and counts as quoted. Its DAS parent is object when that is a DasObject,
   * else element when it is one, else null.
   */
  public static SqlImplUtil.Column col(@NotNull PsiElement element, @Nullable PsiElement object, @NotNull String name, @NotNull SqlType type) {
    return new SqlImplUtil.Column(name, type, new SqlFileImpl.FakeDefinition(element, name, null) {
      @NotNull
      @Override
      public ObjectKind getKind() {
        return ObjectKind.COLUMN;
      }

      @Nullable
      @Override
      public DasObject getDasParent() {
        return ObjectUtils.chooseNotNull(ObjectUtils.tryCast(object, DasObject.class), ObjectUtils.tryCast(element, DasObject.class));
      }

      @Override
      public boolean isNameQuoted() {
        return true;
      }
    }, null);
  }

  private static boolean isSamplingMethod(Object element) {
    // Bundled sampling entities match by list membership.
    if (element instanceof ReservedEntity && LazyData.RE_SAMPLING_METHODS.contains((ReservedEntity)element)) {
      return true;
    }

    // A database routine qualifies only as a function with one accepted argument of type internal
    // that returns tsm_handler. Specification text is compared case-insensitively; single() yields
    // null unless there is exactly one argument, which fails the check.
    DasRoutine routine = ObjectUtils.tryCast(element, DasRoutine.class);
    if (routine == null) return false;
    DasArgument arg = SqlFunctionsUtil.getAcceptedArguments(routine).single();
    DasArgument ret = routine.getReturnArgument();
    if (arg == null || ret == null) return false;
    if (routine.getRoutineKind() != DasRoutine.Kind.FUNCTION) return false;
    return "internal".equalsIgnoreCase(arg.getDataType().getSpecification()) &&
           "tsm_handler".equalsIgnoreCase(ret.getDataType().getSpecification());
  }

  public static boolean isLabelOrRoutineQualification(@Nullable PsiElement element, ObjectKind type, @Nullable PsiElement place, boolean isCompletion) {
    // Only labels and routines can qualify, and a null place never does.
    if (type != SqlDbElementType.LABEL && type != SqlDbElementType.ROUTINE) return false;
    if (place == null) return false;
    SqlReferenceExpression ref = ObjectUtils.tryCast(place, SqlReferenceExpression.class);
    if (element != null) {
      // A label's scope is its parent, while a routine is its own scope; a reference outside that
      // scope is dropped.
      PsiElement sc = type == SqlDbElementType.LABEL ? element.getParent() : element;
      if (!isAncestorOrOriginalAncestor(sc, place)) {
        ref = null;
      }
    }
    // In completion any remaining reference counts. Otherwise it must be unqualified and sit
    // inside another reference expression, like the first part of a dotted name.
    if (ref != null && (isCompletion ||
                        ref.getQualifierExpression() == null && ref.getParent() instanceof SqlReferenceExpression)) {
      return true;
    }
    return false;
  }

  /**
   * Strict ancestry, so an element is not its own ancestor; elements from unrelated files, or a
   * place without a file, give false.
   */
  private static boolean isAncestorOrOriginalAncestor(@NotNull PsiElement ancestor, @NotNull PsiElement place) {
    PsiFile placeFile = place.getContainingFile();
    PsiFile ancestorFile = ancestor.getContainingFile();
    if (ancestorFile == placeFile) {
      return PsiTreeUtil.isContextAncestor(ancestor, place, true);
    }
    // ancestor lives in the original file of a copy: compare by text offsets
    if (placeFile != null && ancestorFile == placeFile.getOriginalFile()) {
      // Only the start offset of place is tested, relying on the copy keeping the original's
      // offsets.
      return ancestor.getTextRange().contains(place.getTextRange().getStartOffset());
    }
    return false;
  }

  @NotNull
  @Override
  protected List<ReservedEntity> getReservedObjects() {
    return LazyData.ourObjects;
  }

  /**
   * Holder whose static fields load on first access, which keeps resource loading off the
   * dialect's own class initialization.
   */
  static class LazyData {
    static final TokenClasses ourClasses = new TokenClasses(PostgresTokens.class);
    static final SqlLanguageDialectEx.BuiltinFunctions ourFunctionMap =
      new SqlLanguageDialectEx.BuiltinFunctionsMap(SqlFunctionsUtil.loadFunctionDefinition(INSTANCE));

    static {
      // Kept after ourClasses and ourFunctionMap because static initializers run in text order;
      // moved earlier, both would still be null.
      SqlLexer.initTokens(ourFunctionMap, ourClasses);
    }

    static final ObjectName PUBLIC_NAME = ObjectName.quoted("public");

    static final Set<String> ourSystemVars = Collections.unmodifiableSet(SqlDialectImplUtil.loadSystemVars(INSTANCE));
    static final Set<String> ourExceptionNames = Collections.unmodifiableSet(SqlDialectImplUtil.loadTokens(INSTANCE, "exceptions.txt"));
    /**
     * Fallback objects returned by getReservedObjects.
     */
    static final List<ReservedEntity> ourObjects = SqlDialectImplUtil.loadObjects(INSTANCE, "fallback.txt");

    /**
     * Maps keyword text to its token for reserved keywords only; null marks a non-reserved word.
     */
    final static NullableFunction<String, IElementType> ourReservedTokens = SqlTokenRegistry.getTokenProvider(ourClasses.reserved);
    /**
     * Text of every dialect keyword, while the next field keeps the reserved ones only.
     */
    static Set<String> ourKeywords = SqlTokenRegistry.getTokens(ourClasses.all);
    static Set<String> ourReservedKeywords = SqlTokenRegistry.getTokens(ourClasses.reserved);
    static final Set<IElementType> ourSupportedOperators = ContainerUtil.newTroveSet(
      SqlTokens.SQL_QUESTION_MARK, SqlTokens.PG_OP_ABS, SqlTokens.SQL_OP_NOT2, SqlTokens.PG_OP_BITWISE_XOR, SqlTokens.SQL_OP_INVERT,
      SqlTokens.SQL_OP_LOGICAL_AND, SqlTokens.SQL_OP_CONCAT, SqlTokens.SQL_OP_NULLSAFE_EQ, SqlTokens.SQL_OP_LEFT_SHIFT,
      SqlTokens.SQL_OP_RIGHT_SHIFT, SqlTokens.SQL_OP_BITWISE_AND, SqlTokens.SQL_OP_BITWISE_OR, SqlTokens.PG_OP_PRIME,
      SqlTokens.PG_OP_CUSTOM, SqlTokens.SQL_OP_PLUS, SqlTokens.SQL_OP_MINUS, SqlTokens.SQL_OP_MUL, SqlTokens.SQL_OP_DIV,
      SqlTokens.SQL_OP_LT, SqlTokens.SQL_OP_GT, SqlTokens.SQL_OP_PLUS_EQ, SqlTokens.SQL_OP_MINUS_EQ, SqlTokens.SQL_OP_MUL_EQ,
      SqlTokens.SQL_OP_DIV_EQ, SqlTokens.SQL_OP_LE, SqlTokens.SQL_OP_GE, SqlTokens.SQL_OP_EQEQ, SqlTokens.SQL_OP_NEQ3,
      SqlTokens.SQL_OP_MODULO_EQ, SqlTokens.SQL_OP_BITWISE_AND_EQ, SqlTokens.SQL_OP_BITWISE_OR_EQ, SqlTokens.SQL_OP_EQ,
      SqlTokens.SQL_OP_MODULO, SqlTokens.SQL_OP_BITWISE_XOR, SqlTokens.SQL_OP_NEQ, SqlTokens.SQL_OP_NEQ2
    );

    /**
     * Pseudo-table that resolves inside an update conflict action, typed from the insert target.
     */
    static final ReservedEntity RE_EXCLUDED = new ReservedEntity("excluded", SqlDbElementType.TABLE);
    /**
     * Fixed-size list of the two sampling routines, used both for offering candidates and for the
     * membership test.
     */
    static final List<ReservedEntity> RE_SAMPLING_METHODS = Arrays.asList(
      new ReservedEntity("bernoulli", SqlDbElementType.ROUTINE),
      new ReservedEntity("system", SqlDbElementType.ROUTINE)
    );
  }
}

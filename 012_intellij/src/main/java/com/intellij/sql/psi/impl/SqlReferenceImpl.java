package com.intellij.sql.psi.impl;

import com.intellij.database.model.DasObject;
import com.intellij.database.model.ObjectKind;
import com.intellij.database.psi.DbDataSource;
import com.intellij.database.psi.DbElement;
import com.intellij.openapi.util.Key;
import com.intellij.openapi.util.RecursionGuard;
import com.intellij.openapi.util.RecursionManager;
import com.intellij.openapi.util.TextRange;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiElementResolveResult;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiPolyVariantReference;
import com.intellij.psi.ResolveResult;
import com.intellij.psi.ResolveState;
import com.intellij.psi.stubs.StubIndex;
import com.intellij.psi.util.CachedValueProvider;
import com.intellij.psi.util.CachedValuesManager;
import com.intellij.psi.util.PsiModificationTracker;
import com.intellij.sql.dialects.SqlLanguageDialectEx;
import com.intellij.sql.psi.SqlDbElementType;
import com.intellij.sql.psi.SqlDefinition;
import com.intellij.sql.psi.SqlExpression;
import com.intellij.sql.psi.SqlIdentifier;
import com.intellij.sql.psi.SqlReferenceElementType;
import com.intellij.sql.psi.SqlReferenceExpression;
import com.intellij.sql.psi.SqlType;
import com.intellij.sql.psi.stubs.SqlAllNameIndex;
import com.intellij.util.IncorrectOperationException;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The reference of an SQL reference expression: resolved through the qualifier's target, else
 * through the declarations around the reference (the tree walked upwards), then the definitions
 * of the project's SQL files, then the dialect's reserved objects.
 */
public class SqlReferenceImpl implements PsiPolyVariantReference {
  /**
   * One guard shared by all SQL references. A resolve that comes back to the same element while it
   * is being resolved gets null, which multiResolve turns into no results.
   */
  public static final RecursionGuard ourGuard = RecursionManager.createGuard("sql.resolve");
  /**
   * Set on a file whose references are resolved without its data sources (a copy made to compute a
   * type).
   */
  public static final Key<Boolean> IGNORE_DATA_SOURCES = Key.create("SqlReferenceImpl.IGNORE_DATA_SOURCES");

  private final SqlReferenceExpression myElement;

  public SqlReferenceImpl(@NotNull SqlReferenceExpression element) {
    myElement = element;
  }

  @Override
  public @NotNull SqlReferenceExpression getElement() {
    return myElement;
  }

  public @NotNull SqlReferenceElementType getReferenceElementType() {
    return myElement.getReferenceElementType();
  }

  /**
   * The name referred to (unquoted), or null while it is not typed.
   */
  public @Nullable String getReferenceName() {
    SqlIdentifier identifier = myElement.getIdentifier();
    // Without an identifier, only a star as the last child counts as a name.
    if (identifier == null) return "*".equals(lastText()) ? "*" : null;
    return identifier.getName();
  }

  private @Nullable String lastText() {
    PsiElement last = myElement.getLastChild();
    return last == null ? null : last.getText();
  }

  public @Nullable SqlExpression getQualifier() {
    return myElement.getQualifierExpression();
  }

  public @Nullable SqlExpression getQualifierExpression() {
    return getQualifier();
  }

  @Override
  public @NotNull TextRange getRangeInElement() {
    SqlIdentifier identifier = myElement.getIdentifier();
    // An empty range at the end of the text, where the name would be typed.
    if (identifier == null) return TextRange.from(myElement.getTextLength(), 0);
    // Relative to the element: an identifier at offset 12 in an element at offset 10 gives a start
    // of 2.
    int start = identifier.getTextRange().getStartOffset() - myElement.getTextRange().getStartOffset();
    return TextRange.from(start, identifier.getTextLength());
  }

  @Override
  public @NotNull String getCanonicalText() {
    return myElement.getText();
  }

  /**
   * The kinds the reference may resolve to: its type's kind (any, for a generic reference), and
   * when not strict the kinds the dialect also accepts.
   */
  public @NotNull Set<ObjectKind> getExpectedTypes(boolean strict) {
    ObjectKind kind = getReferenceElementType().getTargetKind();
    Set<ObjectKind> result = new LinkedHashSet<>();
    // A generic reference may name any of these kinds. The set keeps them in the order added.
    if (kind == SqlDbElementType.ANY) {
      result.add(ObjectKind.TABLE);
      result.add(ObjectKind.VIEW);
      result.add(ObjectKind.COLUMN);
      result.add(ObjectKind.SCHEMA);
      result.add(ObjectKind.DATABASE);
      result.add(ObjectKind.ROUTINE);
      result.add(ObjectKind.VARIABLE);
      result.add(ObjectKind.ARGUMENT);
      result.add(SqlDbElementType.LOCAL_ALIAS);
    }
    else {
      result.add(kind);
      // A table reference also accepts views, materialized views, foreign tables and local
      // aliases; a column reference also accepts local aliases.
      if (kind == ObjectKind.TABLE) {
        result.add(ObjectKind.VIEW);
        result.add(ObjectKind.MAT_VIEW);
        result.add(ObjectKind.FOREIGN_TABLE);
        result.add(SqlDbElementType.LOCAL_ALIAS);
      }
      if (kind == ObjectKind.COLUMN) result.add(SqlDbElementType.LOCAL_ALIAS);
    }
    return result;
  }

  /**
   * The kinds the reference resolves to in the dialect, without the extras.
   */
  public @NotNull Set<ObjectKind> getExpectedTargetTypesStrict(@NotNull SqlLanguageDialectEx dialect) {
    return getExpectedTypes(true);
  }

  @Override
  public ResolveResult @NotNull [] multiResolve(boolean incompleteCode) {
    // Cached on the element and dropped on any PSI change. Null from the guard (recursion) becomes
    // an empty result.
    ResolveResult[] cached = CachedValuesManager.getCachedValue(
      myElement, () -> CachedValueProvider.Result.create(ourGuard.doPreventingRecursion(myElement, false, this::doResolve),
                                                         PsiModificationTracker.MODIFICATION_COUNT));
    return cached == null ? ResolveResult.EMPTY_ARRAY : cached;
  }

  private ResolveResult @NotNull [] doResolve() {
    String name = getReferenceName();
    if (name == null) return ResolveResult.EMPTY_ARRAY;
    // The name of a definition is the definition itself.
    PsiElement parent = myElement.getParent();
    // This must come before the dialect check, so a definition's own name always resolves.
    if (parent instanceof SqlDefinition && ((SqlDefinition)parent).getNameElement() == myElement) {
      return new ResolveResult[]{new PsiElementResolveResult(parent)};
    }
    SqlLanguageDialectEx dialect = SqlImplUtil.getSqlDialectSafe(myElement);
    ObjectKind kind = getReferenceElementType().getTargetKind();
    // The dialect may refuse to resolve this kind at this place; there are no results then.
    if (!dialect.shallResolve(myElement, kind)) return ResolveResult.EMPTY_ARRAY;
    PsiFile file = myElement.getContainingFile();
    // Without a file, or in a file marked to ignore them, no data sources are searched.
    List<DbDataSource> dataSources = file == null || Boolean.TRUE.equals(file.getUserData(IGNORE_DATA_SOURCES))
                                     ? Collections.emptyList() : SqlImplUtil.getDataSources(myElement);
    Collector collector = new Collector(name, dialect, dataSources, myElement, getExpectedTypes(false));
    ResolveState state = ResolveState.initial();
    SqlExpression qualifier = getQualifier();
    if (qualifier instanceof SqlReferenceExpression) {
      // Qualified: what the qualifier holds comes first, then the dialect adds its own. A
      // qualifier that is no reference gives no results.
      SqlImplUtil.processQualifier((SqlReferenceExpression)qualifier, collector, state, myElement);
      dialect.processQualifiedResolve(collector, state, this, qualifier);
    }
    else if (qualifier == null) {
      processUnqualified(collector, state, file);
      // The dialect's names and then its reserved objects are only tried when nothing earlier
      // matched, so earlier names shadow them.
      if (collector.isResultEmpty()) dialect.processUnqualifiedResolve(collector, state, this);
      if (collector.isResultEmpty()) dialect.processReservedEntitiesWithType(name, myElement, true, collector);
    }
    // Results in the order found, with no element twice (see the Collector).
    return collector.myResults.toArray(ResolveResult.EMPTY_ARRAY);
  }

  /**
   * The declarations around the reference (walking up the tree: each scope's declarations before
   * the child holding the reference), then the definitions of the project's SQL files by name.
   */
  private void processUnqualified(@NotNull Collector collector, @NotNull ResolveState state, @Nullable PsiFile file) {
    if (!processDeclarationsAround(collector, state)) return;
    // The project's definitions are searched only when nothing around the reference matched and
    // the walk was not stopped.
    if (!collector.isResultEmpty() || file == null || collector.referenceName == null) return;
    Collection<SqlDefinition> definitions =
      StubIndex.getElements(SqlAllNameIndex.KEY, SqlAllNameIndex.getKey(collector.referenceName), file.getProject(), null, SqlDefinition.class);
    for (SqlDefinition definition : definitions) {
      // Only definitions of other files are taken here.
      if (definition.getContainingFile() == file) continue;
      if (!collector.execute(definition, state)) return;
    }
    // The data sources come last, and only when no definition matched.
    if (collector.isResultEmpty()) processDataSources(collector, state);
  }

  /**
   * Hands the processor the declarations around the reference (walking up the tree to the file: each scope's declarations
   * before the child holding the reference); false when the processor stopped.
   */
  private boolean processDeclarationsAround(@NotNull SqlScopeProcessor processor, @NotNull ResolveState state) {
    PsiElement lastParent = null;
    // The walk follows getContext rather than getParent and ends after the first file it meets.
    for (PsiElement scope = myElement; scope != null; lastParent = scope, scope = scope.getContext()) {
      // Each scope is told which of its children the walk came from, so it can offer only what
      // that child sees.
      if (!scope.processDeclarations(processor, state, lastParent, myElement)) return false;
      if (scope instanceof PsiFile) break;
    }
    return true;
  }

  /**
   * The objects of the data sources' models that a name standing alone may name: their databases and schemas and what these
   * hold (tables, views, routines, ...; columns come through the tables a query names).
   */
  private static boolean processDataSources(@NotNull SqlScopeProcessor processor, @NotNull ResolveState state) {
    // Three levels deep: the model roots, their children, and the children of schemas only. So
    // database, schema and table are reached, but columns are not.
    for (DbDataSource dataSource : processor.getDataSources()) {
      for (DasObject root : dataSource.getModel().getModelRoots()) {
        if (!processModelObject(processor, state, dataSource, root)) return false;
        for (DasObject child : root.getDasChildren(null)) {
          if (!processModelObject(processor, state, dataSource, child)) return false;
          if (child.getKind() != ObjectKind.SCHEMA) continue;
          for (DasObject object : child.getDasChildren(null)) {
            if (!processModelObject(processor, state, dataSource, object)) return false;
          }
        }
      }
    }
    return true;
  }

  private static boolean processModelObject(@NotNull SqlScopeProcessor processor, @NotNull ResolveState state,
                                            @NotNull DbDataSource dataSource, @NotNull DasObject object) {
    // An object with no element in the data source is skipped; it does not stop the walk.
    DbElement element = dataSource.findElement(object);
    return element == null || processor.execute(element, state);
  }

  /**
   * Sets the kinds the processor looks for to those the reference may name; false when the dialect resolves no such
   * reference (nothing to look for then).
   */
  public boolean initExpectedTargetTypes(@NotNull SqlScopeProcessor processor) {
    Set<ObjectKind> kinds = getExpectedTypes(false);
    // Nothing is set on the processor when there are no kinds or the dialect refuses the
    // reference.
    if (kinds.isEmpty() || !SqlImplUtil.getSqlDialectSafe(myElement).shallResolve(myElement, getReferenceElementType().getTargetKind())) return false;
    processor.handleEvent(SqlScopeProcessor.EXPECTED_TYPE, kinds);
    return true;
  }

  /**
   * Hands the processor every object the reference could name where it stands, whatever its name: what its qualifier holds,
   * else what the unqualified name could be.
   */
  public void processResolveVariants(@NotNull SqlScopeProcessor processor) {
    ResolveState state = ResolveState.initial();
    SqlExpression qualifier = getQualifier();
    if (qualifier instanceof SqlReferenceExpression) {
      if (!SqlImplUtil.processQualifier((SqlReferenceExpression)qualifier, processor, state, myElement)) return;
      SqlImplUtil.getSqlDialectSafe(myElement).processQualifiedResolve(processor, state, this, qualifier);
    }
    else if (qualifier == null) {
      processUnqualifiedResolveVariants(processor, state);
    }
  }

  /**
   * Hands the processor what an unqualified name could be: the declarations around the reference, the definitions of the
   * project's other SQL files, the objects of the data sources, and what the dialect adds. False when the processor stopped.
   */
  public boolean processUnqualifiedResolveVariants(@NotNull SqlScopeProcessor processor, @NotNull ResolveState state) {
    if (!processDeclarationsAround(processor, state)) return false;
    PsiFile file = myElement.getContainingFile();
    // For a copy made for completion, the original is the file being edited. Definitions from
    // either file are skipped in the index loop.
    PsiFile original = file == null ? null : file.getOriginalFile();
    if (file != null) {
      StubIndex index = StubIndex.getInstance();
      // Walks every name key in the index, so every definition of the project is offered, whatever
      // its name.
      for (String key : index.getAllKeys(SqlAllNameIndex.KEY, file.getProject())) {
        for (SqlDefinition definition : StubIndex.getElements(SqlAllNameIndex.KEY, key, file.getProject(), null, SqlDefinition.class)) {
          if (definition.getContainingFile() == file || definition.getContainingFile() == original) continue;
          if (!processor.execute(definition, state)) return false;
        }
      }
    }
    // Unlike resolve, the variants take every source in turn, not only when earlier ones found
    // nothing.
    if (!processDataSources(processor, state)) return false;
    return SqlImplUtil.getSqlDialectSafe(myElement).processUnqualifiedResolve(processor, state, this);
  }

  @Override
  public @Nullable PsiElement resolve() {
    ResolveResult[] results = multiResolve(false);
    // Null when the reference resolves to nothing or to more than one element; multiResolve gives
    // them all.
    return results.length == 1 ? results[0].getElement() : null;
  }

  @Override
  public PsiElement handleElementRename(@NotNull String newElementName) throws IncorrectOperationException {
    SqlIdentifier identifier = myElement.getIdentifier();
    if (identifier == null) throw new IncorrectOperationException("No name to change in " + myElement.getText());
    identifier.setName(newElementName);
    return myElement;
  }

  @Override
  public PsiElement bindToElement(@NotNull PsiElement element) throws IncorrectOperationException {
    // Binding to a model object renames the reference to the object's name. Any other element
    // throws.
    if (element instanceof DasObject) return handleElementRename(((DasObject)element).getName());
    throw new IncorrectOperationException("Cannot bind to " + element);
  }

  @Override
  public boolean isReferenceTo(@NotNull PsiElement element) {
    for (ResolveResult result : multiResolve(false)) {
      // Equivalence rather than identity, so equivalent elements count as the target.
      if (myElement.getManager().areElementsEquivalent(result.getElement(), element)) return true;
    }
    return false;
  }

  @Override
  public boolean isSoft() {
    return false;
  }

  /**
   * The type of the reference's value: of what it resolves to, by the dialect.
   */
  public @NotNull SqlType getSqlType() {
    // Resolve gives null when the reference is ambiguous, and the dialect gets that null.
    return SqlImplUtil.getSqlDialectSafe(myElement).getSqlType(this, resolve());
  }

  /**
   * Keeps what the walk takes: the elements of the name and an expected kind.
   */
  private static final class Collector extends SqlScopeProcessor {
    final List<ResolveResult> myResults = new ArrayList<>();

    Collector(@NotNull String name, @NotNull SqlLanguageDialectEx dialect, @NotNull List<DbDataSource> dataSources,
              @NotNull PsiElement place, @NotNull Set<ObjectKind> expected) {
      super(name, dialect, dataSources, place, expected);
    }

    @Override
    public boolean isResultEmpty() {
      return myResults.isEmpty();
    }

    @Override
    public boolean executeTarget(@Nullable DasObject target, @NotNull PsiElement element, @Nullable SqlType sqlType,
                                 Boolean forcedCaseSens, @NotNull ResolveState state) {
      // A target that is itself a PSI element is kept in place of the element that carried it.
      PsiElement resolved = target instanceof PsiElement ? (PsiElement)target : element;
      // The name is only checked when there is a target. Entries without one are kept as handed
      // over.
      if (target != null && !nameMatches(target.getName(), forcedCaseSens)) return true;
      // Duplicates are found by identity. The method always returns true, so the walk is never
      // stopped here and every match is collected.
      for (ResolveResult result : myResults) if (result.getElement() == resolved) return true;
      myResults.add(new PsiElementResolveResult(resolved));
      return true;
    }
  }
}

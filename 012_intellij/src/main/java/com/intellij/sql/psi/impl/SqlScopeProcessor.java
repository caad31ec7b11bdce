package com.intellij.sql.psi.impl;

import com.intellij.database.model.DasObject;
import com.intellij.database.model.ObjectKind;
import com.intellij.database.psi.DbDataSource;
import com.intellij.psi.PsiElement;
import com.intellij.psi.ResolveState;
import com.intellij.psi.scope.PsiScopeProcessor;
import com.intellij.sql.dialects.SqlLanguageDialectEx;
import com.intellij.sql.psi.SqlDbElementType;
import com.intellij.sql.psi.SqlType;
import com.intellij.util.containers.JBIterable;

import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.Locale;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Takes the objects a resolve (or completion) walk meets for a name: each object of an expected kind
 * (and of the name, when there is one) is handed to executeTarget.
 */
public abstract class SqlScopeProcessor implements PsiScopeProcessor {
  /**
   * Told with the element whose declarations come next (a qualifier's target).
   */
  public static final Event RESOLVE_CONTEXT = new Event() {
    @Override
    public String toString() {
      return "RESOLVE_CONTEXT";
    }
  };
  /**
   * Told with kinds (a collection) that are no longer expected.
   */
  /**
   * The kinds looked for from now on (a collection of {@link ObjectKind}s) replace the expected
   * ones.
   */
  public static final Event EXPECTED_TYPE = new Event() {
    @Override
    public String toString() {
      return "EXPECTED_TYPE";
    }
  };
  /**
   * The kinds given are removed from the expected ones. If that empties the set, every kind counts
   * as expected again.
   */
  public static final Event IGNORE_TYPE = new Event() {
    @Override
    public String toString() {
      return "IGNORE_TYPE";
    }
  };

  public final @Nullable String referenceName;
  public final @NotNull SqlLanguageDialectEx dialect;
  public final @NotNull Iterable<DbDataSource> dataSources;
  public final @NotNull PsiElement place;
  /**
   * This set keeps insertion order and holds no duplicates. An empty set means there is no
   * restriction on kind.
   */
  private final Set<ObjectKind> myExpectedTypes = new LinkedHashSet<>();
  private @Nullable PsiElement myResolveContext;

  protected SqlScopeProcessor(@Nullable String referenceName,
                              @NotNull SqlLanguageDialectEx dialect,
                              @NotNull Iterable<DbDataSource> dataSources,
                              @NotNull PsiElement place) {
    this.referenceName = referenceName;
    this.dialect = dialect;
    this.dataSources = dataSources;
    this.place = place;
  }

  protected SqlScopeProcessor(@Nullable String referenceName,
                              @NotNull SqlLanguageDialectEx dialect,
                              @NotNull Iterable<DbDataSource> dataSources,
                              @NotNull PsiElement place,
                              @NotNull Collection<ObjectKind> expectedTypes) {
    this(referenceName, dialect, dataSources, place);
    myExpectedTypes.addAll(expectedTypes);
  }

  /**
   * The kinds of objects the walk looks for (empty: any).
   */
  public @NotNull Set<ObjectKind> getExpectedTypes() {
    return myExpectedTypes;
  }

  /**
   * Whether objects of the kind are looked for.
   */
  public boolean isExpected(@NotNull ObjectKind kind) {
    // ANY among the expected kinds lets every kind through.
    return myExpectedTypes.isEmpty() || myExpectedTypes.contains(kind) || myExpectedTypes.contains(SqlDbElementType.ANY);
  }

  /**
   * Whether an object of the kind may be taken (the dialect has the last word).
   */
  public boolean mayAccept(@NotNull ObjectKind kind) {
    // The dialect may accept a kind that is not expected, so this is looser than isExpected alone.
    return isExpected(kind) || dialect.isResolveTargetAccepted(null, kind, myExpectedTypes, place, false, false);
  }

  /**
   * Whether an object of the kind may hold an object of an expected kind (so its children are
   * worth walking).
   */
  public boolean mayAcceptParent(@NotNull ObjectKind parent) {
    for (ObjectKind kind : myExpectedTypes) {
      if (dialect.getParentDbTypes(new LinkedHashSet<>(), kind).contains(parent)) return true;
    }
    // With nothing expected, every kind may hold a target.
    return myExpectedTypes.isEmpty();
  }

  /**
   * The element whose declarations are walked now, as the walk told it.
   */
  public @Nullable PsiElement getResolveContext() {
    return myResolveContext;
  }

  @Override
  public void handleEvent(@NotNull Event event, @Nullable Object associated) {
    if (event == RESOLVE_CONTEXT) {
      // Anything other than an element, null included, clears the context.
      myResolveContext = associated instanceof PsiElement ? (PsiElement)associated : null;
    }
    else if (event == EXPECTED_TYPE && associated instanceof Collection) {
      // The new collection replaces the old one wholly. Entries that are not ObjectKind are
      // dropped, and an empty collection leaves every kind expected.
      myExpectedTypes.clear();
      for (Object o : (Collection<?>)associated) {
        if (o instanceof ObjectKind) myExpectedTypes.add((ObjectKind)o);
      }
    }
    else if (event == IGNORE_TYPE && associated instanceof Collection) {
      myExpectedTypes.removeAll((Collection<?>)associated);
    }
  }

  /**
   * Whether nothing was taken yet.
   */
  public abstract boolean isResultEmpty();

  /**
   * Takes an object met (of the name and an expected kind); the type of its value when known;
   * forcedCaseSens tells whether its name compares case-sensitively (null: by the dialect's
   * rules). False stops the walk.
   */
  public abstract boolean executeTarget(@Nullable DasObject target,
                                        @NotNull PsiElement element,
                                        @Nullable SqlType sqlType,
                                        Boolean forcedCaseSens,
                                        @NotNull ResolveState state);

  /**
   * An element met by the walk: an object of the name and an expected kind is taken.
   */
  @Override
  public boolean execute(@NotNull PsiElement element, @NotNull ResolveState state) {
    // Returning true keeps the walk going, so elements that are not database objects are passed
    // over.
    if (!(element instanceof DasObject)) return true;
    DasObject object = (DasObject)element;
    ObjectKind kind = object.getKind();
    // The dialect's veto is asked after mayAccept, so it can still reject a kind that the expected
    // set allows.
    if (!mayAccept(kind) || dialect.isResolveTargetNotAccepted(element, kind, myExpectedTypes, place, false, false)) return true;
    if (!nameMatches(object.getName(), null)) return true;
    return executeTarget(object, element, null, null, state);
  }

  /**
   * Whether the name is the one looked for (any name when none is); exactly when forced or quoted,
   * else ignoring case.
   */
  public boolean nameMatches(@Nullable String name, @Nullable Boolean forcedCaseSens) {
    if (referenceName == null) return true;
    if (name == null) return false;
    // Only TRUE compares exactly; FALSE and null both fall through to the case-insensitive
    // comparison.
    if (Boolean.TRUE.equals(forcedCaseSens)) return referenceName.equals(name);
    // The English locale keeps lowercasing independent of the default locale (for example the
    // Turkish dotless i).
    return referenceName.toLowerCase(Locale.ENGLISH).equals(name.toLowerCase(Locale.ENGLISH));
  }

  /**
   * The data sources the walk may look into.
   */
  public @NotNull JBIterable<DbDataSource> getDataSources() {
    return JBIterable.from(dataSources);
  }
}

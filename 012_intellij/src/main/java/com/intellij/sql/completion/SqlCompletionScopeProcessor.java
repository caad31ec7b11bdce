package com.intellij.sql.completion;

import com.intellij.codeInsight.completion.PrefixMatcher;
import com.intellij.codeInsight.lookup.LookupElement;
import com.intellij.codeInsight.lookup.LookupElementBuilder;
import com.intellij.database.model.DasObject;
import com.intellij.database.model.DasTypedObject;
import com.intellij.database.model.ObjectKind;
import com.intellij.database.model.PsiObject;
import com.intellij.database.psi.DbDataSource;
import com.intellij.database.psi.DbPresentation;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiNamedElement;
import com.intellij.psi.ResolveState;
import com.intellij.sql.dialects.SqlLanguageDialectEx;
import com.intellij.sql.psi.SqlType;
import com.intellij.sql.psi.impl.SqlScopeProcessor;
import com.intellij.util.Consumer;

import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.function.BiConsumer;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Walks what a reference could name and offers each object met whose name the typed prefix
 * matches, once per name and kind: the name as written here, its icon and its type.
 */
public class SqlCompletionScopeProcessor extends SqlScopeProcessor {
  private final boolean myAddColumns;
  private final PrefixMatcher myMatcher;
  private final Consumer<LookupElement> myResultSet;
  private final boolean myMissingFrom;
  private final boolean myFilterPgRoutines;
  private final SqlType myQualifierType;
  private final Set<ObjectKind> myExpectedTypesStrict;
  private final BiConsumer<? super DasObject, PsiElement> myAcceptedElementConsumer;
  /**
   * Keys are the kind code and the name, such as table:orders; the first object with a given key
   * wins, and the match is case-sensitive.
   */
  private final Set<String> mySeen = new HashSet<>();
  private boolean myAccepted;

  public SqlCompletionScopeProcessor(@NotNull SqlLanguageDialectEx dialect,
                                     @NotNull List<DbDataSource> dataSources,
                                     @NotNull PsiElement place,
                                     boolean addColumns,
                                     @NotNull PrefixMatcher matcher,
                                     @NotNull Consumer<LookupElement> resultSet,
                                     boolean missingFrom,
                                     boolean filterPgRoutines,
                                     @NotNull SqlType qualifierType,
                                     @Nullable Set<ObjectKind> expectedTypesStrict,
                                     @Nullable BiConsumer<? super DasObject, PsiElement> acceptedElementConsumer) {
    super(null, dialect, dataSources, place);
    myAddColumns = addColumns;
    myMatcher = matcher;
    myResultSet = resultSet;
    myMissingFrom = missingFrom;
    myFilterPgRoutines = filterPgRoutines;
    myQualifierType = qualifierType;
    // A null set means any kind is accepted; it is kept as an empty set so the check below needs
    // no null test.
    myExpectedTypesStrict = expectedTypesStrict == null ? Collections.emptySet() : expectedTypesStrict;
    myAcceptedElementConsumer = acceptedElementConsumer;
  }

  public boolean isAddColumns() {
    return myAddColumns;
  }

  public boolean isMissingFrom() {
    return myMissingFrom;
  }

  /**
   * Whether at least one variant was offered.
   */
  public boolean hasAcceptedCompletionVariants() {
    return myAccepted;
  }

  @Override
  public boolean isResultEmpty() {
    return !myAccepted;
  }

  @Override
  public boolean executeTarget(@Nullable DasObject target,
                               @NotNull PsiElement element,
                               @Nullable SqlType sqlType,
                               Boolean forcedCaseSens,
                               @NotNull ResolveState state) {
    // Every path returns true, so the walk goes on over all candidates; a rejected object is only
    // skipped.
    if (target == null) return true;
    String name = target.getName();
    // Objects with an empty name are never offered.
    if (name.isEmpty() || !myMatcher.prefixMatches(name)) return true;
    if (!myExpectedTypesStrict.isEmpty() && !myExpectedTypesStrict.contains(target.getKind())) return true;
    // The type category filter applies only when asked and when the qualifier's type is known; an
    // object with no type passes.
    if (myFilterPgRoutines && myQualifierType != SqlType.UNKNOWN && sqlType != null &&
        sqlType.getCategory() != myQualifierType.getCategory()) {
      return true;
    }
    // The key is recorded only after every filter passes, so a rejected object never hides a later
    // one with the same name and kind.
    if (!mySeen.add(target.getKind().code() + ":" + name)) return true;
    // An object that is itself a tree element is the item; otherwise the element it was met
    // through stands for it.
    Object item = target instanceof PsiElement ? target : element;
    // a named element is offered as completion offers such objects (its name in the file's case, quotes and qualifier written
    // when chosen), what has no name of its own (a reserved entity) by its name here
    if (!(item instanceof PsiNamedElement) || !SqlCompletionUtil.addLookupElement(dialect, item, getResolveContext(), myResultSet, false, 0, place)) {
      LookupElementBuilder lookup = LookupElementBuilder.create(item, lookupString(target))
        .withIcon(DbPresentation.getIcon(target.getKind()))
        .withTypeText(typeText(target, sqlType));
      myResultSet.consume(lookup);
    }
    // Set only once something has been offered; isResultEmpty reports its inverse.
    myAccepted = true;
    if (myAcceptedElementConsumer != null) myAcceptedElementConsumer.accept(target, element);
    return true;
  }

  /**
   * The name as it is written here: quoted when the dialect needs quotes for it.
   */
  private @NotNull String lookupString(@NotNull DasObject target) {
    String name = target.getName();
    boolean quoted = target instanceof PsiObject && ((PsiObject)target).isNameQuoted();
    // The object's own quoting is passed on when it is a PsiObject; for any other object it is
    // false.
    return dialect.getDatabaseDialect().quoteIdentifier(name, quoted, false);
  }

  /**
   * The type shown next to the name: the value's type, else the kind of object.
   */
  private static @NotNull String typeText(@NotNull DasObject target, @Nullable SqlType sqlType) {
    // Table types and UNKNOWN are not shown, so a table falls back to its data type or kind code.
    if (sqlType != null && sqlType != SqlType.UNKNOWN && !(sqlType instanceof com.intellij.sql.psi.SqlTableType)) return sqlType.getDisplayName();
    if (target instanceof DasTypedObject) return ((DasTypedObject)target).getDataType().getSpecification();
    return target.getKind().code();
  }
}

/*
 * Models an index on a stored table, giving a neutral default for every attribute and exporting
 * only the attributes that differ from it. exportProperties goes through the getters in a fixed
 * order and hands each set value to the consumer as a converted string. getPropertyNames returns
 * the thirteen keys in that same order. The owning table is the parent element, and the schema is
 * found through that table. Implementations override the getters whose values they store.
 */
package com.intellij.database.dialects.greenplum.model;

import com.intellij.database.dialects.postgresgreenplumbase.model.PgGPlumBaseIndex;
import com.intellij.database.model.ModelConsts;
import com.intellij.database.model.NameValueConsumer;
import com.intellij.database.model.ObjectKind;
import com.intellij.database.model.basic.BasicElement;
import com.intellij.database.model.families.Family;
import com.intellij.database.model.families.NamingIdentifyingFamily;
import com.intellij.database.model.properties.PropertyConverter;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface GPlumIndex extends PgGPlumBaseIndex {
  @Override
  default @NotNull ObjectKind getKind() {
    return ObjectKind.INDEX;
  }

  @Override
  default @Nullable GPlumLikeStoredTable getTable() {
    // The parent is typed as GPlumLikeStoredTable, whereas keys and foreign keys use
    // GPlumLocalTable; getTable and getMajorObject both return this same parent.
    return getParent();
  }

  @Override
  @Nullable
  GPlumLikeStoredTable getParent();

  @Override
  default @Nullable GPlumLikeStoredTable getMajorObject() {
    return getTable();
  }

  @Override
  default @Nullable NamingIdentifyingFamily<? extends @NotNull GPlumIndex> getParentFamily() {
    return null;
  }

  @Override
  default @Nullable GPlumSchema getSchema() {
    // An index with no parent table gets null here instead of an exception.
    GPlumLikeStoredTable table = getTable();
    return table != null ? table.getSchema() : null;
  }

  @Override
  default @NotNull List<ObjectKind> getFamilyKinds() {
    return Collections.emptyList();
  }

  @Override
  default @NotNull List<? extends Family<? extends @NotNull BasicElement>> getFamilies() {
    return Collections.emptyList();
  }

  @Override
  default @Nullable String getComment() {
    return null;
  }

  @Override
  default long getStateNumber() {
    return 0;
  }

  @Override
  default @NotNull List<String> getColNames() {
    return Collections.emptyList();
  }

  @Override
  default @NotNull Set<String> getReverseColNames() {
    // Reverse column names form a set rather than a list, so they have no order and duplicates
    // collapse; they are exported through exportSetOfString.
    return Collections.emptySet();
  }

  @Override
  default @Nullable String getCondition() {
    return null;
  }

  @Override
  default boolean isUnique() {
    // Unique, Primary and FunctionBased all default to false and are exported only when an
    // implementation returns true.
    return false;
  }

  @Override
  default boolean isPrimary() {
    return false;
  }

  @Override
  default boolean isFunctionBased() {
    return false;
  }

  @Override
  default void exportProperties(@NotNull NameValueConsumer<String> consumer) {
    long id = getObjectId();
    // As with the other model elements, Long.MIN_VALUE marks an unassigned id, while zero is
    // exported.
    if (id != Long.MIN_VALUE) {
      consumer.accept("ObjectId", PropertyConverter.export(id));
    }
    String name = getName();
    // Only the shared NO_NAME constant itself, compared by identity, is treated as having no name.
    if (name != null && name != ModelConsts.NO_NAME) {
      consumer.accept("Name", PropertyConverter.export(name));
    }
    boolean surrogate = isNameSurrogate();
    if (surrogate) {
      consumer.accept("NameSurrogate", PropertyConverter.export(surrogate));
    }
    boolean scripted = isNameScripted();
    if (scripted) {
      consumer.accept("NameScripted", PropertyConverter.export(scripted));
    }
    boolean quoted = isNameQuoted();
    if (quoted) {
      consumer.accept("NameQuoted", PropertyConverter.export(quoted));
    }
    String comment = getComment();
    if (comment != null) {
      consumer.accept("Comment", PropertyConverter.export(comment));
    }
    long stateNumber = getStateNumber();
    if (stateNumber != 0) {
      consumer.accept("StateNumber", PropertyConverter.export(stateNumber));
    }
    List<String> colNames = getColNames();
    if (!colNames.isEmpty()) {
      consumer.accept("ColNames", PropertyConverter.exportListOfString(colNames));
    }
    // Example: an index with ColNames [a, b] and ReverseColNames {b} exports both entries,
    // ColNames first, each through its own list or set converter.
    Set<String> reverseColNames = getReverseColNames();
    if (!reverseColNames.isEmpty()) {
      consumer.accept("ReverseColNames", PropertyConverter.exportSetOfString(reverseColNames));
    }
    String condition = getCondition();
    // Only null is skipped; any non-null condition text is exported as it is.
    if (condition != null) {
      consumer.accept("Condition", PropertyConverter.export(condition));
    }
    boolean unique = isUnique();
    if (unique) {
      consumer.accept("Unique", PropertyConverter.export(unique));
    }
    boolean primary = isPrimary();
    if (primary) {
      consumer.accept("Primary", PropertyConverter.export(primary));
    }
    boolean functionBased = isFunctionBased();
    if (functionBased) {
      consumer.accept("FunctionBased", PropertyConverter.export(functionBased));
    }
  }

  @Override
  default @NotNull List<String> getPropertyNames() {
    // The keys are kept in the same order as the consumer calls in exportProperties; a property
    // added there must be added here too.
    return Arrays.asList("ObjectId", "Name", "NameSurrogate", "NameScripted", "NameQuoted", "Comment", "StateNumber", "ColNames", "ReverseColNames", "Condition", "Unique", "Primary", "FunctionBased");
  }
}

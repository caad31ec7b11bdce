/*
 * Models a table as an interface whose default methods fill in a table's kind, its parent schema
 * and its scalar attributes, while implementers supply the parent and six child families. Those
 * families are columns, indices, keys, foreign keys, triggers and checks. getFamilyKinds and
 * getFamilies list them in the same order, so the kind at each index labels the family at that
 * index. exportProperties sends only non-default attributes to a consumer as name and string-value
 * pairs, and getPropertyNames names all eight properties in the order exportProperties emits them.
 */
package com.intellij.database.dialects.maria.model;

import com.intellij.database.dialects.mysqlbase.model.MysqlBaseTable;
import com.intellij.database.model.ModelConsts;
import com.intellij.database.model.NameValueConsumer;
import com.intellij.database.model.ObjectKind;
import com.intellij.database.model.basic.BasicElement;
import com.intellij.database.model.families.Family;
import com.intellij.database.model.families.NamingFamily;
import com.intellij.database.model.families.PositioningNamingFamily;
import com.intellij.database.model.properties.PropertyConverter;

import java.util.Arrays;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

@SuppressWarnings({"unused", "UnnecessaryInterfaceModifier", "MethodDoesntCallSuperMethod", "DuplicatedCode", "ConstantConditions", "deprecation", "DeprecatedIsStillUsed"})
public interface MariaTable extends MysqlBaseTable
{

  @NotNull
  default ObjectKind getKind() {
    return ObjectKind.TABLE;
  }

  @Nullable
  default MariaSchema getSchema() {
    // The schema is the direct parent, so this is null whenever getParent is null.
    return getParent();
  }

  @Nullable
  MariaSchema getParent();

  @Nullable
  default NamingFamily<? extends MariaTable> getParentFamily() {
    // By default a table reports no enclosing family; an implementation must override this to
    // expose one.
    return null;
  }

  @NotNull
  PositioningNamingFamily<? extends MariaTableColumn> getColumns();

  @NotNull
  NamingFamily<? extends MariaIndex> getIndices();

  @NotNull
  NamingFamily<? extends MariaKey> getKeys();

  @NotNull
  NamingFamily<? extends MariaForeignKey> getForeignKeys();

  @NotNull
  NamingFamily<? extends MariaTrigger> getTriggers();

  @NotNull
  NamingFamily<? extends MariaCheck> getChecks();

  @NotNull
  default List<ObjectKind> getFamilyKinds() {
    // The order here must stay aligned with getFamilies. Reordering one list without the other
    // would pair kinds with the wrong families.
    return Arrays.asList(
      ObjectKind.COLUMN,
      ObjectKind.INDEX,
      ObjectKind.KEY,
      ObjectKind.FOREIGN_KEY,
      ObjectKind.TRIGGER,
      ObjectKind.CHECK
    );
  }

  @NotNull
  default List<? extends Family<? extends BasicElement>> getFamilies() {
    // Calls the six abstract getters on every invocation and wraps them in a new fixed-size list,
    // so callers cannot add or remove entries.
    return Arrays.asList(getColumns(), getIndices(), getKeys(), getForeignKeys(), getTriggers(), getChecks());
  }

  @Nullable
  default String getComment() {
    // Null means "not set"; exportProperties omits null strings, so these defaults produce no
    // output.
    return null;
  }

  default boolean isSystem() {
    return false;
  }

  @Nullable
  default String getEngine() {
    return null;
  }

  @Nullable
  default String getCollation() {
    return null;
  }

  /**
   * Exports all element's properties into consumer
   */
  default void exportProperties(@NotNull final NameValueConsumer<String> consumer) {
    String Name = getName();
    // The name is exported only when it is neither null nor the shared NO_NAME constant, so
    // unnamed tables emit no Name entry.
    if (Name != null && Name != ModelConsts.NO_NAME) consumer.accept("Name", PropertyConverter.export(Name));
    boolean NameSurrogate = isNameSurrogate();
    // Boolean flags are emitted only when true, so a false flag and a missing entry read the same.
    if (NameSurrogate) consumer.accept("NameSurrogate", PropertyConverter.export(NameSurrogate));
    boolean NameScripted = isNameScripted();
    if (NameScripted) consumer.accept("NameScripted", PropertyConverter.export(NameScripted));
    boolean NameQuoted = isNameQuoted();
    if (NameQuoted) consumer.accept("NameQuoted", PropertyConverter.export(NameQuoted));
    String Comment = getComment();
    if (Comment != null) consumer.accept("Comment", PropertyConverter.export(Comment));
    boolean System = isSystem();
    if (System) consumer.accept("System", PropertyConverter.export(System));
    String Engine = getEngine();
    if (Engine != null) consumer.accept("Engine", PropertyConverter.export(Engine));
    String Collation = getCollation();
    if (Collation != null) consumer.accept("Collation", PropertyConverter.export(Collation));
  }

  /**
   * Returns all element's properties
   */
  @NotNull
  default List<String> getPropertyNames() {
    // Lists every property even when exportProperties skipped it, so this is the full set of names
    // rather than what one export produced.
    return Arrays.asList("Name", "NameSurrogate", "NameScripted", "NameQuoted", "Comment", "System", "Engine", "Collation");
  }
}

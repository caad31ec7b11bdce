/*
 * Describes the root of a DB2 model, which holds two child families (schemas and roles) and can
 * look up an element by object id. getFamilyKinds and getFamilies return parallel lists: position
 * 0 is the schema family and position 1 is the role family. Reordering one list without the other
 * would pair kinds with the wrong families.
 */
package com.intellij.database.dialects.db2.model;

import com.intellij.database.Dbms;
import com.intellij.database.model.NameValueConsumer;
import com.intellij.database.model.ObjectKind;
import com.intellij.database.model.basic.BasicElement;
import com.intellij.database.model.basic.BasicIdentifiedElement;
import com.intellij.database.model.basic.BasicNamespace;
import com.intellij.database.model.basic.BasicSingleDatabaseRoot;
import com.intellij.database.model.families.Family;
import com.intellij.database.model.families.NamingFamily;
import com.intellij.database.model.families.NamingIdentifyingFamily;
import com.intellij.database.model.properties.PropertyConverter;
import com.intellij.database.util.Casing;
import com.intellij.database.util.Version;

import java.util.Arrays;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface Db2Root extends BasicSingleDatabaseRoot {
  @Override
  default @NotNull ObjectKind getKind() {
    return ObjectKind.ROOT;
  }

  @Override
  @NotNull NamingFamily<? extends @NotNull Db2Schema> getSchemas();

  @NotNull NamingIdentifyingFamily<? extends @NotNull Db2Role> getRoles();

  /**
   * The element of this model with the given object id; null where none has it.
   */
  @Nullable BasicIdentifiedElement findIdentifiedElement(long objectId);

  @Override
  default @NotNull List<ObjectKind> getFamilyKinds() {
    return Arrays.asList(ObjectKind.SCHEMA, ObjectKind.ROLE);
  }

  @Override
  default @NotNull List<? extends @NotNull Family<? extends @NotNull BasicElement>> getFamilies() {
    return Arrays.asList(getSchemas(), getRoles());
  }

  /**
   * ServerVersion is exported only when it is non-null. Dbms is exported only when it is non-null
   * and not DB2_LUW, so DB2_LUW acts as the default and is left out. For example, a DB2_LUW root
   * with no known version exports nothing.
   */
  @Override
  default void exportProperties(@NotNull NameValueConsumer<String> consumer) {
    Version serverVersion = getServerVersion();
    if (serverVersion != null) consumer.accept("ServerVersion", PropertyConverter.export(serverVersion));
    Dbms dbms = getDbms();
    if (dbms != null && dbms != Dbms.DB2_LUW) consumer.accept("Dbms", PropertyConverter.export(dbms));
  }

  /**
   * Lists the keys that exportProperties may write, in the order it writes them.
   */
  @Override
  default @NotNull List<String> getPropertyNames() {
    return Arrays.asList("ServerVersion", "Dbms");
  }

  /**
   * Names in this model take BasicNamespace.UPPER_CASING as their default casing.
   */
  @Override
  default Casing getDefaultCasing() {
    return BasicNamespace.UPPER_CASING;
  }
}

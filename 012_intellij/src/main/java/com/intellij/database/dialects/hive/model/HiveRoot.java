/*
 * Describes the top node of a Hive database model through default methods that fix its kind, the
 * order of its four child families and the properties it exports. Implementors supply the schema,
 * role, macro and function families. getFamilyKinds and getFamilies return parallel lists, so the
 * kind at each position labels the family at the same position. exportProperties writes only
 * non-default values, and getPropertyNames gives their keys in the same order.
 */
package com.intellij.database.dialects.hive.model;

import com.intellij.database.Dbms;
import com.intellij.database.dialects.hivebase.model.HiveBaseRoot;
import com.intellij.database.model.NameValueConsumer;
import com.intellij.database.model.ObjectKind;
import com.intellij.database.model.basic.BasicElement;
import com.intellij.database.model.basic.BasicNamespace;
import com.intellij.database.model.families.Family;
import com.intellij.database.model.families.NamingFamily;
import com.intellij.database.model.properties.PropertyConverter;
import com.intellij.database.util.Casing;
import com.intellij.database.util.Version;

import java.util.Arrays;
import java.util.List;

import org.jetbrains.annotations.NotNull;

public interface HiveRoot extends HiveBaseRoot {
  @Override
  default @NotNull ObjectKind getKind() {
    return ObjectKind.ROOT;
  }

  @Override
  @NotNull NamingFamily<? extends HiveSchema> getSchemas();

  @NotNull NamingFamily<? extends HiveRole> getRoles();

  @NotNull NamingFamily<? extends HiveMacro> getMacros();

  @NotNull NamingFamily<? extends HiveFunction> getFunctions();

  @Override
  default @NotNull List<ObjectKind> getFamilyKinds() {
    // This order must match getFamilies. Functions are reported under the ROUTINE kind, so
    // reordering either list mislabels a family.
    return Arrays.asList(ObjectKind.SCHEMA, ObjectKind.ROLE, ObjectKind.MACRO, ObjectKind.ROUTINE);
  }

  @Override
  default @NotNull List<? extends @NotNull Family<? extends BasicElement>> getFamilies() {
    return Arrays.asList(getSchemas(), getRoles(), getMacros(), getFunctions());
  }

  @Override
  default void exportProperties(@NotNull NameValueConsumer<String> result) {
    Version __ServerVersion = getServerVersion();
    if (__ServerVersion != null) result.accept("ServerVersion", PropertyConverter.export(__ServerVersion));
    Dbms __Dbms = getDbms();
    // HIVE is left out along with null, so a root whose Dbms is null or HIVE exports at most its
    // server version.
    if (__Dbms != null && __Dbms != Dbms.HIVE) {
      result.accept("Dbms", PropertyConverter.export(__Dbms));
    }
  }

  @Override
  default @NotNull List<String> getPropertyNames() {
    return Arrays.asList("ServerVersion", "Dbms");
  }

  @Override
  default Casing getDefaultCasing() {
    return BasicNamespace.LOWER_CASING;
  }
}

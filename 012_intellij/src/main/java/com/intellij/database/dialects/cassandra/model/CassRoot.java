package com.intellij.database.dialects.cassandra.model;

import com.intellij.database.Dbms;
import com.intellij.database.model.NameValueConsumer;
import com.intellij.database.model.ObjectKind;
import com.intellij.database.model.basic.BasicElement;
import com.intellij.database.model.basic.BasicIdentifiedElement;
import com.intellij.database.model.basic.BasicSingleDatabaseRoot;
import com.intellij.database.model.families.Family;
import com.intellij.database.model.families.NamingFamily;
import com.intellij.database.model.properties.PropertyConverter;
import com.intellij.database.util.Version;

import java.util.Arrays;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The root of the model (cassandra).
 */
public interface CassRoot extends BasicSingleDatabaseRoot {
  @Override
  default @NotNull ObjectKind getKind() {
    return ObjectKind.ROOT;
  }

  @NotNull NamingFamily<? extends CassSchema> getSchemas();

  @NotNull NamingFamily<? extends CassRole> getRoles();

  @Nullable BasicIdentifiedElement findIdentifiedElement(long objectId);

  @Override
  default @NotNull List<ObjectKind> getFamilyKinds() {
    // Kinds follow getFamilies one for one: SCHEMA for getSchemas, then ROLE for getRoles.
    return Arrays.asList(ObjectKind.SCHEMA, ObjectKind.ROLE);
  }

  @Override
  default @NotNull List<? extends Family<? extends BasicElement>> getFamilies() {
    return Arrays.asList(getSchemas(), getRoles());
  }


  @Override
  default void exportProperties(@NotNull NameValueConsumer<String> consumer) {
    // Dbms is left out when null or CASSANDRA, this model's own. Only a different dbms is written.
    Dbms p0 = getDbms(); if (p0 != null && p0 != Dbms.CASSANDRA) consumer.accept("Dbms", PropertyConverter.export(p0));
    Version p1 = getServerVersion(); if (p1 != null) consumer.accept("ServerVersion", PropertyConverter.export(p1));
  }

  @Override
  default @NotNull List<String> getPropertyNames() {
    return Arrays.asList("Dbms", "ServerVersion");
  }
}

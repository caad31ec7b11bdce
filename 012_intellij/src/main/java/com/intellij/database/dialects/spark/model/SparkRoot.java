/*
 * Describes the top node of a Spark database model: a root whose one child family holds schemas.
 * It reports its kind, its family list and a lower-case default casing, and it exports two
 * properties to a name-value consumer. Implementations supply getSchemas, and getFamilies wraps
 * that single family so that getFamilyKinds and getFamilies line up by index.
 */
package com.intellij.database.dialects.spark.model;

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
import java.util.Collections;
import java.util.List;

import org.jetbrains.annotations.NotNull;

public interface SparkRoot extends HiveBaseRoot {
  // mandatory methods
  
  @Override
  default @NotNull ObjectKind getKind() {
    return ObjectKind.ROOT;
  }
  
  @Override
  public abstract @NotNull NamingFamily<@NotNull ? extends SparkSchema> getSchemas();
  
  @Override
  default @NotNull List<ObjectKind> getFamilyKinds() {
    return Collections.singletonList(ObjectKind.SCHEMA);
  }
  
  @Override
  default @NotNull List<@NotNull ? extends Family<@NotNull ? extends BasicElement>> getFamilies() {
    return Collections.singletonList(getSchemas());
  }
  
  // properties
  
  @Override
  public default void exportProperties(final @NotNull NameValueConsumer<String> consumer) {
    // ServerVersion is written only when a version is known; a null version leaves the key out of
    // the export entirely.
    Version serverVersion = getServerVersion();
    if (serverVersion != null) {
      consumer.accept("ServerVersion", PropertyConverter.export(serverVersion));
    }
    Dbms dbms = getDbms();
    // Dbms is skipped when it is null or equal to SPARK, so a plain Spark root exports nothing for
    // it and only a different dbms value is recorded.
    if (dbms != null && dbms != Dbms.SPARK) {
      consumer.accept("Dbms", PropertyConverter.export(dbms));
    }
  }
  
  @Override
  default @NotNull List<String> getPropertyNames() {
    // The names are in the same order as the accept calls in exportProperties.
    return Arrays.asList("ServerVersion", "Dbms");
  }
  
  @Override
  default Casing getDefaultCasing() {
    return BasicNamespace.LOWER_CASING;
  }
}

package com.intellij.database.model.basic;

import com.intellij.database.model.DasForeignKey;
import com.intellij.database.model.DasTypedObject;
import com.intellij.database.model.MultiRef;
import com.intellij.database.model.ObjectKind;
import com.intellij.database.model.families.Family;
import com.intellij.database.model.families.NamingFamily;
import com.intellij.database.model.properties.CascadeRule;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.util.ObjectUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface BasicForeignKey extends BasicConstraint, DasForeignKey {
  default @Nullable String getRefSchemaName() {
    return null;
  }

  default @Nullable String getRefTableName() {
    return null;
  }

  default @Nullable String getRefKeyName() {
    return null;
  }

  default @NotNull List<String> getRefColNames() {
    return Collections.emptyList();
  }

  default @NotNull CascadeRule getOnUpdate() {
    return CascadeRule.no_action;
  }

  default @NotNull CascadeRule getOnDelete() {
    return CascadeRule.no_action;
  }

  @Override
  default @Nullable String getRefTableSchema() {
    return getRefSchemaName();
  }

  /**
   * The referenced columns by their names, resolved among the referenced table's columns.
   */
  @Override
  default @NotNull MultiRef<? extends DasTypedObject> getRefColumns() {
    // The referenced table is looked up again for each name resolved, so resolution follows the
    // model as it is now.
    return MultiRef.of(getRefColNames(), name -> {
      BasicTableOrView table = getRefTable();
      return table == null ? null : table.findChild(ObjectKind.COLUMN, name, BasicLikeColumn.class);
    });
  }

  @Override
  default @Nullable RuleAction getDeleteRule() {
    // Each CascadeRule name, upper-cased, must name a RuleAction; for example no_action becomes
    // NO_ACTION. valueOf throws for any name that does not match.
    return RuleAction.valueOf(StringUtil.toUpperCase(getOnDelete().name()));
  }

  @Override
  default @Nullable RuleAction getUpdateRule() {
    return RuleAction.valueOf(StringUtil.toUpperCase(getOnUpdate().name()));
  }

  @Override
  default @Nullable Deferrability getDeferrability() {
    // A constraint that is not deferrable is NOT_DEFERRABLE whatever its initially-deferred flag
    // says.
    return !isDeferrable() ? Deferrability.NOT_DEFERRABLE
           : isInitiallyDeferred() ? Deferrability.INITIALLY_DEFERRED : Deferrability.INITIALLY_IMMEDIATE;
  }

  /**
   * The referenced schema: the named one among the own schema's siblings, or the own schema when no name is given.
   */
  default @Nullable BasicSchema getRefSchema() {
    BasicSchema schema = getSchema();
    String name = getRefSchemaName();
    // The schema name is compared exactly.
    if (name == null || schema == null || name.equals(schema.getName())) return schema;
    Family<? extends BasicElement> family = schema.getParentFamily();
    // Returns null when the schema's family cannot look up by name.
    if (!(family instanceof NamingFamily)) return null;
    return ObjectUtils.tryCast(((NamingFamily<?>)family).get(name), BasicSchema.class);
  }

  /**
   * The referenced table or view, found by name in the referenced schema.
   */
  @Override
  default @Nullable BasicTableOrView getRefTable() {
    BasicSchema schema = getRefSchema();
    String name = getRefTableName();
    if (schema == null || name == null) return null;
    BasicTableOrView table = schema.findChild(ObjectKind.TABLE, name, BasicTableOrView.class);
    // A table wins over a view of the same name.
    return table != null ? table : schema.findChild(ObjectKind.VIEW, name, BasicTableOrView.class);
  }

  @Override
  default @NotNull Iterable<? extends BasicElement> getPredecessors() {
    BasicTableOrView refTable = getRefTable();
    // The own columns come first, then the referenced table.
    List<BasicElement> result = new ArrayList<>(getCols());
    if (refTable != null) result.add(refTable);
    return result;
  }
}

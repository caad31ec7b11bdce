package com.intellij.database.model.basic;

import com.intellij.database.model.CasingProvider;
import com.intellij.database.model.DasNamespace;
import com.intellij.database.model.DasObject;
import com.intellij.database.model.ObjectKind;
import com.intellij.database.util.Case;
import com.intellij.database.util.Casing;

import java.util.Date;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A database or a schema.
 */
public interface BasicNamespace extends BasicElement, DasNamespace, CasingProvider {
  /**
   * These are constants for getCasing results; UNKNOWN_CASING is the fallback when no ancestor
   * provides a casing.
   */
  Casing UNKNOWN_CASING = Casing.create(Case.MIXED, Case.MIXED);
  Casing EXACT_CASING = Casing.EXACT;
  Casing MIXED_CASING = Casing.create(Case.MIXED, Case.MIXED);
  Casing LOWER_CASING = Casing.create(Case.LOWER, Case.LOWER);
  Casing PLAIN_LOWER_CASING = Casing.create(Case.LOWER, Case.EXACT);
  Casing UPPER_CASING = Casing.create(Case.UPPER, Case.EXACT);

  default @Nullable Date getIntrospectionTimestamp() {
    return null;
  }

  /**
   * Whether this is the connection's current database or schema.
   */
  default boolean isCurrent() {
    return false;
  }

  /**
   * Whether the user chose to see (introspect) it.
   */
  default boolean isVisible() {
    return false;
  }

  /**
   * The casing of the nearest ancestor that tells one, else {@link #UNKNOWN_CASING}.
   */
  @Override
  default @NotNull Casing getCasing(@NotNull ObjectKind kind, @Nullable DasObject context) {
    BasicElement parent = getParent();
    // A namespace without a parent, or whose parent gives no casing provider, gets UNKNOWN_CASING.
    CasingProvider provider = parent == null ? null : parent.getCasingProvider();
    return provider != null ? provider.getCasing(kind, context) : UNKNOWN_CASING;
  }
}

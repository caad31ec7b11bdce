/*
 * Read-only Hive view node that fixes the kind to VIEW and takes its schema from the parent. Its
 * defaults are no comment, an empty property list, a source-text length of zero and no parent
 * family. Implementations must provide the parent schema and the positioning family of view
 * columns.
 */
package com.intellij.database.dialects.hivebase.model;

import com.intellij.database.model.NameValue;
import com.intellij.database.model.ObjectKind;
import com.intellij.database.model.basic.BasicView;
import com.intellij.database.model.families.NamingFamily;
import com.intellij.database.model.families.PositioningNamingFamily;

import java.util.Collections;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface HiveBaseView extends HiveBaseLikeTable, HiveBaseSourceAware, BasicView {
  /**
   * @return not null
   */
  @Override
  public default @NotNull ObjectKind getKind() {
    ObjectKind $ = ObjectKind.VIEW;

    return $;
  }

  /**
   * @return nullable
   */
  @Override
  public default @Nullable HiveBaseSchema getSchema() {
    // Forwards to getParent, so a view without a parent schema yields null.
    return getParent();
  }

  /**
   * @return nullable
   */
  @Override
  public abstract @Nullable HiveBaseSchema getParent();

  /**
   * @return nullable
   */
  @Override
  public default @Nullable NamingFamily<@NotNull ? extends HiveBaseView> getParentFamily() {
    return null;
  }

  /**
   * @return not null
   */
  @Override
  public abstract @NotNull PositioningNamingFamily<@NotNull ? extends HiveBaseViewColumn> getColumns();

  /**
   * @return nullable
   */
  @Override
  public default @Nullable String getComment() {
    return null;
  }

  /**
   * @return not null
   */
  @Override
  public default @NotNull List<NameValue> getProperties() {
    List<NameValue> $ = Collections.emptyList();

    return $;
  }

  @Override
  public default int getSourceTextLength() {
    // Reports zero characters of source text unless overridden, even though the view is
    // source-aware.
    return 0;
  }
}

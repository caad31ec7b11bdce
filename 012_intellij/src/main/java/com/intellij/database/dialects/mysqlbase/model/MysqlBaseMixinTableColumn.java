/*
 * Treats a table column as computed when its column kind is generated, either stored or virtual.
 * Because of the cast, this only works on a MysqlBaseTableColumn.
 */
package com.intellij.database.dialects.mysqlbase.model;

import com.intellij.database.model.basic.BasicTableOrViewColumn;
import com.intellij.database.model.properties.MysqlColumnKind;

public interface MysqlBaseMixinTableColumn extends BasicTableOrViewColumn {
  @Override
  default boolean isComputed() {
    final var kind = ((MysqlBaseTableColumn)this).getColumnKind();
    return kind == MysqlColumnKind.GENERATED_STORED || kind == MysqlColumnKind.GENERATED_VIRTUAL;
  }
}

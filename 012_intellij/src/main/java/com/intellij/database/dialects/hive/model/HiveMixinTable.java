/*
 * Marks a table as a surrogate when any index in its schema names it as that index's table,
 * checking every table's indices; a table with no schema is never a surrogate.
 */
package com.intellij.database.dialects.hive.model;

import com.intellij.database.model.basic.BasicElement;

public interface HiveMixinTable extends BasicElement {

  @Override
  default boolean isElementSurrogate() {
    // The cast throws ClassCastException unless the implementing object is also a HiveTable.
    HiveTable selfTable = (HiveTable)this;
    
    String name = selfTable.getName();
    
    HiveSchema schema = selfTable.getSchema();
    if (schema == null) return false;
    
    for(HiveTable table: schema.getTables()){
      for(HiveIndex index: table.getIndices()){
        if (name.equals(index.getIndexTableName())) {
          return true;
        }
      }
    }

    return false;
  }

}

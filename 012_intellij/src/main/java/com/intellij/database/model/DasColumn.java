package com.intellij.database.model;

/**
 * A column's attributes come from its table: see DasTable.getColumnAttrs.
 */
public interface DasColumn extends DasTypedObject, DasPositioned, DasTableChild {
  enum Attribute {
    PRIMARY_KEY, CANDIDATE_KEY, INDEX, FOREIGN_KEY, AUTO_GENERATED, COMPUTED, VERSION
  }
}

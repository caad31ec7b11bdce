package com.intellij.database.schemaEditor.model.build;

import org.jetbrains.annotations.NotNull;

/**
 * Builds a table of the schema editor's model: its columns, keys, indices and foreign keys, each by a builder of its own that
 * adds the object to the table and leaves back to the table's builder.
 */
public interface DeTableBuilder<Self extends DeTableBuilder<?>> {
  /**
   * Each child builder is bound to Self, so leave() returns to this table builder and the chain
   * goes on.
   */
  DeTableColumnBuilder<Self, ?> withColumn(@NotNull String name);

  DeTableKeyBuilder<Self, ?> withKey(@NotNull String name);

  DeTableIndexBuilder<Self, ?> withIndex(@NotNull String name);

  DeTableForeignKeyBuilder<Self, ?> withForeignKey(@NotNull String name);

  /**
   * Builds an object of a table: P is the table's builder, Self this one.
   */
  interface DeTableChildBuilder<P, Self> {
    /** Adds the object to the table. */
    Self add();

    /** Back to the table's builder. */
    P leave();
  }

  interface DeTableColumnBuilder<P, Self> extends DeTableChildBuilder<P, Self> {
  }

  /**
   * Only keys take a primary flag; columns, indices and foreign keys offer nothing beyond add and
   * leave.
   */
  interface DeTableKeyBuilder<P, Self> extends DeTableChildBuilder<P, Self> {
    /**
     * Makes the key the table's primary key (or not); removePrev removes the primary key it replaces.
     */
    Self setPrimary(boolean primary, boolean removePrev);
  }

  interface DeTableIndexBuilder<P, Self> extends DeTableChildBuilder<P, Self> {
  }

  interface DeTableForeignKeyBuilder<P, Self> extends DeTableChildBuilder<P, Self> {
  }
}

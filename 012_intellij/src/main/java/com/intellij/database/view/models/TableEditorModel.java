package com.intellij.database.view.models;

import com.intellij.database.schemaEditor.model.DeColumn;
import com.intellij.database.schemaEditor.model.DeForeignKey;
import com.intellij.database.schemaEditor.model.DeIndex;
import com.intellij.database.schemaEditor.model.DeTable;
import com.intellij.database.schemaEditor.model.DeTableKey;

import java.util.Collections;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The editor model of a table: its columns, keys (one of them primary), indices and foreign keys.
 */
public class TableEditorModel extends EditorModelBase<DeTable> {
  public TableEditorModel(@NotNull DeTable table, @NotNull EditorModelsCache modelsCache) {
    super(table, modelsCache);
  }

  public @NotNull List<DeColumn> getColumns() {
    // A read-only view; columns are added through insertColumn so a commit follows.
    return Collections.unmodifiableList(myObject.columns);
  }

  public int getColumnsCount() {
    return myObject.columns.size();
  }

  /**
   * Puts the column at the index among the table's columns (it becomes the table's column).
   */
  public void insertColumn(@NotNull DeColumn column, int idx) {
    // The back-reference is set before the list changes and before listeners are told.
    column.table = myObject;
    // idx runs from 0 to the column count; outside that, List.add throws
    // IndexOutOfBoundsException.
    myObject.columns.add(idx, column);
    commit();
  }

  public void addTableKey(@NotNull DeTableKey key) {
    key.table = myObject;
    myObject.keys.add(key);
    commit();
  }

  public void removeTableKey(@NotNull DeTableKey key) {
    // Only the list changes; the key's table field stays as it was.
    myObject.keys.remove(key);
    commit();
  }

  public @Nullable DeTableKey getPrimaryKey() {
    return myObject.keys.getPrimaryKey();
  }

  /**
   * Makes the key the table's primary key (null: none); the key becomes one of the table's keys.
   */
  public void setPrimaryKey(@Nullable DeTableKey key) {
    // Null clears the primary key and touches no table field.
    if (key != null) key.table = myObject;
    myObject.keys.setPrimaryKey(key);
    commit();
  }

  public void addIndex(@NotNull DeIndex index) {
    index.table = myObject;
    myObject.indices.add(index);
    commit();
  }

  public void addForeignKey(@NotNull DeForeignKey foreignKey) {
    foreignKey.table = myObject;
    myObject.foreignKeys.add(foreignKey);
    commit();
  }
}

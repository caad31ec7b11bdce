/*
 * Builds or edits one table's columns, keys, indices and foreign keys through the editor models of
 * an EditorModelsCache. The outer builder wraps a TableEditorModel: each with* method creates a
 * new child object owned by that table, and each modify* method takes an existing one, fetches its
 * editor model from the table model's cache and returns an inner builder bound to this outer
 * instance. An inner builder's add or addAndGet runs commit() and then inserts the child into the
 * table model, and leave() hands back the outer builder so calls can chain. The self-referential
 * type parameters keep the concrete builder type through chained calls, and the Impl subclasses
 * close that recursion.
 */
package com.intellij.database.view.models.builder;

import com.intellij.database.util.DasUtil;
import com.intellij.database.schemaEditor.model.DeColumn;
import com.intellij.database.schemaEditor.model.DeForeignKey;
import com.intellij.database.schemaEditor.model.DeIndex;
import com.intellij.database.schemaEditor.model.DeTable;
import com.intellij.database.schemaEditor.model.DeTableKey;
import com.intellij.database.schemaEditor.model.build.DeBuilderBase;
import com.intellij.database.schemaEditor.model.build.DeTableBuilder;
import com.intellij.database.view.models.ColumnEditorModel;
import com.intellij.database.view.models.EditorModelsCache;
import com.intellij.database.view.models.ForeignKeyEditorModel;
import com.intellij.database.view.models.IndexEditorModel;
import com.intellij.database.view.models.TableEditorModel;
import com.intellij.database.view.models.TableKeyEditorModel;
import com.intellij.openapi.util.Ref;
import com.intellij.util.containers.JBIterable;

import java.util.NoSuchElementException;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

@SuppressWarnings({"unchecked", "UnstableApiUsage"})
public class TableModelBuilder<Self extends TableModelBuilder<?>> extends DeBuilderBase<Self> implements DeTableBuilder<Self> {
  // The table editor model that every builder here writes to; inner builders reach it through the
  // enclosing instance, and its modelsCache supplies the editor models of the children.
  protected final TableEditorModel myTableModel;

  /**
   * Use this method to make modifications to exiting table / create new columns, keys, indices and foreign keys.
   * This form of modification actually persists the model changes right away.
   *
   * @param tableModel table model to modify
   * @return the table model builder
   */
  public static TableModelBuilder<?> modify(@NotNull TableEditorModel tableModel) {
    return new TableModelBuilderImpl(tableModel);
  }

  /**
   * A shortcut to {@link #modify(TableEditorModel)}:
   * <pre>
   *   {@code
   *   var tableModel = cache.get(table, TableEditorModel.class);
   *   var tableBuilder = modify(tableModel);
   *   }
   * </pre>
   *
   * @param table table model to modify
   * @param cache model cache to use
   * @return the table model builder
   */
  public static TableModelBuilder<?> modify(@NotNull DeTable table, @NotNull EditorModelsCache cache) {
    // Resolves the table's editor model from the given cache, then behaves like
    // modify(TableEditorModel).
    return new TableModelBuilderImpl(cache.get(table, TableEditorModel.class));
  }

  protected TableModelBuilder(TableEditorModel tableModel) {
    myTableModel = tableModel;
  }

  @Override
  public TableColumnModelBuilder<?> withColumn(@NotNull String name) {
    // The new column belongs to the current table object and its model but is not in the table
    // until add or addAndGet is called on the returned builder.
    return modifyColumn(new DeColumn(name, myTableModel.getObject(), myTableModel.getObject().model));
  }

  public TableColumnModelBuilder<?> modifyColumn(@NotNull String name) {
    // Takes the first column of the table whose name matches under DasUtil.byName, evaluated
    // against the table model's model.
    DeColumn column = JBIterable.from(myTableModel.getObject().columns)
      .filter(DasUtil.byName(name, myTableModel.getModel()))
      .first();
    // A missing column throws rather than returning null, with the requested name as the exception
    // message.
    if (column == null) throw new NoSuchElementException(name);
    return modifyColumn(column);
  }

  public TableColumnModelBuilder<?> modifyColumn(@NotNull DeColumn column) {
    // The column's editor model comes from the table model's cache instead of being constructed
    // here.
    return modifyColumn(myTableModel.modelsCache.get(column, ColumnEditorModel.class));
  }

  public TableColumnModelBuilder<?> modifyColumn(@NotNull ColumnEditorModel columnModel) {
    // The builder is an inner instance, so its leave() and add() act on this outer builder's table
    // model.
    return new TableColumnModelBuilderImpl(columnModel);
  }

  @Override
  public TableKeyModelBuilder<?> withKey(@NotNull String name) {
    // As with columns, the key is only created here and joins the table when add is called.
    return modifyKey(new DeTableKey(name, myTableModel.getObject(), myTableModel.getObject().model));
  }

  public TableKeyModelBuilder<?> modifyKey(@NotNull DeTableKey key) {
    return modifyKey(myTableModel.modelsCache.get(key, TableKeyEditorModel.class));
  }

  public TableKeyModelBuilder<?> modifyKey(@NotNull TableKeyEditorModel keyModel) {
    return new TableKeyModelBuilderImpl(keyModel);
  }

  @Override
  public TableIndexModelBuilder<?> withIndex(@NotNull String name) {
    // The index is only created here and joins the table when add is called.
    return modifyIndex(new DeIndex(name, myTableModel.getObject(), myTableModel.getObject().model));
  }

  public TableIndexModelBuilder<?> modifyIndex(@NotNull DeIndex index) {
    return modifyIndex(myTableModel.modelsCache.get(index, IndexEditorModel.class));
  }

  public TableIndexModelBuilder<?> modifyIndex(@NotNull IndexEditorModel indexModel) {
    return new TableIndexModelBuilderImpl(indexModel);
  }

  @Override
  public TableForeignKeyModelBuilder<?> withForeignKey(@NotNull String name) {
    // The foreign key is only created here and joins the table when add is called.
    return modifyForeignKey(new DeForeignKey(name, myTableModel.getObject(), myTableModel.getObject().model));
  }

  public TableForeignKeyModelBuilder<?> modifyForeignKey(@NotNull DeForeignKey foreignKey) {
    return modifyForeignKey(myTableModel.modelsCache.get(foreignKey, ForeignKeyEditorModel.class));
  }

  public TableForeignKeyModelBuilder<?> modifyForeignKey(@NotNull ForeignKeyEditorModel foreignKeyModel) {
    return new TableForeignKeyModelBuilderImpl(foreignKeyModel);
  }

  public void commit() {
    // Delegates to the table model's commit, which the class documentation says persists the
    // changes.
    myTableModel.commit();
  }

  public class TableColumnModelBuilder<CB extends TableModelBuilder<Self>.TableColumnModelBuilder<?>> extends ColumnModelBuilder<CB>
    implements DeTableColumnBuilder<Self, CB> {
    protected TableColumnModelBuilder(@NotNull ColumnEditorModel columnModel) {
      super(columnModel);
    }

    @Override
    public CB add() {
      // Passing no ref means the caller does not receive the added column, and it is placed at the
      // end.
      return addAndGet(null);
    }

    public CB addAndGet(@Nullable Ref<DeColumn> columnRef) {
      // The default position is the current column count, so the column is appended: with 3
      // columns, idx is 3 and the new column follows the last one.
      return addAndGet(columnRef, myTableModel.getColumnsCount());
    }

    public CB addAndGet(@Nullable Ref<DeColumn> columnRef, int idx) {
      // commit() runs first so the column's pending edits are applied before the column is
      // inserted into the table.
      commit();
      myTableModel.insertColumn(myColumnModel.getObject(), idx);
      // The ref is how a caller obtains the inserted column, since the chained return value is the
      // builder, not the column.
      if (columnRef != null) columnRef.set(myColumnModel.getObject());
      return self();
    }

    @Override
    public Self leave() {
      // Returns the outer builder typed as Self, ending work on this column.
      return TableModelBuilder.this.self();
    }
  }

  public class TableKeyModelBuilder<CB extends TableModelBuilder<Self>.TableKeyModelBuilder<?>> extends KeyModelBuilder<CB>
    implements DeTableKeyBuilder<Self, CB> {
    protected TableKeyModelBuilder(@NotNull TableKeyEditorModel keyModel) {
      super(keyModel);
    }

    @Override
    public CB add() {
      return addAndGet(null);
    }

    /**
     * Keys have no position argument; addTableKey places them. The parameter receives the key,
     * despite its name.
     */
    public CB addAndGet(@Nullable Ref<DeTableKey> columnRef) {
      commit();
      myTableModel.addTableKey(myKeyModel.getObject());
      if (columnRef != null) columnRef.set(myKeyModel.getObject());
      return self();
    }

    @Override
    public Self leave() {
      return TableModelBuilder.this.self();
    }

    @Override
    public CB setPrimary(boolean primary, boolean removePrev) {
      // The current primary key is read before it is replaced so it can be removed afterwards.
      DeTableKey prev = myTableModel.getPrimaryKey();
      myTableModel.setPrimaryKey(primary ? myKeyModel.getObject() : null);
      // The previous key is removed only when removePrev is set and it differs from this key. For
      // example, setPrimary(false, true) on the current primary key clears the primary key but
      // keeps that key, while setPrimary(true, true) with another key K as primary makes this key
      // primary and removes K.
      if (prev != null && prev != myKeyModel.getObject() && removePrev) myTableModel.removeTableKey(prev);
      return self();
    }
  }

  public class TableIndexModelBuilder<CB extends TableModelBuilder<Self>.TableIndexModelBuilder<?>> extends IndexModelBuilder<CB>
    implements DeTableIndexBuilder<Self, CB> {
    protected TableIndexModelBuilder(@NotNull IndexEditorModel indexModel) {
      super(indexModel);
    }

    @Override
    public CB add() {
      return addAndGet(null);
    }

    public CB addAndGet(@Nullable Ref<DeIndex> columnRef) {
      // Pending edits are committed before the index joins the table.
      commit();
      myTableModel.addIndex(myIndexModel.getObject());
      if (columnRef != null) columnRef.set(myIndexModel.getObject());
      return self();
    }

    @Override
    public Self leave() {
      return TableModelBuilder.this.self();
    }
  }

  public class TableForeignKeyModelBuilder<CB extends TableModelBuilder<Self>.TableForeignKeyModelBuilder<?>>
    extends ForeignKeyModelBuilder<CB> implements DeTableForeignKeyBuilder<Self, CB> {
    protected TableForeignKeyModelBuilder(@NotNull ForeignKeyEditorModel foreignKeyModel) {
      super(foreignKeyModel);
    }

    @Override
    public CB add() {
      return addAndGet(null);
    }

    public CB addAndGet(@Nullable Ref<DeForeignKey> columnRef) {
      // Pending edits are committed before the foreign key joins the table.
      commit();
      myTableModel.addForeignKey(myForeignKeyModel.getObject());
      if (columnRef != null) columnRef.set(myForeignKeyModel.getObject());
      return self();
    }

    @Override
    public Self leave() {
      return TableModelBuilder.this.self();
    }
  }

  // Fixes Self to its own type so modify can return a concrete builder.
  public static class TableModelBuilderImpl extends TableModelBuilder<TableModelBuilderImpl> {
    protected TableModelBuilderImpl(TableEditorModel tableModel) {
      super(tableModel);
    }
  }

  // Fixes the column builder's type parameter to itself, so add() and setters return this concrete
  // type.
  public class TableColumnModelBuilderImpl extends TableColumnModelBuilder<TableColumnModelBuilderImpl> {
    protected TableColumnModelBuilderImpl(@NotNull ColumnEditorModel columnModel) {
      super(columnModel);
    }
  }

  // Fixes the key builder's type parameter to itself so chained calls keep this concrete type.
  public class TableKeyModelBuilderImpl extends TableKeyModelBuilder<TableKeyModelBuilderImpl> {
    protected TableKeyModelBuilderImpl(@NotNull TableKeyEditorModel keyModel) {
      super(keyModel);
    }
  }

  // Fixes the index builder's type parameter to itself so chained calls keep this concrete type.
  public class TableIndexModelBuilderImpl extends TableIndexModelBuilder<TableIndexModelBuilderImpl> {
    protected TableIndexModelBuilderImpl(@NotNull IndexEditorModel indexModel) {
      super(indexModel);
    }
  }

  // Fixes the foreign key builder's type parameter to itself so chained calls keep this concrete
  // type.
  public class TableForeignKeyModelBuilderImpl extends TableForeignKeyModelBuilder<TableForeignKeyModelBuilderImpl> {
    protected TableForeignKeyModelBuilderImpl(@NotNull ForeignKeyEditorModel foreignKeyModel) {
      super(foreignKeyModel);
    }
  }
}

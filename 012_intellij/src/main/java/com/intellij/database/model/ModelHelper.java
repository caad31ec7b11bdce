package com.intellij.database.model;

import com.intellij.database.dataSource.DatabaseDriver;
import com.intellij.database.datagrid.DataConsumer;
import com.intellij.database.datagrid.DataGrid;
import com.intellij.database.datagrid.DataGridUtil;
import com.intellij.database.datagrid.ModelIndex;
import com.intellij.database.model.basic.BasicElement;
import com.intellij.database.model.basic.BasicModTableColumn;
import com.intellij.database.model.basic.BasicTable;
import com.intellij.database.model.basic.BasicTableColumn;
import com.intellij.database.model.basic.BasicTrigger;
import com.intellij.database.model.basic.BasicTypedElement;
import com.intellij.database.psi.DbPresentation;
import com.intellij.database.run.ui.DataAccessType;
import com.intellij.database.schemaEditor.SchemaApplyHelper;
import com.intellij.database.schemaEditor.SchemaExporters;
import com.intellij.database.schemaEditor.model.DeColumn;
import com.intellij.database.util.DasUtil;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.util.ObjectUtils;

import java.util.Collection;
import java.util.Set;

import javax.swing.Icon;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface ModelHelper {
  /**
   * Instance that keeps every default behaviour; dialects that need nothing special can use it
   * instead of their own implementation.
   */
  ModelHelper DUMMY = new ModelHelper() {};

  /**
   * @return icon for model element
   */
  default @Nullable Icon getIcon(@NotNull BasicElement element) {
    // Icon depends only on the element kind, so elements of the same kind share an icon.
    return DbPresentation.getIcon(element.getKind());
  }

  /**
   * @return trigger presentation suffix
   */
  default @Nullable String nodeTriggerSuffix(@NotNull BasicTrigger delegate) {
    return null;
  }

  default @Nullable String nodeTableSuffix(@NotNull BasicTable delegate) {
    return null;
  }

  /**
   * Exports detail info from {@code from} into {@code to}.
   */
  default void exportApplyColumn(@NotNull SchemaApplyHelper helper, @NotNull DeColumn from, @NotNull BasicModTableColumn to) {
    // The default expression is copied as is, even when null, so an absent default on the source
    // clears it on the target.
    to.setDefaultExpression(from.defaultValue);
    final boolean autoInc = from.flags.contains(DeColumn.Flag.AUTO_INC);
    // The source may wrap something other than a table column; then no existing sequence settings
    // can be reused.
    final BasicTableColumn tableColumn = ObjectUtils.tryCast(from.unwrap(), BasicTableColumn.class);
    final SequenceIdentity sequence = tableColumn == null ? null : tableColumn.getSequenceIdentity();
    // An identity is set only for auto-increment columns and cleared otherwise; when nothing is
    // known about the source sequence, UNKNOWN (start 1, step 1, no bounds) is used.
    to.setSequenceIdentity(autoInc ? ObjectUtils.notNull(sequence, SequenceIdentity.UNKNOWN) : null);
  }

  /**
   * Exports details from {@code from} into {@code to} during light export.
   */
  default void exportLightExport(@NotNull SchemaExporters.BasicSchemaExportHelper helper, @NotNull DeColumn to, @NotNull BasicTableColumn from) {
    // Auto-generation is stored as a table-level column attribute, so it is looked up through the
    // owning table rather than on the column.
    final Set<DasColumn.Attribute> attrs = from.getTable().getColumnAttrs(from);
    if (attrs.contains(DasColumn.Attribute.AUTO_GENERATED)) {
      to.flags.add(DeColumn.Flag.AUTO_INC);
    }
  }

  default boolean gridColumnHasDefaultValue(BasicElement column) {
    return false;
  }

  /**
   * Returns the JDBC type code recorded in the element's data type; dialects override it where
   * that code is not enough.
   */
  default int getJdbcType(BasicTypedElement element) {
    return element.getDataType().jdbcType;
  }

  default DasTable sqlCreateFakeTable(String catalog, String schema, String name) {
    // Dialects that support this must override it; the default always throws.
    throw new UnsupportedOperationException();
  }

  /**
   * Allows to enrich model diff information for the ddl preview with additional details.
   *
   * @param correspondence list that is going to be used by the ddl preview
   * @param delta original object that is presented by {@code correspondence} parameter
   */
  default void ddlPreviewProcessCorrespondence(@NotNull Collection<ElementDelta<?>> correspondence, @NotNull ElementDelta<BasicElement> delta) {
    
  }

  /**
   * Helps to append custom information to the model element documentation.
   *
   * @param delegate element to analyse
   * @param sb documentation string builder
   */
  default void docAppendInfo(@NotNull BasicElement delegate, @NotNull StringBuilder sb) {
    
  }

  /**
   * @return true if {@link DasColumn} must be included in the SQL INSERT query
   */
  default boolean mustParticipateInInsert(@NotNull DasColumn column) {
    return !DasUtil.isAuto(column) && column.getDefault() == null && column.isNotNull();
  }

  /**
   * Tries to find the best driver for the specified data source.
   *
   * @param dataSource data source instance
   * @param current driver currently in use
   * @return suggested best driver, or {@code current} when no better option can be found
   */
  default @NotNull DatabaseDriver getBestDriver(@NotNull DasDataSource dataSource, @NotNull DatabaseDriver current) {
    // Keeping the current driver is the only result unless a dialect overrides this.
    return current;
  }

  /**
   * @return type for the cell, or {@code null} when the data type cannot be discovered
   */
  default @Nullable DataType getDataTypeForGridCompletion(@NotNull DataGrid grid, @NotNull ModelIndex<DataConsumer.Column> column) {
    // The grid column is resolved against the database data model; when it maps to no database
    // column the result is null.
    final DasColumn dasColumn = DataGridUtil.getDatabaseColumn(grid, (DataConsumer.Column)grid.getDataModel(DataAccessType.DATABASE_DATA).getColumn(column));
    return dasColumn != null ? dasColumn.getDataType() : null;
  }

  /**
   * Unquotes the enum/set value.
   */
  default @NotNull String unquoteEnumValue(@NotNull String value) {
    // Only surrounding quotes are handled; dialects with other escaping rules override this.
    return StringUtil.unquoteString(value);
  }
}

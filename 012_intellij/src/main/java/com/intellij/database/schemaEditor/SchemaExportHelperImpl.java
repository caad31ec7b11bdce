package com.intellij.database.schemaEditor;

import com.intellij.database.model.ModelFacade;
import com.intellij.database.model.ModelHelper;
import com.intellij.database.model.ObjectKind;
import com.intellij.database.model.basic.BasicElement;
import com.intellij.database.model.basic.BasicKey;
import com.intellij.database.model.basic.BasicLikeColumn;
import com.intellij.database.model.basic.BasicModel;
import com.intellij.database.model.basic.BasicNamespace;
import com.intellij.database.model.basic.BasicTable;
import com.intellij.database.model.basic.BasicTableColumn;
import com.intellij.database.model.basic.BasicTypedElement;
import com.intellij.database.schemaEditor.model.DeColumn;
import com.intellij.database.schemaEditor.model.DeCopier;
import com.intellij.database.schemaEditor.model.DeModel;
import com.intellij.database.schemaEditor.model.DeNamespace;
import com.intellij.database.schemaEditor.model.DeObject;
import com.intellij.database.schemaEditor.model.DeTable;
import com.intellij.database.schemaEditor.model.DeTableKey;

import java.util.IdentityHashMap;
import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class SchemaExportHelperImpl implements SchemaExporters.BasicSchemaExportHelper {
  private final DeModel myModel;
  private final SchemaExportHelper myNext;
  private final Map<BasicElement, DeObject> myExported = new IdentityHashMap<>();
  private final DeCopier myCopier;

  private SchemaExportHelperImpl(@NotNull DeModel model, @Nullable SchemaExportHelper next) {
    myModel = model;
    myNext = next;
    myCopier = next == null ? null : new DeCopier(model);
  }

  /**
   * The helper of a model layered over another editor model: it exports into the layer, through the inner model's helper.
   */
  @NotNull
  public static SchemaExportHelper createChained(@NotNull DeModel model) {
    DeModel inner = model.getDeModel();
    return new SchemaExportHelperImpl(model, inner == null ? null : inner.getExportHelper());
  }

  @Override
  public boolean canExport(@NotNull BasicElement element) {
    return isExportable(element);
  }

  /**
   * Namespaces, tables, and the columns and keys of tables are exported.
   */
  public static boolean isExportable(@NotNull BasicElement element) {
    return element instanceof BasicNamespace || element instanceof BasicTable ||
           element.getParent() instanceof BasicTable && (element instanceof BasicLikeColumn || element instanceof BasicKey);
  }

  @Override
  public @Nullable DeObject export(@Nullable BasicElement element, boolean withChildren) {
    if (element == null) return null;
    DeObject done = myExported.get(element);
    if (done != null) {
      if (withChildren && done instanceof DeTable && ((DeTable)done).columns.isEmpty()) {
        // a layer's children are copies of the inner model's ones
        if (myNext != null) myCopier.copy(myNext.export(element, true), true);
        else exportTableChildren((BasicTable)element, (DeTable)done);
      }
      return done;
    }
    if (!canExport(element)) throw new IllegalArgumentException("Cannot export " + element.getKind() + " " + element.getName());
    DeObject result;
    if (myNext != null) {
      // a layer edits the inner model's object: a copy of it
      result = myCopier.copy(myNext.export(element, withChildren), withChildren);
      myExported.put(element, result);
      return result;
    }
    if (element instanceof BasicNamespace) {
      DeNamespace namespace = new DeNamespace(element.getName(), element.getKind(), myModel);
      namespace.comment = element.getComment();
      namespace.setEditedObject(element);
      myExported.put(element, namespace);
      DeObject parent = export(element.getParent() instanceof BasicNamespace ? element.getParent() : null, false);
      if (parent != null) parent.addLightChild(namespace);
      else myModel.addRoot(namespace);
      return namespace;
    }
    if (element instanceof BasicTable) {
      DeObject parent = export(element.getParent() instanceof BasicNamespace ? element.getParent() : null, false);
      DeTable table = new DeTable(element.getName(), parent, myModel);
      table.comment = element.getComment();
      table.setEditedObject(element);
      myExported.put(element, table);
      if (parent != null) parent.addLightChild(table);
      else myModel.addRoot(table);
      if (withChildren) exportTableChildren((BasicTable)element, table);
      return table;
    }
    // a column or key: its table with all it holds
    export(element.getParent(), true);
    result = myExported.get(element);
    if (result == null) throw new IllegalArgumentException("Cannot export " + element.getKind() + " " + element.getName());
    return result;
  }

  private void exportTableChildren(@NotNull BasicTable from, @NotNull DeTable to) {
    BasicModel basicModel = from.getModel();
    ModelHelper helper = basicModel == null ? ModelHelper.DUMMY : ModelFacade.forDbms(basicModel.getDbms()).getModelHelper();
    for (BasicLikeColumn column : from.getColumns()) {
      DeColumn deColumn = new DeColumn(column.getName(), to, myModel);
      deColumn.comment = column.getComment();
      deColumn.dataType = ((BasicTypedElement)column).getDataType().getSpecification();
      deColumn.defaultValue = ((BasicTypedElement)column).getDefaultExpression();
      if (column.isNotNull()) deColumn.flags.add(DeColumn.Flag.NOT_NULL);
      if (column instanceof BasicTableColumn) helper.exportLightExport(this, deColumn, (BasicTableColumn)column);
      deColumn.setEditedObject(column);
      myExported.put(column, deColumn);
      to.columns.add(deColumn);
    }
    for (BasicKey key : from.getKeys()) {
      DeTableKey deKey = new DeTableKey(key.getName(), to, myModel);
      deKey.setEditedObject(key);
      for (String name : key.getColNames()) {
        for (DeColumn column : to.columns) {
          if (column.name.equals(name)) deKey.columns.add(column);
        }
      }
      myExported.put(key, deKey);
      to.keys.add(deKey);
      if (key.isPrimary()) to.keys.setPrimaryKey(deKey);
    }
  }
}

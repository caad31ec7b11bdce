/*
 * Drives a dialog that creates or modifies one table in the schema-editor model (myModel).
 * setObject maps a table or any table child to its owning DeTable, then setTable looks up a
 * TableEditorModel and installs a DatabaseTableEditor. createTable and createEmptyTemplate build
 * new DeTable objects and attach each one under a parent or as a model root. When the chosen
 * parent cannot hold tables, exportTableParent walks the meta-object tree down to the table level
 * and exports or creates schema parents on the way. Validation runs the editor's own check before
 * the base dialog's.
 */
package com.intellij.database.view.ui;

import com.intellij.database.DatabaseMessages;
import com.intellij.database.model.ObjectKind;
import com.intellij.database.model.basic.BasicElement;
import com.intellij.database.model.basic.BasicMateNamespace;
import com.intellij.database.model.basic.BasicSchema;
import com.intellij.database.model.basic.BasicTable;
import com.intellij.database.model.families.Family;
import com.intellij.database.model.meta.BasicMetaObject;
import com.intellij.database.schemaEditor.model.DeColumn;
import com.intellij.database.schemaEditor.model.DeNamespace;
import com.intellij.database.schemaEditor.model.DeObject;
import com.intellij.database.schemaEditor.model.DeTable;
import com.intellij.database.schemaEditor.model.DeTableChild;
import com.intellij.database.view.editors.DatabaseEditorBaseEx;
import com.intellij.database.view.editors.DatabaseEditorCapabilities;
import com.intellij.database.view.editors.DatabaseEditorContext;
import com.intellij.database.view.editors.DatabaseTableEditor;
import com.intellij.database.view.models.TableEditorModel;
import com.intellij.openapi.ui.ValidationInfo;
import com.intellij.util.containers.JBTreeTraverser;

import java.util.Collection;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class DbTableDialog extends AbstractDbRefactoringDialog<DatabaseTableEditor> {
  /**
   * Set only by setTable, so setObject or setTable must run before isRefactoringValid reads its
   * columns.
   */
  protected TableEditorModel myTableModel;

  public DbTableDialog(@NotNull DatabaseEditorContext context) {
    super(context);
  }

  @Override
  protected @NotNull String getTitle(boolean modify) {
    return modify ? "Modify Table" : DatabaseMessages.message("action.add.new.table.title");
  }

  protected @NotNull DatabaseEditorCapabilities.TableEditorCaps getTableEditorCaps(boolean existing) {
    return getContext().getDialect().getSchemaEditor().getDbEditorCaps().getTableEditorCaps(existing);
  }

  public void setObject(@NotNull DeObject object, boolean allowEverything) {
    // Objects from another model are rejected, because the editor and cache work only on myModel.
    if (object.model != myModel) throw new AssertionError("Invalid object");

    DeTable table = null;

    if (object instanceof DeTable) {
      table = (DeTable)object;
    }

    // A child such as a column resolves to its table, so editing a column opens that column's
    // whole table.
    if (object instanceof DeTableChild) {
      table = ((DeTableChild)object).table;
    }

    if (table == null) throw new AssertionError("Invalid object");

    setTable(table, allowEverything);
  }

  public void setTable(@NotNull DeTable table, boolean allowEverything) {
    if (table.model != myModel) throw new AssertionError("Invalid table");

    myTableModel = myEditorModelsCache.get(table, TableEditorModel.class);
    // Existing-table capabilities apply only when allowEverything is false and the table has
    // edits: allowEverything=true, or an unedited table, gets getTableEditorCaps(false).
    setEditor(new DatabaseTableEditor(myState, getTableEditorCaps(!allowEverything && table.hasEdited()), myTableModel));
  }

  @Override
  protected boolean isRefactoringValid() {
    boolean emptyTablesSupported = getContext().getDialect().supportsEmptyTables();
    boolean containsColumns = !myTableModel.getColumns().isEmpty();

    // A table with no columns fails here unless the dialect supports empty tables; only then does
    // the base check matter.
    return (emptyTablesSupported || containsColumns) && super.isRefactoringValid();
  }

  @Override
  protected ValidationInfo doValidate() {
    // An error from the table editor wins, and the base validation is skipped.
    ValidationInfo info = myEditor.validate();

    if (info != null) return info;

    return super.doValidate();
  }

  public @NotNull DeTable createTable(@Nullable BasicSchema schema, @NotNull String defaultName, @NotNull Collection<String> columnNames) {
    // Runs before export, so a schema from another context is caught before anything is added to
    // the model.
    checkObjectInContext(schema);
    DeNamespace deSchema = null;
    if (schema != null) {
      deSchema = (DeNamespace)export(schema, false);
    }
    DeTable table = new DeTable(defaultName, deSchema, myModel);

    // Columns are added in the collection's iteration order, and duplicate names are not filtered.
    for (String name : columnNames) {
      table.columns.add(new DeColumn(name, table, myModel));
    }

    // Without a schema the table becomes a root of the model, not a child of some default
    // namespace.
    if (deSchema != null) {
      deSchema.addLightChild(table);
    }
    else {
      myModel.addRoot(table);
    }
    
    return table;
  }

  public @NotNull DeObject createEmptyTemplate(@Nullable BasicElement parent) {
    checkObjectInContext(parent);
    DeObject tableParent = exportTableParent(parent);
    DeTable table = new DeTable("new_table", tableParent, myModel);
    if (table.parent != null) {
      table.parent.addLightChild(table);
    }
    else {
      myModel.addRoot(table);
    }
    return table;
  }

  // When the given element cannot hold tables, locate the nearest meta level that can and export (or create) a parent for it
  private @Nullable DeObject exportTableParent(@Nullable BasicElement parent) {
    // Exported up front: it is the result when parent is null or can itself hold tables.
    DeObject candidate = exportOp(parent, false);
    if (parent == null || parent.familyOf(ObjectKind.TABLE) != null) {
      return candidate;
    }
    BasicMetaObject meta = parent.getMetaObject();
    // Breadth-first search from the parent's meta object, so the shallowest TABLE level is found.
    BasicMetaObject table = JBTreeTraverser.<BasicMetaObject>of(i -> i.children)
      .withRoot(meta)
      .filter(i -> i.kind == ObjectKind.TABLE)
      .bfsTraversal().first();
    // No table level below, or one with no parent meta, yields a null parent, and the caller then
    // adds the table as a root.
    if (table == null || table.getParent() == null) {
      return null;
    }
    BasicElement preParent = findAnyByMeta(parent, table.getParent());
    DeObject res = exportOp(preParent, false);
    // The descent may stop early when no current namespace exists; the missing levels are then
    // created empty.
    if (preParent.getMetaObject() != table.getParent()) {
      res = createEmptyParents(res, preParent.getMetaObject(), table.getParent());
    }
    return res;
  }

  private @Nullable DeObject createEmptyParents(@NotNull DeObject parent, @NotNull BasicMetaObject cur, @NotNull BasicMetaObject target) {
    BasicMetaObject child = findChild(cur, target);
    if (child == null) return null;
    // Only SCHEMA levels are created; any other kind on the way makes the whole result null.
    if (child.kind != ObjectKind.SCHEMA) return null;
    // Created with an empty name and attached as a light child of the previous level.
    DeObject obj = new DeNamespace("", child.kind, parent.model);
    parent.addLightChild(obj);
    if (child == target) return obj;
    return createEmptyParents(obj, child, target);
  }

  private @NotNull BasicElement findAnyByMeta(@NotNull BasicElement parent, @NotNull BasicMetaObject target) {
    BasicMetaObject parentMeta = parent.getMetaObject();
    BasicMetaObject childMeta = findChild(parentMeta, target);
    Family<?> family = childMeta == null ? null : parent.familyOf(childMeta.kind);
    if (family == null) return parent;
    // Only a namespace flagged current is followed; otherwise the descent stops at this element.
    BasicElement child = family.find(o -> o instanceof BasicMateNamespace && ((BasicMateNamespace)o).isCurrent());
    if (child == null) return parent;
    if (childMeta == target) return child;
    return findAnyByMeta(child, target);
  }

  /**
   * Walks up from target to the ancestor directly under parent: target itself when its parent is
   * parent, or null when parent is not an ancestor.
   */
  private @Nullable BasicMetaObject findChild(@NotNull BasicMetaObject parent, @NotNull BasicMetaObject target) {
    BasicMetaObject node = target;
    while (node != null && node.getParent() != parent) {
      node = node.getParent();
    }
    return node;
  }

  public void configureForModification(@NotNull BasicElement object, boolean allowEverything) {
    checkObjectInContext(object);
    // The owning table is exported first, so exporting a column finds its table already in the
    // model.
    if (object.getParent() instanceof BasicTable) {
      export(object.getParent(), true);
    }
    configureForModification(export(object, true), allowEverything);
  }

  public void configureForModification(@NotNull DeObject object, boolean allowEverything) {
    if (object.model != myModel) throw new AssertionError("Invalid object");
    setObject(object, allowEverything);
    // Set after setObject, so the editor is installed before the dialog switches to modification
    // mode.
    setRefactoring(true);
  }

  /**
   * Creation leaves the refactoring flag as the base dialog has it.
   */
  public void configureForCreation(@NotNull DeObject object, boolean allowEverything) {
    setObject(object, allowEverything);
  }

  public @Nullable DatabaseEditorBaseEx startItemEditing(@NotNull DeObject object) {
    return myEditor.startItemEditing(object);
  }

  @Override
  public @NotNull DatabaseEditorBaseEx getActiveEditor() {
    return myEditor.getActiveEditor();
  }

  @Override
  protected @Nullable String getHelpId() {
    return "reference.tools.datasource.table.modify";
  }
}

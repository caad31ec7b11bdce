/*
 * Builds table and object editing dialogs, defers work until the dialog's editor state is valid,
 * exports model elements through a table dialog, and asks the dialect which child objects a table
 * may gain. Each factory creates a dialog from the context and then loads a table or template into
 * it, so the returned dialog is already set up. runOnceValid either runs the task at once or parks
 * it on the state's validation topic, and bootstrap chains two such deferred steps.
 */
package com.intellij.database.view.ui;

import com.intellij.database.dialects.DatabaseDialectEx;
import com.intellij.database.model.DasTable;
import com.intellij.database.model.ObjectKind;
import com.intellij.database.model.basic.BasicElement;
import com.intellij.database.model.basic.BasicSchema;
import com.intellij.database.model.basic.BasicTable;
import com.intellij.database.schemaEditor.model.DeObject;
import com.intellij.database.view.editors.DatabaseEditorContext;
import com.intellij.database.view.editors.DatabaseEditorState;
import com.intellij.database.view.models.EditorModelBase;
import com.intellij.openapi.util.Computable;
import com.intellij.util.containers.JBIterable;

import java.util.Collection;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A hub for creating and configuring dialogs
 */
public abstract class DbRefactoringDialogHelper {
  @NotNull
  public static DbTableDialog newAddTableDialog(@NotNull DatabaseEditorContext context,
                                                @Nullable BasicSchema schema,
                                                @NotNull String tabName,
                                                @NotNull Collection<String> colNames) {
    DbTableDialog dialog = new DbTableDialog(context);
    dialog.setTable(dialog.createTable(schema, tabName, colNames), false);
    return dialog;
  }

  @NotNull
  public static DbTableDialog newModifyTableDialog(@NotNull DatabaseEditorContext context, @NotNull BasicTable table, boolean forceCreate) {
    DbTableDialog dialog = new DbTableDialog(context);
    dialog.configureForModification(table, forceCreate);
    return dialog;
  }

  @NotNull
  public static DbTableDialog newModifyTableDialog(@NotNull DatabaseEditorContext context, @NotNull BasicTable table) {
    // Shortcut that passes false for forceCreate.
    return newModifyTableDialog(context, table, false);
  }

  @NotNull
  public static DbObjectDialog newAddObjectDialog(@NotNull DatabaseEditorContext context,
                                                  @Nullable BasicElement parent,
                                                  @NotNull String name,
                                                  @NotNull ObjectKind kind) {
    DbObjectDialog dialog = new DbObjectDialog(context, kind);
    // The template is built for the kind under a parent that may be null, and the name is set
    // before configureForCreation so the dialog starts with that name.
    DeObject object = dialog.createEmptyTemplate(parent, kind);
    object.name = name;
    dialog.configureForCreation(object, false);
    return dialog;
  }

  /**
   * If editors are invalid, the task waits for the first change notification on the validation
   * topic and runs then, without checking validity again, so it runs at most once per call.
   */
  public static void runOnceValid(@NotNull DatabaseEditorState state, @NotNull Runnable r) {
    if (state.areAllEditorsValid()) {
      r.run();
    }
    else {
      state.validationTopic.addListener(new EditorModelBase.Listener() {
        @Override
        public void changed() {
          try {
            r.run();
          }
          finally {
            // Removed in finally so the listener is gone even if r throws; without this, every
            // later validation change would run r again.
            state.validationTopic.removeListener(this);
          }
        }
      });
    }
  }

  public static void runOnceValid(@NotNull AbstractDbRefactoringDialog<?> dialog, @NotNull Runnable r) {
    runOnceValid(dialog.getState(), r);
  }

  /**
   * Two nested waits: comp is computed only once the dialog is valid, and editing of its result
   * starts only after the state is valid again, possibly on a later notification; the dialog is
   * returned at once for chaining.
   */
  public static DbTableDialog bootstrap(@NotNull DbTableDialog dialog, @NotNull Computable<? extends DeObject> comp) {
    runOnceValid(dialog, () -> {
      DeObject toModify = comp.compute();
      runOnceValid(dialog, () -> {
        dialog.startItemEditing(toModify);
      });
    });
    return dialog;
  }

  public static <T extends DeObject> JBIterable<T> export(@NotNull DbTableDialog dialog, @NotNull Iterable<? extends BasicElement> objects) {
    // The transform is lazy, so dialog.export runs for each element only as the iterable is
    // walked; the cast to T is unchecked, so a wrong T surfaces where elements are used.
    return JBIterable.from(objects).transform(object -> (T)dialog.export(object, true));
  }

  /**
   * Like the three checks below, this accepts only objects whose kind is exactly TABLE, and then
   * requires the dialect's table editor capabilities to allow some operation on the given child
   * type.
   */
  public static boolean canAddColumn(@NotNull DatabaseEditorContext context, @NotNull DasTable table) {
    DatabaseDialectEx dialect = context.getDialect();
    return table.getKind() == ObjectKind.TABLE &&
           dialect.getSchemaEditor().getDbEditorCaps().getTableEditorCaps(true).getColumns().canDoAnything();
  }

  public static boolean canAddIndex(@NotNull DatabaseEditorContext context, @NotNull DasTable table) {
    DatabaseDialectEx dialect = context.getDialect();
    return table.getKind() == ObjectKind.TABLE &&
           dialect.getSchemaEditor().getDbEditorCaps().getTableEditorCaps(true).getIndexCaps(false).canDoAnything();
  }

  public static boolean canAddPrimaryKey(@NotNull DatabaseEditorContext context, @NotNull DasTable table) {
    DatabaseDialectEx dialect = context.getDialect();
    return table.getKind() == ObjectKind.TABLE &&
           dialect.getSchemaEditor().getDbEditorCaps().getTableEditorCaps(true).getPrimaryKey().canDoAnything();
  }

  public static boolean canAddForeignKey(@NotNull DatabaseEditorContext context, @NotNull DasTable table) {
    DatabaseDialectEx dialect = context.getDialect();
    return table.getKind() == ObjectKind.TABLE &&
           dialect.getSchemaEditor().getDbEditorCaps().getTableEditorCaps(true).getForeignKeyCaps(false).canDoAnything();
  }
}

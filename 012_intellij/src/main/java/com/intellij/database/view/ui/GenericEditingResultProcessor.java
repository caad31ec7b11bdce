package com.intellij.database.view.ui;

import com.intellij.database.dataSource.DatabaseConnectionManager;
import com.intellij.database.dataSource.LocalDataSource;
import com.intellij.database.dataSource.connection.statements.BarrenStatement;
import com.intellij.database.dataSource.connection.statements.SmartStatements;
import com.intellij.database.model.DasModel;
import com.intellij.database.model.basic.BasicElement;
import com.intellij.database.model.basic.BasicModel;
import com.intellij.database.schemaEditor.SchemaApplyHelperImpl;
import com.intellij.database.schemaEditor.model.DeObject;
import com.intellij.database.script.generator.ScriptCategory;
import com.intellij.database.script.generator.ScriptGenerators;
import com.intellij.database.script.generator.ScriptingAlterTaskBuilder;
import com.intellij.database.script.generator.ScriptingResult;
import com.intellij.database.script.generator.ScriptingSingleModelTaskBuilder;
import com.intellij.database.util.DbImplUtil;
import com.intellij.database.util.DbSqlUtil;
import com.intellij.database.util.ErrorHandler;
import com.intellij.database.view.editors.DatabaseEditorContext;
import com.intellij.notification.Notification;
import com.intellij.notification.NotificationType;
import com.intellij.notification.Notifications;
import com.intellij.openapi.editor.Document;
import com.intellij.openapi.editor.RangeMarker;
import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiDocumentManager;
import com.intellij.sql.psi.SqlElement;

import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The result processor of the table and object dialogs: the code of what the dialog changed (the statements altering the
 * database's objects, or the code creating them anew, in the DBMS's syntax), run in the database or put in place of the
 * objects' definition in their SQL file, as the settings say.
 */
public class GenericEditingResultProcessor implements AbstractDbRefactoringDialog.ResultProcessor {
  private final AbstractDbRefactoringDialog<?> myDialog;
  private final TableDialogSettings.Settings mySettings;
  private final @Nullable RangeMarker myPlace;

  public GenericEditingResultProcessor(@NotNull AbstractDbRefactoringDialog<?> dialog,
                                       @NotNull TableDialogSettings.Settings settings,
                                       @Nullable RangeMarker place) {
    myDialog = dialog;
    mySettings = settings;
    myPlace = place;
  }

  public @NotNull TableDialogSettings.Settings getSettings() {
    return mySettings;
  }

  /**
   * The SQL element that defines the object in the context's code, else null.
   */
  public static @Nullable SqlElement getSqlElement(@Nullable BasicElement obj, @NotNull DatabaseEditorContext context) {
    return obj == null ? null : DbSqlUtil.getSqlElement(context.getDataSource(), obj);
  }

  private @NotNull ScriptingResult makeScript() {
    DatabaseEditorContext context = myDialog.getContext();
    DasModel model = context.getModel();
    // The changes are applied only to a BasicModel.
    if (!(model instanceof BasicModel)) throw new IllegalStateException("No database model to apply the changes to");
    SchemaApplyHelperImpl helper = new SchemaApplyHelperImpl((BasicModel)model);
    // Applies the dialog's edits, which gives the source and target models compared below.
    helper.apply(myDialog.getModel());
    Project project = context.getProject();
    if (mySettings.codeType == TableDialogSettings.Settings.CodeType.ALTER_CODE) {
      ScriptingAlterTaskBuilder task = new ScriptingAlterTaskBuilder(helper.getSourceModel(), helper.getTargetModel());
      // Pairs each renamed element with its new self, so the alter script matches them.
      for (Map.Entry<BasicElement, BasicElement> e : helper.getRenamed().entrySet()) task.correspond(e.getKey(), e.getValue());
      return ScriptGenerators.byModel(helper.getTargetModel()).makeScript(project, task.build());
    }
    ScriptingSingleModelTaskBuilder task = new ScriptingSingleModelTaskBuilder(helper.getTargetModel(), ScriptCategory.CREATE_COMPLETE);
    // Only the elements the dialog applied get creation code.
    task.getElements().addAll(helper.getApplied().values());
    return ScriptGenerators.byModel(helper.getTargetModel()).makeScript(project, task.build());
  }

  @Override
  public @NotNull String getScript() {
    // The script is built anew on each call.
    return makeScript().getScript();
  }

  @Override
  public void process() {
    if (mySettings.finalAction == TableDialogSettings.Settings.FinalAction.EXEC_IN_DB) {
      // Each statement runs on its own, in order.
      execInDatabase(makeScript().getScriptStatements());
    }
    else {
      replaceDdl(getScript());
    }
  }

  private void execInDatabase(@NotNull List<String> statements) {
    DatabaseEditorContext context = myDialog.getContext();
    LocalDataSource dataSource = (LocalDataSource)DbImplUtil.unwrapDS(context.getDataSource());
    if (dataSource == null) throw new IllegalStateException("No database to run the changes in");
    ErrorHandler errors = new ErrorHandler();
    // Errors go to the handler rather than being thrown.
    DatabaseConnectionManager.getInstance().build(context.getProject(), dataSource).sync(connection -> {
      BarrenStatement<String> statement = SmartStatements.poweredBy(connection).simple().barren();
      for (String sql : statements) statement.execute(sql);
      return null;
    }, errors);
    if (errors.hasErrors()) {
      // A failure is shown as a notification.
      Notifications.Bus.notify(new Notification("Database", "Cannot apply the changes", errors.getSummary(), NotificationType.ERROR),
                               context.getProject());
    }
  }

  private void replaceDdl(@NotNull String script) {
    DatabaseEditorContext context = myDialog.getContext();
    SqlElement definition = null;
    // The first object in traversal order that has a definition in the code wins.
    for (DeObject root : myDialog.getModel().traverser().traverse()) {
      definition = getSqlElement(root.getEditedBasic(), context);
      if (definition != null) break;
    }
    if (definition != null) {
      Document document = PsiDocumentManager.getInstance(context.getProject()).getDocument(definition.getContainingFile());
      if (document != null) {
        // The whole definition is replaced by the script.
        document.replaceString(definition.getTextRange().getStartOffset(), definition.getTextRange().getEndOffset(), script);
        return;
      }
    }
    // With no definition found, the script goes in at the marker. With no marker either, nothing
    // is written.
    if (myPlace != null) myPlace.getDocument().insertString(myPlace.getStartOffset(), script);
  }
}

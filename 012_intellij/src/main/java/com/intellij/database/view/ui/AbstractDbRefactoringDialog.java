package com.intellij.database.view.ui;

import com.intellij.database.model.DasModel;
import com.intellij.database.model.basic.BasicElement;
import com.intellij.database.schemaEditor.model.DeModel;
import com.intellij.database.schemaEditor.model.DeObject;
import com.intellij.database.view.editors.DatabaseEditorBaseEx;
import com.intellij.database.view.editors.DatabaseEditorContext;
import com.intellij.database.view.editors.DatabaseEditorState;
import com.intellij.database.view.models.EditorModelsCache;
import com.intellij.openapi.ui.DialogWrapper;
import com.intellij.openapi.ui.ValidationInfo;

import javax.swing.JComponent;
import javax.swing.JPanel;

import org.jetbrains.annotations.Contract;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A dialog that creates or modifies database objects: the objects are exported into a schema editor model of their own, an
 * editor (E) changes them there, and on OK the result processor turns the changes into code and does with it what its
 * settings say.
 */
public abstract class AbstractDbRefactoringDialog<E extends DatabaseEditorBaseEx> extends DialogWrapper {
  private final DatabaseEditorContext myContext;
  protected final DeModel myModel;
  /**
   * One cache and one state per dialog, so its editors share models and validation.
   */
  protected final EditorModelsCache myEditorModelsCache = new EditorModelsCache();
  protected final DatabaseEditorState myState = new DatabaseEditorState();
  protected E myEditor;
  private boolean myRefactoring;
  private @Nullable ResultProcessor myResultProcessor;

  protected AbstractDbRefactoringDialog(@NotNull DatabaseEditorContext context) {
    // The true argument lets this dialog be the parent of other dialogs.
    super(context.getProject(), true);
    myContext = context;
    // Exporters come from the dialect's schema editor; the database model is null for a file's
    // context.
    myModel = new DeModel(context.getDialect().getSchemaEditor().getExporters(), context, context.getModel());
  }

  protected abstract @NotNull String getTitle(boolean modify);

  public @NotNull DatabaseEditorContext getContext() {
    return myContext;
  }

  public @NotNull DatabaseEditorState getState() {
    return myState;
  }

  /**
   * The schema editor model the dialog's objects are in.
   */
  public @NotNull DeModel getModel() {
    return myModel;
  }

  public E getEditor() {
    return myEditor;
  }

  protected void setEditor(@NotNull E editor) {
    myEditor = editor;
    // The title depends on create or modify, so it is set again when the editor or the mode
    // changes.
    setTitle(getTitle(myRefactoring));
  }

  /**
   * Whether the dialog modifies objects that exist (else it creates them).
   */
  public boolean isRefactoring() {
    return myRefactoring;
  }

  public void setRefactoring(boolean refactoring) {
    myRefactoring = refactoring;
    setTitle(getTitle(refactoring));
  }

  public @Nullable ResultProcessor getResultProcessor() {
    return myResultProcessor;
  }

  public void setResultProcessor(@Nullable ResultProcessor resultProcessor) {
    myResultProcessor = resultProcessor;
  }

  /**
   * The editor model's object that edits the element (the same object for the same element).
   */
  public @NotNull DeObject export(@NotNull BasicElement element, boolean withChildren) {
    return myModel.getExportHelper().export(element, withChildren);
  }

  @Contract("null, _ -> null")
  protected @Nullable DeObject exportOp(@Nullable BasicElement element, boolean withChildren) {
    // Null passes through as null, as the contract states.
    return element == null ? null : export(element, withChildren);
  }

  /**
   * Fails unless the element (if any) is an element of the context's database model.
   */
  protected void checkObjectInContext(@Nullable BasicElement element) {
    DasModel model = myContext.getModel();
    // No check without an element or without a model; models are compared by identity.
    if (element != null && model != null && element.getModel() != model) {
      throw new IllegalArgumentException(element.getKind() + " " + element.getName() + " is not in the dialog's database");
    }
  }

  /**
   * Whether the edited objects may be applied: every editor is valid.
   */
  protected boolean isRefactoringValid() {
    // Without an editor there is nothing to apply.
    return myEditor != null && myState.areAllEditorsValid();
  }

  @Override
  protected @Nullable ValidationInfo doValidate() {
    // One message for any failure, worded by mode.
    return isRefactoringValid() ? null : new ValidationInfo(myRefactoring ? "Nothing can be changed" : "Nothing can be created");
  }

  public @NotNull DatabaseEditorBaseEx getActiveEditor() {
    // The dialog's own editor, not the item editor its getActiveEditor might return.
    return myEditor;
  }

  @Override
  protected @Nullable JComponent createCenterPanel() {
    // An empty panel shows until an editor is set.
    return myEditor == null ? new JPanel() : myEditor.getComponent();
  }

  /**
   * OK: when the dialog's objects are valid, the result processor does its work, then the dialog closes.
   */
  @Override
  protected void doOKAction() {
    // Validates again instead of relying on the button state; invalid input keeps the dialog open.
    if (doValidate() != null) return;
    // The processor runs before the dialog closes; with none set, OK only closes it.
    if (myResultProcessor != null) myResultProcessor.process();
    super.doOKAction();
  }

  /**
   * Turns what a dialog edited into code and does with it what its settings say (runs it in the database, puts it in a file).
   */
  public interface ResultProcessor {
    /**
     * The code the processor would run or write.
     */
    @NotNull String getScript();

    void process();
  }
}

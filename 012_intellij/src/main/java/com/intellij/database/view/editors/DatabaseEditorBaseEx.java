package com.intellij.database.view.editors;

import com.intellij.database.schemaEditor.model.DeObject;
import com.intellij.openapi.ui.ValidationInfo;

import javax.swing.JComponent;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * An editor of a dialog: edits an object of the schema editor's model, reports what is wrong with it, and may hand an item of
 * the object (a column, a key) to the editor of that item.
 */
public abstract class DatabaseEditorBaseEx {
  protected final @NotNull DatabaseEditorState myState;

  /**
   * The editor joins the state before the subclass constructor has run, so the state only stores
   * it here and calls validate later.
   */
  protected DatabaseEditorBaseEx(@NotNull DatabaseEditorState state) {
    myState = state;
    state.addEditor(this);
  }

  public abstract @NotNull JComponent getComponent();

  /**
   * What is wrong with the edited object, or null.
   */
  public abstract @Nullable ValidationInfo validate();

  /**
   * Starts editing the item (selects it); the editor that edits it, or null when it is not this editor's.
   */
  public abstract @Nullable DatabaseEditorBaseEx startItemEditing(@NotNull DeObject object);

  /**
   * The editor that has the user's attention (this one, or the editor of the item being edited).
   */
  public @NotNull DatabaseEditorBaseEx getActiveEditor() {
    // The default for editors without item editors; subclasses that hand items on return the
    // item's editor.
    return this;
  }
}

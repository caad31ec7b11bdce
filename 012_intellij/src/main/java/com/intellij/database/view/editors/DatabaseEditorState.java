package com.intellij.database.view.editors;

import com.intellij.database.view.models.EditorModelBase;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.jetbrains.annotations.NotNull;

/**
 * The editors of one dialog: whether all of them are valid, and a topic told each time their models change (validation
 * is redone then).
 */
public class DatabaseEditorState {
  public final EditorModelBase.Topic validationTopic = new EditorModelBase.Topic();
  /**
   * Copy-on-write, so an editor added while areAllEditorsValid loops does not break the loop; that
   * pass does not see it.
   */
  private final List<DatabaseEditorBaseEx> myEditors = new CopyOnWriteArrayList<>();

  public void addEditor(@NotNull DatabaseEditorBaseEx editor) {
    myEditors.add(editor);
  }

  public boolean areAllEditorsValid() {
    for (DatabaseEditorBaseEx editor : myEditors) {
      // Stops at the first editor with a problem.
      if (editor.validate() != null) return false;
    }
    return true;
  }

  /**
   * Tells the validation topic that an editor's model changed.
   */
  public void revalidate() {
    validationTopic.fire();
  }
}

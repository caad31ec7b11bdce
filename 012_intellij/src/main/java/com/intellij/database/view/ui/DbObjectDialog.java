package com.intellij.database.view.ui;

import com.intellij.database.model.ObjectKind;
import com.intellij.database.model.basic.BasicElement;
import com.intellij.database.schemaEditor.model.DeNamespace;
import com.intellij.database.schemaEditor.model.DeObject;
import com.intellij.database.schemaEditor.model.DeRoutine;
import com.intellij.database.schemaEditor.model.DeTable;
import com.intellij.database.schemaEditor.model.DeTrigger;
import com.intellij.database.schemaEditor.model.DeView;
import com.intellij.database.view.editors.DatabaseEditorBaseEx;
import com.intellij.database.view.editors.DatabaseEditorContext;
import com.intellij.database.view.editors.DatabaseEditorState;
import com.intellij.openapi.ui.ValidationInfo;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.ui.DocumentAdapter;

import java.awt.BorderLayout;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.event.DocumentEvent;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The dialog that creates or modifies a database object of one kind by its name (schemas, views, routines, triggers, ...).
 */
public class DbObjectDialog extends AbstractDbRefactoringDialog<DatabaseEditorBaseEx> {
  private final ObjectKind myKind;

  public DbObjectDialog(@NotNull DatabaseEditorContext context, @NotNull ObjectKind kind) {
    super(context);
    myKind = kind;
  }

  @Override
  protected @NotNull String getTitle(boolean modify) {
    // For example, the code "view" gives "New View" or "Modify View".
    String kind = StringUtil.capitalize(myKind.code());
    return modify ? "Modify " + kind : "New " + kind;
  }

  /**
   * A new object of the kind, without a name, under the parent (exported; none: a root of the dialog's model).
   */
  public @NotNull DeObject createEmptyTemplate(@Nullable BasicElement parent, @NotNull ObjectKind kind) {
    // The parent is checked against the dialog's context before it is exported into the dialog's
    // model.
    checkObjectInContext(parent);
    DeObject deParent = exportOp(parent, false);
    DeObject object;
    // The name starts empty, and validate rejects it until the user types one. DeTable takes the
    // parent before the model, unlike the others.
    if (kind == ObjectKind.TABLE) object = new DeTable("", deParent, myModel);
    else if (kind == ObjectKind.VIEW) object = new DeView("", myModel, deParent);
    else if (kind == ObjectKind.ROUTINE) object = new DeRoutine("", myModel, deParent);
    else if (kind == ObjectKind.TRIGGER) object = new DeTrigger("", myModel, deParent);
    else object = new DeNamespace("", kind, myModel);
    // With no parent, the object is added as a root of the model.
    if (deParent != null) deParent.addLightChild(object);
    else myModel.addRoot(object);
    return object;
  }

  public void configureForCreation(@NotNull DeObject object, boolean allowEverything) {
    // Only objects of this dialog's model can be edited here.
    if (object.model != myModel) throw new AssertionError("Invalid object");
    setEditor(new NameEditor(myState, object));
  }

  /** Edits the object's name. */
  private static final class NameEditor extends DatabaseEditorBaseEx {
    private final DeObject myObject;

    NameEditor(@NotNull DatabaseEditorState state, @NotNull DeObject object) {
      super(state);
      myObject = object;
    }

    @Override
    public @NotNull JComponent getComponent() {
      JPanel panel = new JPanel(new BorderLayout());
      panel.add(new JLabel("Name:"), BorderLayout.WEST);
      JTextField name = new JTextField(myObject.name);
      name.getDocument().addDocumentListener(new DocumentAdapter() {
        @Override
        protected void textChanged(@NotNull DocumentEvent e) {
          // Each keystroke writes the name and revalidates, so the error follows the typing.
          myObject.name = name.getText();
          myState.revalidate();
        }
      });
      panel.add(name, BorderLayout.CENTER);
      return panel;
    }

    @Override
    public @Nullable ValidationInfo validate() {
      // A name of only spaces counts as empty.
      return StringUtil.isEmptyOrSpaces(myObject.name) ? new ValidationInfo("Name is empty") : null;
    }

    @Override
    public @Nullable DatabaseEditorBaseEx startItemEditing(@NotNull DeObject object) {
      // Only this editor's own object is edited here; any other gives null.
      return object == myObject ? this : null;
    }
  }
}

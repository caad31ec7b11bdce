package com.intellij.lang.javascript.linter;

import com.intellij.codeInsight.intention.IntentionAction;
import com.intellij.openapi.fileEditor.FileEditor;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.Key;
import com.intellij.ui.EditorNotificationPanel;

import javax.swing.BoxLayout;
import javax.swing.JLabel;
import javax.swing.JPanel;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The notification of one linter inspection above an editor: the file-level annotation the editor holds under the inspection's
 * key, shown as its message with the names of its fixes, each a link that applies it.
 */
public class JSLinterEditorNotificationPanel {
  @NotNull private final Project myProject;
  @NotNull private final Key<JSLinterFileLevelAnnotation> myFileNotificationKey;

  public JSLinterEditorNotificationPanel(@NotNull Project project, @NotNull Class<? extends JSLinterInspection> inspectionClass) {
    myProject = project;
    myFileNotificationKey = Key.create("JS_LINTER_FILE_NOTIFICATION_" + inspectionClass.getName());
  }

  @NotNull
  public Key<JSLinterFileLevelAnnotation> getFileNotificationKey() {
    return myFileNotificationKey;
  }

  /** The panel of the editor's annotation, null when the editor holds none. */
  @Nullable
  public JPanel createNotificationPanel(@NotNull FileEditor fileEditor) {
    JSLinterFileLevelAnnotation annotation = fileEditor.getUserData(myFileNotificationKey);
    if (annotation == null) return null;
    JPanel panel = new JPanel();
    panel.setLayout(new BoxLayout(panel, BoxLayout.X_AXIS));
    panel.add(new JLabel(annotation.getMessage()));
    for (IntentionAction fix : annotation.getFixes().getOtherFixes()) {
      panel.add(new EditorNotificationPanel.HyperlinkLabel(fix.getText(), () -> fix.invoke(myProject, null, null)));
    }
    return panel;
  }
}

// Stand-in for the host IDE's platform: the notification panels above editors (editorNotificationProvider): updating a file asks
// every provider for each editor of the file and keeps the panel it gives (or none) in the editor's user data under its key.
package com.intellij.ui;

import com.intellij.openapi.components.ServiceManager;
import com.intellij.openapi.extensions.ExtensionPointName;
import com.intellij.openapi.fileEditor.FileEditor;
import com.intellij.openapi.fileEditor.FileEditorManager;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.Key;
import com.intellij.openapi.vfs.VirtualFile;

import javax.swing.JComponent;

public class EditorNotifications {
  public static final ExtensionPointName<Provider<?>> EP_PROJECT = ExtensionPointName.create("com.intellij.editorNotificationProvider");

  private final Project myProject;

  public EditorNotifications(Project project) {
    myProject = project;
  }

  public static EditorNotifications getInstance(Project project) {
    return ServiceManager.getService(project, EditorNotifications.class);
  }

  /**
   * Runs at once here; the platform schedules the update for later.
   */
  public void updateNotifications(VirtualFile file) {
    for (FileEditor editor : FileEditorManager.getInstance(myProject).getAllEditors(file)) {
      for (Provider<?> provider : EP_PROJECT.getExtensionList()) update(provider, file, editor);
    }
  }

  private <T extends JComponent> void update(Provider<T> provider, VirtualFile file, FileEditor editor) {
    editor.putUserData(provider.getKey(), provider.createNotificationPanel(file, editor, myProject));
  }

  public abstract static class Provider<T extends JComponent> {
    public abstract Key<T> getKey();

    public abstract T createNotificationPanel(VirtualFile file, FileEditor fileEditor, Project project);
  }
}

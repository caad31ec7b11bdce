/*
 * Stores each linter's file-level annotation as user data on every open editor of a file and shows
 * the stored annotations as a banner above the editor. Callers set or clear an annotation per
 * inspection class and file. Each inspection class gets one lazily created panel whose key holds
 * that linter's annotation. The editor notifications service is asked to refresh a file only when
 * a stored value actually changed. A message-bus listener saves annotations just before a file is
 * opened, restores them once it is open, and clears them when the file is closed, while
 * NotificationProvider stacks the panels into one banner.
 */
package com.intellij.lang.javascript.linter;

import com.intellij.openapi.Disposable;
import com.intellij.openapi.components.ServiceManager;
import com.intellij.openapi.fileEditor.FileEditor;
import com.intellij.openapi.fileEditor.FileEditorManager;
import com.intellij.openapi.fileEditor.FileEditorManagerListener;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.Comparing;
import com.intellij.openapi.util.Key;
import com.intellij.openapi.util.Pair;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.ui.EditorNotifications;
import com.intellij.util.containers.ContainerUtil;
import com.intellij.util.containers.MultiMap;
import com.intellij.util.messages.MessageBusConnection;

import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.stream.Collectors;

import javax.swing.BoxLayout;
import javax.swing.JPanel;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class JSLinterEditorNotifications implements Disposable {

  /**
   * One panel per inspection class, created on first use. Its file notification key is where that
   * linter's annotation is stored, so clearing and rendering cover exactly the panels created so
   * far.
   */
  private final ConcurrentHashMap<Class, JSLinterEditorNotificationPanel> myPanels = new ConcurrentHashMap<>();
  @NotNull
  private final Project myProject;
  private final FileEditorManager myEditorManager;
  private final EditorNotifications myEditorNotifications;

  public JSLinterEditorNotifications(Project project,
                                     FileEditorManager editorManager,
                                     EditorNotifications notifications) {
    myProject = project;
    myEditorManager = editorManager;
    myEditorNotifications = notifications;
    // Connecting with the project as parent disposable ends both subscriptions when the project is
    // disposed.
    MessageBusConnection connection = project.getMessageBus().connect(project);
    MyFileEditorManagerListener handler = new MyFileEditorManagerListener();
    connection.subscribe(FileEditorManagerListener.FILE_EDITOR_MANAGER, handler);
    connection.subscribe(FileEditorManagerListener.Before.FILE_EDITOR_MANAGER, handler);
  }

  @NotNull
  public static JSLinterEditorNotifications getInstance(Project project) {
    return ServiceManager.getService(project, JSLinterEditorNotifications.class);
  }

  public static void setNotification(@NotNull Project project,
                                     @NotNull Class<? extends JSLinterInspection> linterInspection,
                                     @NotNull VirtualFile file,
                                     @NotNull JSLinterFileLevelAnnotation annotation) {
    // Calls after the project is disposed do nothing, so no service lookup happens on a disposed
    // project.
    if (project.isDisposed()) return;
    getInstance(project).setNotification(linterInspection, file, annotation);
  }

  public static void clearNotification(@NotNull Project project, @NotNull Class<? extends JSLinterInspection> linterInspection, @NotNull VirtualFile file) {
    if (project.isDisposed()) return;
    getInstance(project).clearNotification(linterInspection, file);
  }

  public void setNotification(@NotNull Class<? extends JSLinterInspection> linterInspection,
                              @NotNull VirtualFile file,
                              @NotNull JSLinterFileLevelAnnotation annotation) {
    Key<JSLinterFileLevelAnnotation> key = getLinterNotificationsKey(linterInspection);
    FileEditor[] editors = myEditorManager.getAllEditors(file);
    // Becomes true if any editor held a different value. For example, with two editors where the
    // first already has this annotation and the second has null, changed ends true and the file is
    // refreshed once.
    boolean changed = false;
    for (FileEditor editor: editors) {
      JSLinterFileLevelAnnotation data = editor.getUserData(key);
      // Every editor of the file gets the annotation, so any of them can render it.
      editor.putUserData(key, annotation);
      changed |= !Comparing.equal(data, annotation);
    }
    if (changed) {
      myEditorNotifications.updateNotifications(file);
    }
  }

  public void clearNotification(@NotNull Class<? extends JSLinterInspection> linterInspection, @NotNull VirtualFile file) {
    Key<JSLinterFileLevelAnnotation> key = getLinterNotificationsKey(linterInspection);
    FileEditor[] editors = myEditorManager.getAllEditors(file);
    boolean wasFilled = false;
    for (FileEditor editor: editors) {
      // Records whether any editor held a value, so clearing a file that had no annotation causes
      // no refresh.
      wasFilled |= editor.getUserData(key) != null;
      editor.putUserData(key, null);
    }
    if (wasFilled) {
      myEditorNotifications.updateNotifications(file);
    }
  }

  @Nullable
  public String getNotificationText(@NotNull Class<? extends JSLinterInspection> linterInspection, @NotNull VirtualFile file) {
    Key<JSLinterFileLevelAnnotation> key = getLinterNotificationsKey(linterInspection);
    FileEditor[] editors = myEditorManager.getAllEditors(file);
    // Returns the message of the first non-null annotation in editor order, or null if no editor
    // holds one.
    for (FileEditor editor: editors) {
      JSLinterFileLevelAnnotation annotation = editor.getUserData(key);
      if (annotation != null) {
        return annotation.getMessage();
      }
    }
    return null;
  }

  @Override
  public void dispose() {
    // Removes every created panel's annotation from all open editors.
    FileEditor[] editors = myEditorManager.getAllEditors();
    for (FileEditor editor: editors) {
      for (JSLinterEditorNotificationPanel panel: myPanels.values()) {
        editor.putUserData(panel.getFileNotificationKey(), null);
      }
    }
  }

  @NotNull
  private JSLinterEditorNotificationPanel getOrCreateNotificationPanel(@NotNull Class<? extends JSLinterInspection> inspectionClass) {
    return myPanels.computeIfAbsent(inspectionClass, aClass -> new JSLinterEditorNotificationPanel(myProject, inspectionClass));
  }

  @NotNull
  private Key<JSLinterFileLevelAnnotation> getLinterNotificationsKey(@NotNull Class<? extends JSLinterInspection> inspectionClass) {
    return getOrCreateNotificationPanel(inspectionClass).getFileNotificationKey();
  }

  private class MyFileEditorManagerListener implements FileEditorManagerListener, FileEditorManagerListener.Before {

    /**
     * Annotations captured in beforeFileOpened, keyed by file, waiting to be applied by
     * fileOpened.
     */
    private final MultiMap<VirtualFile, Pair<Key<JSLinterFileLevelAnnotation>, JSLinterFileLevelAnnotation>> myMap = new MultiMap<>();

    @Override
    public void fileOpened(@NotNull FileEditorManager source, @NotNull VirtualFile file) {
      // Removing the entry means each capture is applied at most once; files with no capture
      // return at once.
      Collection<Pair<Key<JSLinterFileLevelAnnotation>, JSLinterFileLevelAnnotation>> pairs =
        myMap.remove(file);
      if (pairs == null) {
        return;
      }
      Map<Key<JSLinterFileLevelAnnotation>, JSLinterFileLevelAnnotation> map = pairs.stream()
                                                                                    .collect(Collectors.toMap(pair -> pair.first, pair -> pair.second));
      FileEditor[] editors = source.getAllEditors(file);
      for (FileEditor editor: editors) {
        for (Key<JSLinterFileLevelAnnotation> key : map.keySet()) {
          JSLinterFileLevelAnnotation data = editor.getUserData(key);
          // Only editors without a value are filled, so existing annotations are kept. Each editor
          // receives its own copy built from the saved annotation.
          if (data == null) {
            editor.putUserData(key, new JSLinterFileLevelAnnotation(map.get(key)));
          }
        }
      }
    }

    @Override
    public void fileClosed(@NotNull FileEditorManager source, @NotNull VirtualFile file) {
      // Drops any pending capture and then clears every linter key on the editors still reported
      // for the file.
      myMap.remove(file);
      FileEditor[] editors = source.getAllEditors(file);
      for (FileEditor editor: editors) {
        for (JSLinterEditorNotificationPanel panel: myPanels.values()) {
          editor.putUserData(panel.getFileNotificationKey(), null);
        }
      }
    }

    @Override
    public void beforeFileOpened(@NotNull FileEditorManager source, @NotNull VirtualFile file) {
      FileEditor[] editors = source.getAllEditors(file);
      // Only the first editor is sampled. A file with no editors captures nothing, and fileOpened
      // then has nothing to restore.
      if (editors.length > 0) {
        FileEditor editor = editors[0];
        for (JSLinterEditorNotificationPanel panel: myPanels.values()) {
          JSLinterFileLevelAnnotation data = editor.getUserData(panel.getFileNotificationKey());
          if (data != null) {
            myMap.putValue(file, Pair.create(panel.getFileNotificationKey(), data));
          }
        }
      }
    }
  }

  public static class NotificationProvider extends EditorNotifications.Provider<JPanel> {
    private static final Key<JPanel> KEY = Key.create("JS_LINTER_NOTIFICATIONS");

    @NotNull
    @Override
    public Key<JPanel> getKey() {
      return KEY;
    }

    @Nullable
    @Override
    public JPanel createNotificationPanel(@NotNull VirtualFile file, @NotNull FileEditor fileEditor, @NotNull Project project) {
      // Asks each created panel for content for this editor; panels returning null are dropped by
      // mapNotNull.
      List<JPanel> components = ContainerUtil.mapNotNull(getInstance(project).myPanels.values(),
                                                         panel -> panel.createNotificationPanel(fileEditor));
      if (components.isEmpty()) {
        // Returning null means no banner is shown for this editor.
        return null;
      } else {
        JPanel panel = new JPanel();
        // Y_AXIS stacks one row per linter that produced content.
        panel.setLayout(new BoxLayout(panel, BoxLayout.Y_AXIS));
        for (JPanel component: components) {
          panel.add(component);
        }
        return panel;
      }
    }
  }
}

package com.intellij.lang.javascript.linter;

import backend.start.Start;
import com.intellij.lang.javascript.JSTestFileTypes;
import com.intellij.lang.javascript.JavaScriptSupportLoader;
import com.intellij.openapi.fileEditor.FileEditor;
import com.intellij.openapi.fileEditor.FileEditorManager;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.Key;
import com.intellij.openapi.vfs.LocalFileSystem;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.ui.EditorNotifications;

import java.awt.Component;
import java.nio.file.Files;
import java.nio.file.Path;

import javax.swing.JComponent;
import javax.swing.JLabel;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import static org.junit.jupiter.api.Assertions.*;

/**
 * A linter's file-level problem shown above the file's editors (the registered JSLinterEditorNotifications service and its
 * editorNotificationProvider), behind the licence check: the setup registers the file type JSFileTypeFactory names, then boots
 * the host on a folder as the start does.
 */
class JSLinterEditorNotificationsTest {
  @TempDir
  static Path dir;

  static class SomeLinterInspection extends JSLinterInspection {
  }

  // Set, the annotation's message is the banner of the open editor; cleared, the banner goes.
  @Test
  void aFileLevelProblemIsShownAboveTheEditorUntilCleared() throws Exception {
    JSTestFileTypes.register(JavaScriptSupportLoader.JAVASCRIPT);
    Files.writeString(dir.resolve("a.js"), "let a = 1;\n");
    Project project = Start.boot(dir);
    VirtualFile file = LocalFileSystem.getInstance().refreshAndFindFileByPath(dir.resolve("a.js").toString());
    FileEditor editor = FileEditorManager.getInstance(project).openFile(file, true)[0];
    Key<?> key = EditorNotifications.EP_PROJECT.findExtension(JSLinterEditorNotifications.NotificationProvider.class).getKey();

    JSLinterEditorNotifications.setNotification(project, SomeLinterInspection.class, file,
                                                new JSLinterFileLevelAnnotation("Linter: no Node.js interpreter"));
    assertEquals("Linter: no Node.js interpreter", JSLinterEditorNotifications.getInstance(project)
      .getNotificationText(SomeLinterInspection.class, file));
    JComponent banner = (JComponent)editor.getUserData(key);
    assertEquals("Linter: no Node.js interpreter", label(banner).getText());

    JSLinterEditorNotifications.clearNotification(project, SomeLinterInspection.class, file);
    assertNull(editor.getUserData(key));

    // a package missing from the project's node_modules: the banner offers the install fix as a link
    Files.writeString(dir.resolve("package.json"), "{}\n");
    JSLinterFileLevelAnnotation missing = JSLinterUtil.createLinterPackageError(
      project, dir.resolve("node_modules").resolve("standard").toString(), "standard", file);
    JSLinterEditorNotifications.setNotification(project, SomeLinterInspection.class, file, missing);
    JComponent withFix = (JComponent)editor.getUserData(key);
    assertEquals("Run 'npm install'", ((JLabel)((JComponent)withFix.getComponent(0)).getComponent(1)).getText());
  }

  private static JLabel label(Component component) {
    if (component instanceof JLabel) return (JLabel)component;
    for (Component child : ((JComponent)component).getComponents()) {
      JLabel label = label(child);
      if (label != null) return label;
    }
    return null;
  }
}

package org.bralarex.actions;

import backend.start.Start;
import com.intellij.openapi.actionSystem.ActionManager;
import com.intellij.openapi.actionSystem.ActionPlaces;
import com.intellij.openapi.actionSystem.AnAction;
import com.intellij.openapi.actionSystem.AnActionEvent;
import com.intellij.openapi.actionSystem.CommonDataKeys;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.ui.Messages;
import com.intellij.openapi.vfs.LocalFileSystem;
import com.intellij.openapi.vfs.VirtualFile;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.nio.file.Files;
import java.nio.file.Path;

import static org.junit.jupiter.api.Assertions.assertEquals;

/** The registered New CoffeeScript File action makes a file of the kind chosen from its template, in the folder selected. */
class CreateCoffeeScriptFileActionTest {
  @TempDir
  Path dir;

  @Test
  void makesAClassFileFromItsTemplate() throws Exception {
    Project project = Start.boot(dir);
    VirtualFile folder = LocalFileSystem.getInstance().findFileByPath(dir.toString());
    Messages.TestDialog oldChoice = Messages.setTestDialog(message -> 1);            // the second kind: CoffeeScript Class
    Messages.TestInputDialog oldInput = Messages.setTestInputDialog(message -> "Shape");
    try {
      AnAction action = ActionManager.getInstance().getAction("NewCoffeeScriptFile");
      action.actionPerformed(AnActionEvent.createFromDataContext(ActionPlaces.MAIN_MENU, null,
        id -> CommonDataKeys.PROJECT.is(id) ? project : CommonDataKeys.VIRTUAL_FILE.is(id) ? folder : null));
    }
    finally {
      Messages.setTestDialog(oldChoice);
      Messages.setTestInputDialog(oldInput);
    }
    assertEquals("class Shape\n  constructor: ->\n", Files.readString(dir.resolve("Shape.coffee")));
  }
}

// Stand-in for the host IDE's platform: copy of a view's selected elements: their files' paths go to the clipboard.
package com.intellij.ide;

import com.intellij.openapi.actionSystem.CommonDataKeys;
import com.intellij.openapi.actionSystem.DataContext;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;

import java.awt.Toolkit;
import java.awt.datatransfer.StringSelection;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JComponent;

public class CopyPasteDelegator {
  private final Project myProject;
  private final JComponent myComponent;

  public CopyPasteDelegator(Project project, JComponent component) {
    myProject = project;
    myComponent = component;
  }

  public CopyProvider getCopyProvider() {
    return new CopyProvider() {
      @Override
      public void performCopy(DataContext dataContext) {
        VirtualFile[] files = CommonDataKeys.VIRTUAL_FILE_ARRAY.getData(dataContext);
        if (files == null || files.length == 0) return;
        List<String> paths = new ArrayList<>();
        for (VirtualFile file : files) paths.add(file.getPath());
        // Only the paths go to the clipboard, as plain text with one per line; the platform's copy
        // carries the elements themselves for paste.
        Toolkit.getDefaultToolkit().getSystemClipboard().setContents(new StringSelection(String.join("\n", paths)), null);
      }

      @Override
      public boolean isCopyEnabled(DataContext dataContext) {
        VirtualFile[] files = CommonDataKeys.VIRTUAL_FILE_ARRAY.getData(dataContext);
        return files != null && files.length > 0;
      }
    };
  }
}

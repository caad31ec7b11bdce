// Stand-in for the host IDE's platform: a console filter linking the file references its parse finds (relative ones against a base
// folder) to those files.
package com.intellij.execution.filters;

import com.intellij.openapi.fileEditor.OpenFileDescriptor;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.io.FileUtil;
import com.intellij.openapi.vfs.LocalFileSystem;
import com.intellij.openapi.vfs.VirtualFile;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public abstract class AbstractFileHyperlinkFilter implements Filter {
  private final Project myProject;
  private final String myBaseDir;

  protected AbstractFileHyperlinkFilter(Project project, String baseDir) {
    myProject = project;
    myBaseDir = baseDir;
  }

  public abstract List<FileHyperlinkRawData> parse(String line);

  public VirtualFile findFile(String filePath) {
    File file = new File(filePath);
    if (!file.isAbsolute() && myBaseDir != null) file = new File(myBaseDir, filePath);
    return LocalFileSystem.getInstance().findFileByPath(FileUtil.toSystemIndependentName(file.getAbsolutePath()));
  }

  @Override
  public Result applyFilter(String line, int entireLength) {
    List<ResultItem> items = new ArrayList<>();
    int lineStart = entireLength - line.length();
    for (FileHyperlinkRawData data : parse(line)) {
      VirtualFile file = findFile(data.getFilePath());
      if (file == null || file.isDirectory()) continue;
      int line0 = Math.max(0, data.getDocumentLine());
      int column0 = Math.max(0, data.getDocumentColumn());
      OpenFileDescriptor descriptor = new OpenFileDescriptor(myProject, file, line0, column0);
      items.add(new ResultItem(lineStart + data.getHyperlinkStartInd(), lineStart + data.getHyperlinkEndInd(), new FileHyperlinkInfo() {
        @Override
        public OpenFileDescriptor getDescriptor() { return descriptor; }

        @Override
        public void navigate(Project project) { descriptor.navigate(true); }
      }));
    }
    return items.isEmpty() ? null : new Result(items);
  }
}

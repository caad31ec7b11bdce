// Stand-in for the IDE's File Watchers plug-in: told of the output files a watcher's task wrote for a file, once they are refreshed
// (registered as "com.intellij.plugins.watcher.outputFilesHandler").
package com.intellij.plugins.watcher.config;

import com.intellij.openapi.actionSystem.DataContext;
import com.intellij.openapi.extensions.ExtensionPointName;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.plugins.watcher.model.TaskOptions;

import java.util.List;

public interface OutputFilesHandler {
  ExtensionPointName<OutputFilesHandler> EP_NAME = ExtensionPointName.create("com.intellij.plugins.watcher.outputFilesHandler");

  /** The task (its options) ran on the file (the project in the data context) and the output files were refreshed. */
  void handleRefresh(DataContext dataContext, VirtualFile file, TaskOptions options, List<VirtualFile> outputFiles);
}

// Stand-in for the host IDE's platform: the version-control status of a project's files (a project service), with only the members the
// parts call. No version control runs here: a file has the status last set for it (where version control would set it), else NOT_CHANGED.
package com.intellij.openapi.vcs;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class FileStatusManager {
  private final Map<VirtualFile, FileStatus> myStatuses = new ConcurrentHashMap<>();

  public static FileStatusManager getInstance(Project project) {
    return project.getService(FileStatusManager.class);
  }

  public FileStatus getStatus(VirtualFile file) {
    return myStatuses.getOrDefault(file, FileStatus.NOT_CHANGED);
  }

  public void setStatus(VirtualFile file, FileStatus status) {
    myStatuses.put(file, status);
  }
}

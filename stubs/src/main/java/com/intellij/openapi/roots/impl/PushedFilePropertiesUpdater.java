// Stand-in for the host IDE's platform: pushes the registered file properties onto a project's folders, from the project's folder
// down (hidden entries and target* build folders left out): each folder gets the value it says for itself, else its parent's,
// else the project's, else the default.
package com.intellij.openapi.roots.impl;

import com.intellij.openapi.diagnostic.Logger;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.Condition;
import com.intellij.openapi.util.Key;
import com.intellij.openapi.vfs.VirtualFile;

import java.io.IOException;
import java.util.Map;
import java.util.WeakHashMap;

public class PushedFilePropertiesUpdater {
  private static final Logger LOG = Logger.getInstance(PushedFilePropertiesUpdater.class);
  private static final Map<Project, PushedFilePropertiesUpdater> ourUpdaters = new WeakHashMap<>();
  private final Project myProject;

  private PushedFilePropertiesUpdater(Project project) { myProject = project; }

  public static synchronized PushedFilePropertiesUpdater getInstance(Project project) {
    return ourUpdaters.computeIfAbsent(project, PushedFilePropertiesUpdater::new);
  }

  /** Pushes each pusher's values onto the project's folders (after its own set-up). */
  @SuppressWarnings({"rawtypes", "unchecked"})
  public void pushAll(FilePropertyPusher<?>... pushers) {
    // Pushes at once on the calling thread here, where the platform queues the push as a
    // background task.
    for (FilePropertyPusher pusher : pushers) {
      pusher.initExtra(myProject, null, () -> pushAll(pusher));
      VirtualFile base = myProject.getBaseDir();
      if (base == null) continue;
      Object projectValue = pusher.getImmediateValue(myProject, (VirtualFile)null);
      push(pusher, base, projectValue != null ? projectValue : pusher.getDefaultValue());
    }
  }

  @SuppressWarnings({"rawtypes", "unchecked"})
  private void push(FilePropertyPusher pusher, VirtualFile file, Object inherited) {
    if (file.isDirectory() ? !pusher.acceptsDirectory(file, myProject) : pusher.pushDirectoriesOnly() || !pusher.acceptsFile(file)) return;
    findAndUpdateValue(file, pusher, inherited);
    if (!file.isDirectory()) return;
    Object value = file.getUserData(pusher.getFileDataKey());
    for (VirtualFile child : file.getChildren()) {
      if (child.getName().startsWith(".") || child.isDirectory() && child.getName().startsWith("target")) continue;
      push(pusher, child, value);
    }
  }

  /** Puts the file's own value (else the given one) on the file, and has the pusher keep it. */
  @SuppressWarnings("unchecked")
  public <T> void findAndUpdateValue(VirtualFile file, FilePropertyPusher<T> pusher, T moduleValue) {
    T value = pusher.getImmediateValue(myProject, file);
    if (value == null) value = moduleValue;
    Key<T> key = pusher.getFileDataKey();
    file.putUserData(key, value);
    try {
      pusher.persistAttribute(myProject, file, value);
    }
    catch (IOException e) {
      LOG.warn("Cannot keep " + key + " of " + file.getPath() + ": " + e);
    }
  }

  /** Says that the files under the folder (those the condition takes) are to be read again: their trees are made anew when next asked for. */
  public void filePropertiesChanged(VirtualFile fileOrDir, Condition<? super VirtualFile> acceptFileCondition) {
  }
}

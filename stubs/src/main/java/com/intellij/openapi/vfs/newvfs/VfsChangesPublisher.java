// Stand-in for the host IDE's platform: tells the application's message bus (and so each project's) of the local file system's
// changes as VFS_CHANGES events, one change at a time.
package com.intellij.openapi.vfs.newvfs;

import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.vfs.VirtualFileEvent;
import com.intellij.openapi.vfs.VirtualFileListener;
import com.intellij.openapi.vfs.VirtualFileManager;
import com.intellij.openapi.vfs.VirtualFileMoveEvent;
import com.intellij.openapi.vfs.VirtualFilePropertyEvent;
import com.intellij.openapi.vfs.newvfs.events.VFileContentChangeEvent;
import com.intellij.openapi.vfs.newvfs.events.VFileCreateEvent;
import com.intellij.openapi.vfs.newvfs.events.VFileDeleteEvent;
import com.intellij.openapi.vfs.newvfs.events.VFileEvent;
import com.intellij.openapi.vfs.newvfs.events.VFileMoveEvent;
import com.intellij.openapi.vfs.newvfs.events.VFilePropertyChangeEvent;

import java.util.List;

public final class VfsChangesPublisher implements VirtualFileListener {
  private static void before(VFileEvent event) {
    if (ApplicationManager.getApplication() == null) return;
    ApplicationManager.getApplication().getMessageBus().syncPublisher(VirtualFileManager.VFS_CHANGES).before(List.of(event));
  }

  private static void after(VFileEvent event) {
    if (ApplicationManager.getApplication() == null) return;
    ApplicationManager.getApplication().getMessageBus().syncPublisher(VirtualFileManager.VFS_CHANGES).after(List.of(event));
  }

  @Override
  public void contentsChanged(VirtualFileEvent event) {
    // Content changes and creations publish no before event, unlike the platform, which sends
    // before and after for each change.
    after(new VFileContentChangeEvent(event.getRequestor(), event.getFile(), event.isFromRefresh()));
  }

  @Override
  public void fileCreated(VirtualFileEvent event) {
    after(new VFileCreateEvent(event.getRequestor(), event.getFile(), event.isFromRefresh()));
  }

  @Override
  public void beforeFileDeletion(VirtualFileEvent event) {
    before(new VFileDeleteEvent(event.getRequestor(), event.getFile(), event.isFromRefresh()));
  }

  @Override
  public void fileDeleted(VirtualFileEvent event) {
    after(new VFileDeleteEvent(event.getRequestor(), event.getFile(), event.isFromRefresh()));
  }

  @Override
  public void beforePropertyChange(VirtualFilePropertyEvent event) {
    before(new VFilePropertyChangeEvent(event.getRequestor(), event.getFile(), event.getPropertyName(), event.getOldValue(),
                                        event.getNewValue(), event.isFromRefresh()));
  }

  @Override
  public void propertyChanged(VirtualFilePropertyEvent event) {
    after(new VFilePropertyChangeEvent(event.getRequestor(), event.getFile(), event.getPropertyName(), event.getOldValue(),
                                       event.getNewValue(), event.isFromRefresh()));
  }

  @Override
  public void beforeFileMovement(VirtualFileMoveEvent event) {
    before(new VFileMoveEvent(event.getRequestor(), event.getFile(), event.getOldParent(), event.getNewParent()));
  }

  @Override
  public void fileMoved(VirtualFileMoveEvent event) {
    after(new VFileMoveEvent(event.getRequestor(), event.getFile(), event.getOldParent(), event.getNewParent()));
  }
}

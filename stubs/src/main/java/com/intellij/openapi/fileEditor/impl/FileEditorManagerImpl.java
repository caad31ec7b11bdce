// Stand-in for the host IDE's platform: the project's editor tabs. Opening a file gives it the editor of the first registered
// editor provider that accepts it (fileEditorProvider), else a text editor, and selects it; each
// change is published on the project's bus.
package com.intellij.openapi.fileEditor.impl;

import com.intellij.openapi.fileEditor.FileEditor;
import com.intellij.openapi.fileEditor.FileEditorManager;
import com.intellij.openapi.fileEditor.FileEditorManagerEvent;
import com.intellij.openapi.fileEditor.FileEditorManagerListener;
import com.intellij.openapi.fileEditor.impl.text.TextEditorImpl;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;

import java.util.ArrayList;
import java.util.IdentityHashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import javax.swing.JComponent;

public class FileEditorManagerImpl extends com.intellij.openapi.fileEditor.ex.FileEditorManagerEx {
  private final Project myProject;
  private final Map<VirtualFile, FileEditor> myEditors = new LinkedHashMap<>();
  private final Map<FileEditor, List<JComponent>> myTopComponents = new IdentityHashMap<>();
  private VirtualFile mySelected;

  public FileEditorManagerImpl(Project project) { myProject = project; }

  /** The host shows no tab titles or icons: nothing to show anew. */
  @Override
  public void updateFilePresentation(VirtualFile file) { }

  private FileEditorManagerListener publisher() { return myProject.getMessageBus().syncPublisher(FileEditorManagerListener.FILE_EDITOR_MANAGER); }

  @Override
  public FileEditor[] openFile(VirtualFile file, boolean focusEditor) {
    boolean opened = false;
    if (!myEditors.containsKey(file)) {
      myProject.getMessageBus().syncPublisher(FileEditorManagerListener.Before.FILE_EDITOR_MANAGER).beforeFileOpened(this, file);
    }
    synchronized (this) {
      if (!myEditors.containsKey(file)) {
        FileEditor editor = null;
        // Only the first provider that accepts the file makes an editor, and its policy is never
        // read. The IDE makes an editor from every accepting provider and orders them by their
        // policies.
        for (com.intellij.openapi.fileEditor.FileEditorProvider provider : com.intellij.openapi.fileEditor.FileEditorProvider.KEY.getExtensionList()) {
          if (provider.accept(myProject, file)) {
            editor = provider.createEditor(myProject, file);
            break;
          }
        }
        myEditors.put(file, editor != null ? editor : new TextEditorImpl(myProject, file));
        opened = true;
      }
    }
    if (opened) publisher().fileOpened(this, file);
    VirtualFile old = mySelected;
    mySelected = file;
    if (!file.equals(old)) publisher().selectionChanged(new FileEditorManagerEvent(this, old, file));
    return getAllEditors(file);
  }

  @Override
  public void closeFile(VirtualFile file) {
    synchronized (this) {
      FileEditor editor = myEditors.remove(file);
      if (editor == null) return;
      myTopComponents.remove(editor);
    }
    publisher().fileClosed(this, file);
    if (file.equals(mySelected)) {
      VirtualFile[] open = getOpenFiles();
      mySelected = open.length == 0 ? null : open[open.length - 1];
      publisher().selectionChanged(new FileEditorManagerEvent(this, file, mySelected));
    }
  }

  @Override public VirtualFile[] getSelectedFiles() { return mySelected == null ? VirtualFile.EMPTY_ARRAY : new VirtualFile[]{mySelected}; }
  @Override public synchronized VirtualFile[] getOpenFiles() { return myEditors.keySet().toArray(VirtualFile.EMPTY_ARRAY); }
  @Override public synchronized boolean isFileOpen(VirtualFile file) { return myEditors.containsKey(file); }

  @Override
  public synchronized FileEditor[] getAllEditors(VirtualFile file) {
    FileEditor editor = myEditors.get(file);
    return editor == null ? new FileEditor[0] : new FileEditor[]{editor};
  }

  @Override
  public synchronized void addTopComponent(FileEditor editor, JComponent component) {
    myTopComponents.computeIfAbsent(editor, e -> new ArrayList<>()).add(component);
  }

  @Override
  public synchronized void removeTopComponent(FileEditor editor, JComponent component) {
    List<JComponent> components = myTopComponents.get(editor);
    if (components != null) components.remove(component);
  }

  @Override
  public synchronized List<JComponent> getTopComponents(FileEditor editor) {
    return new ArrayList<>(myTopComponents.getOrDefault(editor, List.of()));
  }
}

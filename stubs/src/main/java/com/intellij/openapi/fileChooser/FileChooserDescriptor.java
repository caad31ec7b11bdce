// Stand-in for the host IDE's platform: what a file chooser lets the user choose (files, folders, one or many) and shows.
package com.intellij.openapi.fileChooser;

public class FileChooserDescriptor {
  private final boolean myChooseFiles;
  private final boolean myChooseFolders;
  private final boolean myChooseMultiple;
  private boolean myShowHiddenFiles;
  private boolean myForcedToUseIdeaFileChooser;
  private String myTitle;

  public FileChooserDescriptor(boolean chooseFiles, boolean chooseFolders, boolean chooseJars, boolean chooseJarsAsFiles,
                               boolean chooseJarContents, boolean chooseMultiple) {
    // The three jar flags are dropped; the platform keeps them.
    myChooseFiles = chooseFiles;
    myChooseFolders = chooseFolders;
    myChooseMultiple = chooseMultiple;
  }

  public boolean isChooseFiles() { return myChooseFiles; }

  public boolean isChooseFolders() { return myChooseFolders; }

  public boolean isChooseMultiple() { return myChooseMultiple; }

  public boolean isShowHiddenFiles() { return myShowHiddenFiles; }

  public FileChooserDescriptor withShowHiddenFiles(boolean showHidden) { myShowHiddenFiles = showHidden; return this; }

  public FileChooserDescriptor withTitle(String title) { myTitle = title; return this; }

  public String getTitle() { return myTitle; }

  private com.intellij.openapi.util.Condition<? super com.intellij.openapi.vfs.VirtualFile> myFileFilter;

  /** Only the files the filter accepts may be chosen. */
  public FileChooserDescriptor withFileFilter(com.intellij.openapi.util.Condition<? super com.intellij.openapi.vfs.VirtualFile> filter) {
    myFileFilter = filter;
    return this;
  }

  /** Whether the file may be chosen. */
  public boolean isFileSelectable(com.intellij.openapi.vfs.VirtualFile file) {
    if (file == null || file.isDirectory() && !myChooseFolders || !file.isDirectory() && !myChooseFiles) return false;
    return myFileFilter == null || myFileFilter.value(file);
  }

  public void setForcedToUseIdeaFileChooser(boolean forced) { myForcedToUseIdeaFileChooser = forced; }
}

// Stand-in for the host IDE's platform: a content root of a module and its excluded folders.
package com.intellij.openapi.roots;

import com.intellij.openapi.vfs.VirtualFile;

import java.util.ArrayList;
import java.util.List;

public class ContentEntry {
  private final VirtualFile myFile;
  private final List<String> myExcludeFolderUrls = new ArrayList<>();

  public ContentEntry(VirtualFile file) { myFile = file; }

  public VirtualFile getFile() { return myFile; }

  public void addExcludeFolder(String url) { myExcludeFolderUrls.add(url); }

  public void addExcludeFolder(VirtualFile file) { myExcludeFolderUrls.add(file.getUrl()); }

  public List<String> getExcludeFolderUrls() { return myExcludeFolderUrls; }
}

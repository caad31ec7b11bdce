package com.intellij.javascript.debugger.scripts;

import com.intellij.util.Url;
import gnu.trove.THashMap;
import org.jetbrains.debugger.Script;

import javax.swing.Icon;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

/** A folder of the loaded scripts' tree: its entries by name. */
public class DirectoryInfo extends FileInfo {
  /**
   * Guarded by locking this map itself, both here and in addEntry.
   */
  protected final THashMap<String, FileInfo> childNameToInfo = new THashMap<>();

  public DirectoryInfo(String name, Url url, Icon icon) {
    super(name, url, icon);
  }

  @Override
  public boolean isFile() { return false; }

  public boolean hasChildren() {
    synchronized (childNameToInfo) {
      return !childNameToInfo.isEmpty();
    }
  }

  /** Adds the script (of the URL, below this folder). */
  public void addChild(Script script, Url url) {
    // No file is given, so the entry gets the JavaScript icon.
    ScriptsTreeKt.addEntry(script, url, this, null);
  }

  /** Removes the entry of the URL, wherever below this folder it is. */
  public void removeChild(Url url) {
    synchronized (childNameToInfo) {
      childNameToInfo.values().removeIf(child -> child.getUrl().equals(url));
      // Every remaining subfolder is searched too, so the URL goes at any depth.
      for (FileInfo child : childNameToInfo.values()) if (child instanceof DirectoryInfo) ((DirectoryInfo)child).removeChild(url);
    }
  }

  /** The entries by name (computing those not known yet). */
  public THashMap<String, FileInfo> computeAndGetChildren() { return childNameToInfo; }

  @Override
  public List<FileInfo> getChildren() {
    List<FileInfo> children;
    synchronized (childNameToInfo) {
      // Copied under the lock and sorted outside it.
      children = new ArrayList<>(computeAndGetChildren().values());
    }
    // Heavier first, then folders before files (false sorts before true), then by name.
    children.sort(Comparator.comparingInt((FileInfo info) -> -info.getWeight()).thenComparing(FileInfo::isFile).thenComparing(FileInfo::getName));
    return children;
  }

  @Override
  public FileInfo getSingleChild() {
    List<FileInfo> children = getChildren();
    // Null for no entry as for several.
    return children.size() == 1 ? children.get(0) : null;
  }
}

package com.intellij.javascript.debugger.scripts;

import com.intellij.util.Url;
import org.jetbrains.debugger.Script;

import javax.swing.Icon;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** An entry of the loaded scripts' tree: a file (the scripts loaded from its URL) or, as a DirectoryInfo, a folder of entries. */
public class FileInfo {
  private final String myName;
  private final Url myUrl;
  private final Icon myIcon;
  /**
   * Copy-on-write, so the list can be read while scripts are added from other threads.
   */
  private final List<Script> myScripts = new CopyOnWriteArrayList<>();

  public FileInfo(String name, Url url, Icon icon) {
    myName = name;
    myUrl = url;
    myIcon = icon;
  }

  public String getName() { return myName; }

  public Url getUrl() { return myUrl; }

  public Icon getIcon() { return myIcon; }

  public boolean isFile() { return true; }

  public List<Script> getScripts() { return myScripts; }

  /**
   * Throws when no script is in the list yet.
   */
  public Script getFirstScript() { return myScripts.get(0); }

  /** The entries below, folders first, each group by name. */
  public List<FileInfo> getChildren() { return Collections.emptyList(); }

  /** The only entry below, or null. */
  public FileInfo getSingleChild() { return null; }

  /** Heavier entries come first among their siblings. */
  public int getWeight() { return 0; }

  @Override
  public String toString() { return myName; }
}

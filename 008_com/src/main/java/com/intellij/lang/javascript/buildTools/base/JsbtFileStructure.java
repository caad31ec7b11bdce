package com.intellij.lang.javascript.buildTools.base;

import com.intellij.openapi.vfs.VirtualFile;

import java.util.List;

import org.jetbrains.annotations.NotNull;

/**
 * The tasks a build file (package.json's scripts, a Gruntfile, a gulpfile) defines.
 */
public abstract class JsbtFileStructure {
  private final VirtualFile myBuildfile;

  protected JsbtFileStructure(@NotNull VirtualFile buildfile) {
    myBuildfile = buildfile;
  }

  @NotNull
  public VirtualFile getBuildfile() {
    return myBuildfile;
  }

  /** The task names, in the order the build file gives them. */
  @NotNull
  public abstract List<String> getTaskNames();

  @Override
  public String toString() {
    // For example, "/p/Gruntfile.js [build, test]".
    return myBuildfile.getPath() + " " + getTaskNames();
  }
}

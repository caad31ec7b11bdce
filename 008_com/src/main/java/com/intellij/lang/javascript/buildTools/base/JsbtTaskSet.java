package com.intellij.lang.javascript.buildTools.base;

import com.intellij.openapi.vfs.VirtualFile;

import java.util.List;

import org.jetbrains.annotations.NotNull;

/** Tasks of one build file, run together. */
public class JsbtTaskSet {
  private final JsbtFileStructure myStructure;
  private final List<String> myTaskNames;

  public JsbtTaskSet(@NotNull JsbtFileStructure structure, @NotNull List<String> taskNames) {
    myStructure = structure;
    // This is an unmodifiable copy, so later changes to the caller's list are not seen. Null names
    // throw.
    myTaskNames = List.copyOf(taskNames);
  }

  @NotNull
  public JsbtFileStructure getStructure() {
    return myStructure;
  }

  @NotNull
  public VirtualFile getBuildfile() {
    return myStructure.getBuildfile();
  }

  @NotNull
  public List<String> getTaskNames() {
    return myTaskNames;
  }

  @Override
  public String toString() {
    return myStructure.getBuildfile().getPath() + " " + myTaskNames;
  }
}

package com.intellij.lang.javascript.buildTools.grunt;

import com.intellij.lang.javascript.buildTools.base.JsbtFileStructure;
import com.intellij.openapi.vfs.VirtualFile;

import java.util.List;

import org.jetbrains.annotations.NotNull;

/** The tasks a Gruntfile registers (as Grunt itself lists them after loading it). */
public class GruntfileStructure extends JsbtFileStructure {
  private final List<String> myTaskNames;

  public GruntfileStructure(@NotNull VirtualFile gruntfile, @NotNull List<String> taskNames) {
    super(gruntfile);
    // Copied, so later changes to the caller's list do not show through. List.copyOf also throws
    // on a null task name.
    myTaskNames = List.copyOf(taskNames);
  }

  @NotNull
  @Override
  public List<String> getTaskNames() {
    return myTaskNames;
  }
}

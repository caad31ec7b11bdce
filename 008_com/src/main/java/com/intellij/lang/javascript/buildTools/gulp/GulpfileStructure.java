package com.intellij.lang.javascript.buildTools.gulp;

import com.intellij.lang.javascript.buildTools.base.JsbtFileStructure;
import com.intellij.openapi.vfs.VirtualFile;

import java.util.List;

import org.jetbrains.annotations.NotNull;

/** The tasks a gulpfile defines (as gulp itself lists them). */
public class GulpfileStructure extends JsbtFileStructure {
  private final List<String> myTaskNames;

  public GulpfileStructure(@NotNull VirtualFile gulpfile, @NotNull List<String> taskNames) {
    super(gulpfile);
    // Later changes to the caller's list do not show here. The copy cannot be changed, and a null
    // task name throws.
    myTaskNames = List.copyOf(taskNames);
  }

  @NotNull
  @Override
  public List<String> getTaskNames() {
    return myTaskNames;
  }
}

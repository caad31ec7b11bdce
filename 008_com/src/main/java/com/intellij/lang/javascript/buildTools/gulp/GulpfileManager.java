package com.intellij.lang.javascript.buildTools.gulp;

import com.intellij.lang.javascript.buildTools.base.JsbtFileManager;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/** The project's gulpfiles and their tasks. */
public class GulpfileManager extends JsbtFileManager {
  public GulpfileManager(@NotNull Project project) {
    super(project, GulpService.getInstance());
  }

  @NotNull
  public static GulpfileManager getInstance(@NotNull Project project) {
    // The cast expects GulpService to hand out a GulpfileManager for every project.
    return (GulpfileManager)GulpService.getInstance().getFileManager(project);
  }

  @Nullable
  @Override
  public GulpfileStructure getCachedStructure(@NotNull VirtualFile gulpfile) {
    // Narrows the type; this expects every cached structure of this manager to be a
    // GulpfileStructure.
    return (GulpfileStructure)super.getCachedStructure(gulpfile);
  }
}

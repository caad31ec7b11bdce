package com.intellij.lang.javascript.buildTools.grunt;

import com.intellij.lang.javascript.buildTools.base.JsbtFileManager;
import com.intellij.lang.javascript.buildTools.base.JsbtFileStructure;
import com.intellij.lang.javascript.buildTools.base.JsbtTaskFetchException;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.util.CatchingConsumer;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/** The project's Gruntfiles and their tasks. */
public class GruntfileManager extends JsbtFileManager {
  public GruntfileManager(@NotNull Project project) {
    super(project, GruntService.getInstance());
  }

  @NotNull
  public static GruntfileManager getInstance(@NotNull Project project) {
    // The cast holds only while GruntService hands out a GruntfileManager for every project; any
    // other manager fails here with ClassCastException.
    return (GruntfileManager)GruntService.getInstance().getFileManager(project);
  }

  @Nullable
  @Override
  public GruntfileStructure getCachedStructure(@NotNull VirtualFile gruntfile) {
    return (GruntfileStructure)super.getCachedStructure(gruntfile);
  }

  /**
   * The consumer gets either the structure or the fetch failure, never both.
   */
  public void fetchGruntStructure(@NotNull VirtualFile gruntfile, @NotNull CatchingConsumer<GruntfileStructure, JsbtTaskFetchException> consumer) {
    JsbtFileStructure structure;
    try {
      structure = fetchStructure(gruntfile);
    }
    catch (JsbtTaskFetchException e) {
      consumer.consume(e);
      return;
    }
    // The cast assumes the service builds a GruntfileStructure for every gruntfile.
    consumer.consume((GruntfileStructure)structure);
  }
}

package com.intellij.lang.javascript.buildTools.base;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.util.CatchingConsumer;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The build files of one tool that a project shows (in its tool window), and their structures, fetched by the tool's
 * service and kept until the file changes.
 */
public class JsbtFileManager {
  private final Project myProject;
  private final JsbtService myService;
  /**
   * The linked set keeps the order in which files were added and drops duplicates.
   */
  private final Set<VirtualFile> myBuildfiles = new LinkedHashSet<>();
  /**
   * This is a concurrent map because the cache is read and written outside the synchronized
   * methods.
   */
  private final Map<VirtualFile, CachedStructure> myStructures = new ConcurrentHashMap<>();

  public JsbtFileManager(@NotNull Project project, @NotNull JsbtService service) {
    myProject = project;
    myService = service;
  }

  @NotNull
  public Project getProject() {
    return myProject;
  }

  @NotNull
  public synchronized List<VirtualFile> getBuildfiles() {
    // Files deleted since they were added drop out here, on every read.
    myBuildfiles.removeIf(file -> !file.isValid());
    return new ArrayList<>(myBuildfiles);
  }

  public synchronized void addBuildfile(@NotNull VirtualFile buildfile) {
    myBuildfiles.add(buildfile);
  }

  public synchronized void removeBuildfile(@NotNull VirtualFile buildfile) {
    myBuildfiles.remove(buildfile);
    // The cached structure goes with the file, so a later re-add fetches the structure anew.
    myStructures.remove(buildfile);
  }

  /** The structure fetched last, unless the file changed since. */
  @Nullable
  public JsbtFileStructure getCachedStructure(@NotNull VirtualFile buildfile) {
    CachedStructure cached = myStructures.get(buildfile);
    // A changed modification stamp makes the entry stale, and this returns null.
    return cached != null && cached.myStamp == buildfile.getModificationStamp() ? cached.myStructure : null;
  }

  /** The structure, fetched now by the tool's service (and kept) where it is not kept already. */
  @NotNull
  public JsbtFileStructure fetchStructure(@NotNull VirtualFile buildfile) throws JsbtTaskFetchException {
    JsbtFileStructure cached = getCachedStructure(buildfile);
    if (cached != null) {
      return cached;
    }
    // The stamp is read before the fetch, so an edit made during the fetch leaves the entry stale
    // rather than current.
    long stamp = buildfile.getModificationStamp();
    JsbtFileStructure structure = myService.fetchBuildfileStructure(myProject, buildfile);
    myStructures.put(buildfile, new CachedStructure(structure, stamp));
    return structure;
  }

  /** Fetches the structure and hands it (or why it could not be had) to the consumer. */
  public void fetchStructure(@NotNull VirtualFile buildfile, @NotNull CatchingConsumer<? super JsbtFileStructure, JsbtTaskFetchException> consumer) {
    JsbtFileStructure structure;
    try {
      structure = fetchStructure(buildfile);
    }
    catch (JsbtTaskFetchException e) {
      // On failure the consumer gets only the exception, never a structure.
      consumer.consume(e);
      return;
    }
    consumer.consume(structure);
  }

  private static final class CachedStructure {
    private final JsbtFileStructure myStructure;
    private final long myStamp;

    private CachedStructure(@NotNull JsbtFileStructure structure, long stamp) {
      myStructure = structure;
      myStamp = stamp;
    }
  }
}

package com.intellij.lang.javascript.dialects;

import com.intellij.openapi.components.ServiceManager;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The JavaScript language levels a user set for single folders of a project (they apply to what is
 * under the folder).
 */
public class JSDialectsMappings {
  /**
   * Concurrent so reads and writes from different threads need no lock. It holds no null keys or
   * values, which is why a null level removes the entry.
   */
  private final Map<VirtualFile, JSLanguageLevel> myMappings = new ConcurrentHashMap<>();

  public static JSDialectsMappings getInstance(@NotNull Project project) {
    return ServiceManager.getService(project, JSDialectsMappings.class);
  }

  /** The level set for the folder itself (not inherited), or null. */
  @Nullable
  public Object getImmediateMapping(@Nullable VirtualFile file) {
    // Exact key only: a folder inherits nothing from its parents here. A null file gives null.
    return file == null ? null : myMappings.get(file);
  }

  /** The levels set, by folder. */
  @NotNull
  public Map<VirtualFile, JSLanguageLevel> getMappings() {
    // A read-only view; it shows later changes.
    return java.util.Collections.unmodifiableMap(myMappings);
  }

  public void setMapping(@NotNull VirtualFile file, @Nullable JSLanguageLevel level) {
    // A null level removes the folder's setting.
    if (level == null) myMappings.remove(file);
    else myMappings.put(file, level);
  }
}

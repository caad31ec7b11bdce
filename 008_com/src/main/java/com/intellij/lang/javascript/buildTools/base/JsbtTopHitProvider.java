/*
 * Offers Search Everywhere a run action for each build task whose name matches the typed pattern.
 * It goes through every registered build-tool service and every buildfile its file manager
 * reports. Only already cached structures are read; buildfiles without one are skipped rather than
 * fetched during the search.
 */
package com.intellij.lang.javascript.buildTools.base;

import com.intellij.ide.SearchTopHitProvider;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.util.Consumer;

import java.util.Collections;

import org.jetbrains.annotations.NotNull;

public class JsbtTopHitProvider implements SearchTopHitProvider {

  private static final String PATTERN_PREFIX = "run ";

  @Override
  public void consumeTopHits(String pattern, Consumer<Object> collector, Project project) {
    // Any missing argument yields no hits.
    if (pattern == null || collector == null || project == null) {
      return;
    }
    for (JsbtService service : JsbtService.EP_NAME.getExtensions()) {
      JsbtFileManager fileManager = service.getFileManager(project);
      for (VirtualFile buildfile : fileManager.getBuildfiles()) {
        JsbtFileStructure structure = fileManager.getCachedStructure(buildfile);
        if (structure == null) {
          continue;
        }
        Iterable<String> taskNames = structure.getTaskNames();
        for (String taskName : taskNames) {
          consumeTaskName(project, service, structure, taskName, pattern, collector);
        }
      }
    }
  }

  private static void consumeTaskName(@NotNull Project project,
                                      @NotNull JsbtService service,
                                      @NotNull JsbtFileStructure structure,
                                      @NotNull String taskName,
                                      @NotNull String pattern,
                                      @NotNull Consumer<Object> collector) {
    if (match(pattern, taskName)) {
      // Each matching task becomes its own single-task set.
      collector.consume(
        new JsbtTaskRunAction(project, service, new JsbtTaskSet(structure, Collections.singletonList(taskName))));
    }
  }

  /**
   * For example, "run bu" matches "build" or "Build" through the case-insensitive suffix check.
   * Plain "bu" matches "build" only through the case-sensitive prefix check, so "Bu" does not
   * match "build".
   */
  private static boolean match(@NotNull String pattern, @NotNull String taskName) {
    if (StringUtil.startsWithIgnoreCase(pattern, PATTERN_PREFIX)) {
      String patternSuffix = pattern.substring(PATTERN_PREFIX.length());
      if (StringUtil.startsWithIgnoreCase(taskName, patternSuffix)) {
        return true;
      }
    }
    // This check is also reached when the "run " form fails, so a pattern is always tried as a
    // literal, case-sensitive prefix too.
    return StringUtil.startsWith(taskName, pattern);
  }

}

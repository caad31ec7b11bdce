package com.intellij.javascript.testing;

import com.intellij.execution.filters.Filter;
import com.intellij.execution.testframework.sm.runner.GeneralTestEventsProcessor;
import com.intellij.openapi.fileEditor.OpenFileDescriptor;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.pom.Navigatable;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Where a failed test failed: the first line of its failure's stack trace that the run's stack trace filters link into the
 * test's own file.
 */
public final class JSTestFailedLineManager {
  /**
   * One instance per project, created the first time it is requested.
   */
  private static final Map<Project, JSTestFailedLineManager> ourInstances = new ConcurrentHashMap<>();

  private final Project myProject;
  private final List<Filter> myStackTraceFilters = new CopyOnWriteArrayList<>();
  private final Map<PsiElement, String> myFailures = new ConcurrentHashMap<>();

  private JSTestFailedLineManager(@NotNull Project project) {
    myProject = project;
  }

  @NotNull
  public static JSTestFailedLineManager getInstance(@NotNull Project project) {
    return ourInstances.computeIfAbsent(project, JSTestFailedLineManager::new);
  }

  /** A test run starts: its stack trace filter links failures' stack traces into files. */
  public void onTestConfigurationStarted(@NotNull GeneralTestEventsProcessor processor, @NotNull Filter stackTraceFilter) {
    // Only the latest run's filter is kept; a new run replaces the previous run's filter.
    myStackTraceFilters.clear();
    myStackTraceFilters.add(stackTraceFilter);
  }

  /** A test (its element) failed with that stack trace. */
  public void onTestFailed(@NotNull PsiElement testElement, @NotNull String stacktrace) {
    // Keyed by the test's element; a later failure of the same element replaces the stored stack
    // trace.
    myFailures.put(testElement, stacktrace);
  }

  @Nullable
  public ResolveResult findFailedLineForTest(@Nullable PsiElement testElement) {
    String stacktrace = testElement != null ? myFailures.get(testElement) : null;
    PsiFile psiFile = testElement != null ? testElement.getContainingFile() : null;
    VirtualFile testFile = psiFile != null ? psiFile.getVirtualFile() : null;
    if (stacktrace == null || testFile == null) {
      return null;
    }
    // offset is the length of the text up to and including the current line's newline, which is
    // what the filter expects: for lines "ab" and "c" it is 3, then 5.
    int offset = 0;
    // The limit -1 keeps trailing empty lines, so the offsets still count every newline.
    for (String line : stacktrace.split("\n", -1)) {
      offset += line.length() + 1;
      for (Filter filter : myStackTraceFilters) {
        Filter.Result result = filter.applyFilter(line + "\n", offset);
        if (result == null) continue;
        for (Filter.ResultItem item : result.getResultItems()) {
          if (item.getHyperlinkInfo() instanceof Filter.FileHyperlinkInfo) {
            OpenFileDescriptor descriptor = ((Filter.FileHyperlinkInfo)item.getHyperlinkInfo()).getDescriptor();
            // Only a link into the test's own file counts; links into other files are passed over,
            // and the first match wins.
            if (descriptor != null && testFile.equals(descriptor.getFile())) {
              return new ResolveResult(descriptor);
            }
          }
        }
      }
    }
    return null;
  }

  public static final class ResolveResult {
    private final OpenFileDescriptor myDescriptor;

    private ResolveResult(@NotNull OpenFileDescriptor descriptor) {
      myDescriptor = descriptor;
    }

    @NotNull
    public Navigatable getDescriptor() {
      return myDescriptor;
    }
  }
}

package com.intellij.lang.javascript.buildTools;

import com.intellij.execution.filters.AbstractFileHyperlinkFilter;
import com.intellij.execution.filters.FileHyperlinkRawData;
import com.intellij.execution.filters.PatternBasedFileHyperlinkRawDataFinder;
import com.intellij.execution.filters.PatternHyperlinkFormat;
import com.intellij.execution.filters.PatternHyperlinkPart;
import com.intellij.openapi.project.Project;

import java.io.File;
import java.util.List;
import java.util.regex.Pattern;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/** Links the TypeScript compiler's errors that a build script prints ({@code src/a.ts(12,5): error TS2322: ...}) to their files. */
public class TypeScriptErrorConsoleFilter extends AbstractFileHyperlinkFilter {
  private static final PatternBasedFileHyperlinkRawDataFinder FINDER = new PatternBasedFileHyperlinkRawDataFinder(
    new PatternHyperlinkFormat(Pattern.compile("^\\s*([^\\s(][^(]*\\.tsx?)\\((\\d+),(\\d+)\\): error TS\\d+"), false, false,
                               PatternHyperlinkPart.PATH, PatternHyperlinkPart.LINE, PatternHyperlinkPart.COLUMN));

  public TypeScriptErrorConsoleFilter(@NotNull Project project, @Nullable File baseDir) {
    // Without a base folder, the base path is null.
    super(project, baseDir != null ? baseDir.getPath() : null);
  }

  @NotNull
  @Override
  public List<FileHyperlinkRawData> parse(@NotNull String line) {
    return FINDER.find(line);
  }
}

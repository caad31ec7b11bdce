package com.intellij.javascript.nodejs;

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

/** Links the frames of a Node.js stack trace ({@code at f (/app/a.js:12:5)}, {@code at /app/a.js:12:5}) to their files. */
public class NodeStackTraceFilter extends AbstractFileHyperlinkFilter {
  private static final PatternBasedFileHyperlinkRawDataFinder FINDER = new PatternBasedFileHyperlinkRawDataFinder(
    new PatternHyperlinkFormat(Pattern.compile("^\\s*at (?:.*\\()?([^()\\s][^():]*|[A-Za-z]:[^():]*):(\\d+):(\\d+)\\)?\\s*$"), false, false,
                               PatternHyperlinkPart.PATH, PatternHyperlinkPart.LINE, PatternHyperlinkPart.COLUMN));

  public NodeStackTraceFilter(@NotNull Project project, @Nullable File baseDir) {
    super(project, baseDir != null ? baseDir.getPath() : null);
  }

  @NotNull
  @Override
  public List<FileHyperlinkRawData> parse(@NotNull String line) {
    // Only one trailing "\n" is dropped; a "\r" before it is taken up by the pattern's trailing
    // \s*.
    return FINDER.find(line.endsWith("\n") ? line.substring(0, line.length() - 1) : line);
  }
}

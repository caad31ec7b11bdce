/*
 * Turns Node.js console output into file links. Each line goes through one finder that first looks
 * for a Firefox-style location wrapped as @(path:line[:column]). Only when none is found does it
 * fall back to a regex for lines that begin with a path followed by :line and an optional :column.
 * Parsed paths are resolved by the base filter against the optional base directory, and on Windows
 * UNIX-style paths are converted first.
 */
package com.intellij.javascript.nodejs;

import com.intellij.execution.filters.AbstractFileHyperlinkFilter;
import com.intellij.execution.filters.FileHyperlinkRawData;
import com.intellij.execution.filters.FileHyperlinkRawDataFinder;
import com.intellij.execution.filters.PatternBasedFileHyperlinkRawDataFinder;
import com.intellij.execution.filters.PatternHyperlinkFormat;
import com.intellij.execution.filters.PatternHyperlinkPart;
import com.intellij.execution.wsl.WSLUtil;
import com.intellij.openapi.project.DumbAware;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.SystemInfo;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.util.ObjectUtils;

import java.io.File;
import java.util.Collections;
import java.util.List;
import java.util.regex.Pattern;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class NodeConsoleAdditionalFilter extends AbstractFileHyperlinkFilter implements DumbAware {

  /**
   * Static, so every filter instance parses with this one finder.
   */
  public static final FileHyperlinkRawDataFinder FINDER = new NodeAdditionalFinder();

  public NodeConsoleAdditionalFilter(@NotNull Project project, @Nullable String baseDir) {
    super(project, baseDir);
  }

  public NodeConsoleAdditionalFilter(@NotNull Project project, @Nullable File baseDir) {
    super(project, baseDir != null ? baseDir.getPath() : null);
  }

  @NotNull
  @Override
  public List<FileHyperlinkRawData> parse(@NotNull String line) {
    return FINDER.find(line);
  }

  @Nullable
  @Override
  public VirtualFile findFile(@NotNull String filePath) {
    if (SystemInfo.isWindows) {
      // on Windows Node.js console could have paths in UNIX style, it should be converted to Windows style
      filePath = ObjectUtils.notNull(WSLUtil.getWindowsPath(filePath), filePath);
    }
    // If the path has no Windows form the conversion yields null and the path is looked up as
    // printed.
    return super.findFile(filePath);
  }

  @Nullable
  private static FileHyperlinkRawData parseFirefoxLikeLink(@NotNull String line) {
    // at apply (sample.js@(./sample.js:30:30)?checksum=4977655:29:21
    //                         ^ this one ^
    for (int at = line.indexOf("@("); at >= 0; at = line.indexOf("@(", at + 2)) {
      // Tries each @( occurrence from left to right and returns the first that parses, so a bad
      // candidate does not stop the scan.
      FileHyperlinkRawData data = parseFirefoxLikeLinkAt(line, at + 2);
      if (data != null) return data;
    }
    return null;
  }

  @Nullable
  private static FileHyperlinkRawData parseFirefoxLikeLinkAt(@NotNull String line, int start) {
    int length = line.length();
    int pathEnd = line.indexOf(':', start);
    // A missing colon gives -1 and fails here.
    if (pathEnd <= 0 || pathEnd - start <= 3) return null; // the path must be longer than three characters
    int lineStart = pathEnd + 1;

    int lineEnd;
    // Collects the run of digits after the colon, and with no digits the candidate is rejected.
    for (lineEnd = lineStart; lineEnd < length && Character.isDigit(line.charAt(lineEnd)); lineEnd++) ;
    if (lineStart == lineEnd) return null;

    int col = -1;
    int nextPos = lineEnd;
    if (lineEnd < length && line.charAt(lineEnd) == ':') {
      int colStart = lineEnd + 1;
      int colEnd;
      for (colEnd = colStart; colEnd < length && Character.isDigit(line.charAt(colEnd)); colEnd++) ;
      if (colStart == colEnd) return null;
      // Console numbers are one-based, so one is subtracted, and without a column part col stays
      // -1.
      col = StringUtil.parseInt(line.substring(colStart, colEnd), -1) - 1;
      nextPos = colEnd;
    }

    if (nextPos < length && line.charAt(nextPos) == ')') {
      int lineNumber = StringUtil.parseInt(line.substring(lineStart, lineEnd), -1) - 1;
      return new FileHyperlinkRawData(line.substring(start, pathEnd), lineNumber, col, start, nextPos);
    }
    return null;
  }

  private static class NodeAdditionalFinder implements FileHyperlinkRawDataFinder {

    /**
     * Matches an optional '>> ' and leading spaces, a path starting with '/' or a word character,
     * then :line, an optional :column, and a space, ': ' or line end; for example
     * /app/index.js:12:5 captures /app/index.js, 12 and :5.
     */
    private static final FileHyperlinkRawDataFinder PATTERN_FINDER =
      new PatternBasedFileHyperlinkRawDataFinder(
        new PatternHyperlinkFormat(Pattern.compile("^(?:>> )?\\s*([/\\w].*?):(\\d+)(:\\d+)?(?:\\s|: |$)"), false, false,
                                   PatternHyperlinkPart.PATH,
                                   PatternHyperlinkPart.LINE,
                                   PatternHyperlinkPart.COLUMN
        ));

    @NotNull
    @Override
    public List<FileHyperlinkRawData> find(@NotNull String line) {
      // At most one Firefox-style link is returned per line, and when one exists the regex is not
      // tried.
      FileHyperlinkRawData firefoxLikeLink = parseFirefoxLikeLink(line);
      if (firefoxLikeLink != null) {
        return Collections.singletonList(firefoxLikeLink);
      }
      return PATTERN_FINDER.find(line);
    }
  }
}

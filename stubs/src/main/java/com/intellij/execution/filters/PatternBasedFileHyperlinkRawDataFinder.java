// Stand-in for the host IDE's platform: finds file references by patterns: the first format that matches gives path, line and column.
package com.intellij.execution.filters;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;

public class PatternBasedFileHyperlinkRawDataFinder implements FileHyperlinkRawDataFinder {
  private final PatternHyperlinkFormat[] myFormats;

  public PatternBasedFileHyperlinkRawDataFinder(PatternHyperlinkFormat... formats) { myFormats = formats; }

  @Override
  public List<FileHyperlinkRawData> find(String line) {
    List<FileHyperlinkRawData> result = new ArrayList<>();
    for (PatternHyperlinkFormat format : myFormats) {
      Matcher matcher = format.getPattern().matcher(line);
      if (!matcher.find()) continue;
      String path = null;
      int lineNumber = -1, column = -1, start = -1, end = -1;
      PatternHyperlinkPart[] parts = format.getLinkParts();
      for (int i = 0; i < parts.length && i < matcher.groupCount(); i++) {
        String value = matcher.group(i + 1);
        if (value == null) continue;
        switch (parts[i]) {
          case PATH:
            path = value;
            start = matcher.start(i + 1);
            end = matcher.end(i + 1);
            break;
          case LINE:
            // Always treats the numbers as one-based, ignoring the format's zero-based flags,
            // unlike the platform.
            lineNumber = Integer.parseInt(value.replaceAll("\\D", "")) - 1;
            end = Math.max(end, matcher.end(i + 1));
            break;
          case COLUMN:
            column = Integer.parseInt(value.replaceAll("\\D", "")) - 1;
            end = Math.max(end, matcher.end(i + 1));
            break;
          default:
            break;
        }
      }
      if (path != null) {
        result.add(new FileHyperlinkRawData(path, lineNumber, column, start, end));
        return result;
      }
    }
    return result;
  }
}

// Stand-in for the host IDE's platform: finds file references in a line of output.
package com.intellij.execution.filters;

import java.util.List;

public interface FileHyperlinkRawDataFinder {
  List<FileHyperlinkRawData> find(String line);
}

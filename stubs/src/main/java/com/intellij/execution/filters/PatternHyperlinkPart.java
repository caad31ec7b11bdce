// Stand-in for the host IDE's platform: what a group of a hyperlink pattern holds.
package com.intellij.execution.filters;

public enum PatternHyperlinkPart {
  HYPERLINK, PATH, LINE, COLUMN
}

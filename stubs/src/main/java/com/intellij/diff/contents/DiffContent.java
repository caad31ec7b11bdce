// Stand-in for the host IDE's platform: one side of a comparison: its text.
package com.intellij.diff.contents;

public interface DiffContent {
  String getText();
}

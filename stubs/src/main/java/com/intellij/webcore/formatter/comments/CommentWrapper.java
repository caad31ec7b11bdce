// Stand-in for the host IDE's web plug-ins' core: wraps a comment's lines at the right margin: a line reaching past it is broken at
// the last space before the margin and goes on in a new line with the builder's prefix; a word longer than the room stays whole.
package com.intellij.webcore.formatter.comments;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public final class CommentWrapper {
  private CommentWrapper() { }

  /** The wrapped text, or null when no line reaches past the margin. */
  public static String wrapCommentLines(CommentLineDataBuilder builder, int rightMargin) {
    List<String> lines = new ArrayList<>(Arrays.asList(builder.getText().split("\n", -1)));
    boolean changed = false;
    for (int i = 0; i < lines.size(); i++) {
      String line = lines.get(i);
      int column = i == 0 ? builder.getStartColumn() : 0;
      if (column + line.length() <= rightMargin) continue;
      String prefix = builder.getContinuationPrefix(line);
      int contentStart = contentStart(line);
      int breakAt = line.lastIndexOf(' ', rightMargin - column);
      if (breakAt <= contentStart) continue;
      String rest = line.substring(breakAt + 1).trim();
      if (rest.isEmpty() || rest.equals("*/")) continue;
      boolean closes = rest.endsWith("*/") && !rest.startsWith("*/");
      lines.set(i, line.substring(0, breakAt).replaceAll("\\s+$", ""));
      if (closes) {
        lines.add(i + 1, prefix + rest.substring(0, rest.length() - 2).trim());
        lines.add(i + 2, prefix.substring(0, prefix.length() - 2) + "/");
      }
      else {
        lines.add(i + 1, prefix + rest);
      }
      changed = true;
    }
    return changed ? String.join("\n", lines) : null;
  }

  /** Where a line's words begin: after its indent, its comment mark and the spaces after it. */
  private static int contentStart(String line) {
    int i = 0;
    while (i < line.length() && Character.isWhitespace(line.charAt(i))) i++;
    while (i < line.length() && (line.charAt(i) == '/' || line.charAt(i) == '*')) i++;
    while (i < line.length() && line.charAt(i) == ' ') i++;
    return i;
  }
}

/*
 * Converts CoffeeScript heredoc (triple-quoted) text to its value with the common indentation
 * removed. For each value line it records the text range that line came from in the original
 * element, so callers can map positions back. getDocStringElementText goes the other way, wrapping
 * a value in triple quotes with every line indented, and isDocString recognises the heredoc token.
 */
package org.bralarex;

import com.intellij.lang.ASTNode;
import com.intellij.openapi.util.TextRange;
import com.intellij.openapi.util.text.StringUtil;

import java.util.ArrayList;
import java.util.List;

import org.bralarex.lang.lexer.CoffeeScriptTokenTypes;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class CoffeeScriptDocStringUtil {
  public static final String DOC_STRING_LITERAL = "\"\"\"";

  /**
   * @param text     doc string element text, including the surrounding quotes
   * @param consumer map from updated string indexes to elements in original string. each element contains start and end offset
   * @return updated string
   */
  public static String getDocStringValue(@NotNull final String text, @Nullable List<? super TextRange> consumer) {
    if (consumer == null) {
      consumer = new ArrayList<TextRange>();
    }
    // Strips the three quote characters from each end, so text shorter than six characters makes
    // substring throw. String.split drops trailing empty strings, so a body made only of line
    // breaks yields no lines at all.
    String s = text.substring(DOC_STRING_LITERAL.length(), text.length() - DOC_STRING_LITERAL.length());
    final String[] lines = s.split("\n");
    // Finds the smallest leading-space count among the lines after the first. Any non-empty line
    // with no leading space forces it to zero, and spaceLineIndex keeps the line that set the
    // minimum.
    int spaceCount = Integer.MAX_VALUE;
    int spaceLines = 0;
    int spaceLineIndex = -1;
    for (int i = 1; i < lines.length; i++) {
      String line = lines[i];
      int j = 0;
      for (; j < line.length(); j++) {
        if (line.charAt(j) != ' ') {
          break;
        }
      }
      if (j == 0 && line.length() > 0 /*not empty line*/) {
        spaceCount = 0;
      }
      else if (j > 0) {
        spaceLines++;
        if (spaceCount > j) {
          spaceCount = j;
          spaceLineIndex = i;
        }
      }
    }
    if (spaceCount == Integer.MAX_VALUE) {
      spaceCount = 0;
    }
    StringBuilder b = new StringBuilder();
    // Offsets index into the original text. 4 skips the quotes plus the line break after an empty
    // first line, while a non-empty first line starts right after the quotes at 3.
    int offset = 4;
    if (lines.length > 0 && lines[0].length() > 0) {
      b.append(lines[0]).append("\n");
      offset--;
      int increment = lines.length > 1 ? 1 : 0; // include the line break
      consumer.add(new TextRange(offset, offset + lines[0].length() + increment));
      offset += lines[0].length();
      if (lines.length > 1) {
        offset++;
      }
    }
    boolean firstNonEmptyLine = true;
    for (int i = 1; i < lines.length; i++) {
      int increment = i < lines.length - 1 ? 1 : 0; // include the line break
      String line = lines[i];
      if (line.length() > 0) {

        if (firstNonEmptyLine && i == spaceLineIndex) {
          String value = line.trim();
          int lineIndent = line.length() - value.length();
          b.append(value);
          consumer.add(new TextRange(lineIndent + offset, lineIndent + offset + value.length() + increment));
        }
        else if (spaceLines != 1) {
          String value = line.substring(spaceCount);
          b.append(value);
          consumer.add(new TextRange(spaceCount + offset, spaceCount + offset + value.length() + increment));
        }
        else {
          b.append(line);
          consumer.add(new TextRange(spaceCount + offset, spaceCount + offset + line.length() + increment));
        }
        firstNonEmptyLine = false;
      }
      else {
        consumer.add(new TextRange(offset, offset + line.length() + increment));
      }
      b.append('\n');
      offset += line.length() + 1;
    }
    if (b.length() > 0) {
      b.deleteCharAt(b.length() - 1);
    }
    return b.toString();
  }

  public static List<TextRange> getDocStringValue(@NotNull String elementText) {
    List<TextRange> result = new ArrayList<TextRange>();
    getDocStringValue(elementText, result);
    return result;
  }

  public static String getDocStringElementText(@NotNull String value, int pos) {
    String[] lines = value.split("\n");
    String space = StringUtil.repeat(" ", pos);
    StringBuilder b = new StringBuilder(DOC_STRING_LITERAL + "\n");
    for (String line : lines) {
      b.append(space).append(line).append('\n');
    }
    b.append(DOC_STRING_LITERAL);
    return b.toString();
  }

  public static boolean isDocString(@NotNull ASTNode node) {
    return node.getElementType() == CoffeeScriptTokenTypes.HEREDOC;
  }
}

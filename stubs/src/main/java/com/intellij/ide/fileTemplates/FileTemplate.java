// Stand-in for the host IDE's platform: a file or code template (a plug-in's fileTemplates/*.ft resource). Its text is filled
// with the properties named in it (${NAME}, $NAME); of the host's template language's directives only "#if ($NAME)" ... "#end"
// is run here.
package com.intellij.ide.fileTemplates;

import java.util.Map;
import java.util.Properties;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class FileTemplate {
  private static final Pattern VARIABLE = Pattern.compile("\\$\\{([A-Za-z_][A-Za-z_0-9]*)}|\\$([A-Za-z_][A-Za-z_0-9]*)");
  private static final Pattern CONDITION = Pattern.compile("#if\\s*\\(\\s*\\$\\{?([A-Za-z_][A-Za-z_0-9]*)}?\\s*\\)");
  private final String myName;
  private final String myExtension;
  private final String myText;

  public FileTemplate(String name, String extension, String text) {
    myName = name;
    myExtension = extension;
    myText = text;
  }

  public String getName() { return myName; }

  public String getExtension() { return myExtension; }

  public String getText() { return myText; }

  /**
   * The text with each property named in it put in (a name without a property stays as written); the lines between "#if ($NAME)"
   * and "#end" stay only where the property is set and not empty.
   */
  public String getText(Properties properties) {
    Matcher matcher = VARIABLE.matcher(withConditions(myText, properties));
    StringBuilder result = new StringBuilder();
    while (matcher.find()) {
      String name = matcher.group(1) != null ? matcher.group(1) : matcher.group(2);
      String value = properties.getProperty(name);
      matcher.appendReplacement(result, Matcher.quoteReplacement(value != null ? value : matcher.group()));
    }
    matcher.appendTail(result);
    return result.toString();
  }

  private static String withConditions(String text, Properties properties) {
    StringBuilder result = new StringBuilder();
    java.util.ArrayDeque<Boolean> kept = new java.util.ArrayDeque<>();
    for (String line : text.split("(?<=\n)")) {
      // #else, #set and the other directives of the template language stay as plain text here,
      // unlike the platform, which runs them.
      Matcher condition = CONDITION.matcher(line.trim());
      if (condition.matches()) {
        String value = properties.getProperty(condition.group(1));
        kept.push((kept.isEmpty() || kept.peek()) && value != null && !value.isEmpty());
      }
      else if (line.trim().equals("#end") && !kept.isEmpty()) kept.pop();
      else if (kept.isEmpty() || kept.peek()) result.append(line);
    }
    return result.toString();
  }

  public String getText(Map<String, Object> attributes) {
    Properties properties = new Properties();
    for (Map.Entry<String, Object> entry : attributes.entrySet()) properties.setProperty(entry.getKey(), String.valueOf(entry.getValue()));
    return getText(properties);
  }
}

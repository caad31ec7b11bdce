// Stand-in for the host IDE's platform: a file or code template (a plug-in's fileTemplates/*.ft resource). Its text is filled
// with the properties named in it (${NAME}, $NAME); the host's template language's directives are not run here.
package com.intellij.ide.fileTemplates;

import java.util.Map;
import java.util.Properties;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class FileTemplate {
  private static final Pattern VARIABLE = Pattern.compile("\\$\\{([A-Za-z_][A-Za-z_0-9]*)}|\\$([A-Za-z_][A-Za-z_0-9]*)");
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

  /** The text with each property named in it put in (a name without a property stays as written). */
  public String getText(Properties properties) {
    Matcher matcher = VARIABLE.matcher(myText);
    StringBuilder result = new StringBuilder();
    while (matcher.find()) {
      String name = matcher.group(1) != null ? matcher.group(1) : matcher.group(2);
      String value = properties.getProperty(name);
      matcher.appendReplacement(result, Matcher.quoteReplacement(value != null ? value : matcher.group()));
    }
    matcher.appendTail(result);
    return result.toString();
  }

  public String getText(Map<String, Object> attributes) {
    Properties properties = new Properties();
    for (Map.Entry<String, Object> entry : attributes.entrySet()) properties.setProperty(entry.getKey(), String.valueOf(entry.getValue()));
    return getText(properties);
  }
}

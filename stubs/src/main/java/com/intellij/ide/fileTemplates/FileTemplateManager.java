// Stand-in for the host IDE's platform: the templates the plug-ins ship, read from the class path: internal ones from
// fileTemplates/internal/NAME.EXT.ft, code ones from fileTemplates/code/NAME.EXT.ft (NAME.EXT is the code template's name).
package com.intellij.ide.fileTemplates;

import com.intellij.openapi.project.Project;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.Properties;

public class FileTemplateManager {
  private static final FileTemplateManager INSTANCE = new FileTemplateManager();

  public static FileTemplateManager getInstance(Project project) { return INSTANCE; }

  public static FileTemplateManager getDefaultInstance() { return INSTANCE; }

  /** The internal template of the name (its file's extension is the template's); an IllegalStateException when none ships. */
  public FileTemplate getInternalTemplate(String name) {
    for (String extension : new String[]{"coffee", "js", "ts", "html", "css", "json", "txt"}) {
      String text = read("fileTemplates/internal/" + name + "." + extension + ".ft");
      if (text != null) return new FileTemplate(name, extension, text);
    }
    throw new IllegalStateException("No internal template " + name);
  }

  /** The code template of the name ("Body.js": fileTemplates/code/Body.js.ft); an IllegalStateException when none ships. */
  public FileTemplate getCodeTemplate(String name) {
    String text = read("fileTemplates/code/" + name + ".ft");
    if (text == null) throw new IllegalStateException("No code template " + name);
    int dot = name.lastIndexOf('.');
    return new FileTemplate(dot < 0 ? name : name.substring(0, dot), dot < 0 ? "" : name.substring(dot + 1), text);
  }

  /** The properties every template may use. */
  public Properties getDefaultProperties() {
    Properties properties = new Properties();
    // Only USER is set, unlike the platform, which also gives DATE, TIME, YEAR and other defaults.
    properties.setProperty("USER", System.getProperty("user.name", ""));
    return properties;
  }

  private static String read(String resource) {
    ClassLoader loader = Thread.currentThread().getContextClassLoader();
    try (InputStream in = (loader != null ? loader : FileTemplateManager.class.getClassLoader()).getResourceAsStream(resource)) {
      return in == null ? null : new String(in.readAllBytes(), StandardCharsets.UTF_8);
    }
    catch (IOException e) {
      return null;
    }
  }
}

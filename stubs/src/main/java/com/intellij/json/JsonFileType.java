// Stand-in for the host IDE's JSON plug-in: JSON files.
package com.intellij.json;

import com.intellij.openapi.fileTypes.LanguageFileType;

import javax.swing.Icon;

public class JsonFileType extends LanguageFileType {
  public static final JsonFileType INSTANCE = new JsonFileType();

  private JsonFileType() { super(JsonLanguage.INSTANCE); }

  @Override public String getName() { return "JSON"; }
  @Override public String getDescription() { return "JSON"; }
  @Override public String getDefaultExtension() { return "json"; }
  /**
   * Null here, unlike the plug-in.
   */
  @Override public Icon getIcon() { return null; }
}

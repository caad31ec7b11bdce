// Stand-in for the host IDE's XML plug-in: XML files.
package com.intellij.ide.highlighter;

import com.intellij.lang.xml.XMLLanguage;
import com.intellij.openapi.fileTypes.LanguageFileType;

import javax.swing.Icon;

public class XmlFileType extends LanguageFileType {
  public static final XmlFileType INSTANCE = new XmlFileType();

  private XmlFileType() { super(XMLLanguage.INSTANCE); }

  @Override public String getName() { return "XML"; }
  @Override public String getDescription() { return "XML"; }
  @Override public String getDefaultExtension() { return "xml"; }
  /**
   * Null icon, unlike the host's.
   */
  @Override public Icon getIcon() { return null; }
}

// Stand-in for the host IDE's XML plug-in: the XML language (HTML is a kind of it).
package com.intellij.lang.xml;

import com.intellij.lang.Language;

public class XMLLanguage extends Language {
  public static final XMLLanguage INSTANCE = new XMLLanguage();

  private XMLLanguage() { super("XML", "application/xml", "text/xml"); }

  protected XMLLanguage(Language baseLanguage, String id, String... mimeTypes) { super(baseLanguage, id, mimeTypes); }
}

// Stand-in for the host IDE's platform: a page of the colour settings (extension point colorSettingsPage): the keys a language's
// highlighting uses, and a demo text highlighted with them.
package com.intellij.openapi.options.colors;

import com.intellij.openapi.editor.colors.TextAttributesKey;
import com.intellij.openapi.extensions.ExtensionPointName;
import com.intellij.openapi.fileTypes.SyntaxHighlighter;

import javax.swing.Icon;
import java.util.Map;

public interface ColorSettingsPage {
  ExtensionPointName<ColorSettingsPage> EP_NAME = ExtensionPointName.create("com.intellij.colorSettingsPage");

  String getDisplayName();
  Icon getIcon();
  AttributesDescriptor[] getAttributeDescriptors();
  ColorDescriptor[] getColorDescriptors();
  SyntaxHighlighter getHighlighter();
  String getDemoText();
  /** Keys for the markup tags (<tag>text</tag>) of the demo text. */
  Map<String, TextAttributesKey> getAdditionalHighlightingTagToDescriptorMap();
}

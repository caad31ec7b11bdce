// Stand-in for the host IDE's platform: the name of a kind of highlighted text, with an optional fallback key; one object per name.
package com.intellij.openapi.editor.colors;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class TextAttributesKey implements Comparable<TextAttributesKey> {
  public static final TextAttributesKey[] EMPTY_ARRAY = new TextAttributesKey[0];
  private static final Map<String, TextAttributesKey> ourRegistry = new ConcurrentHashMap<>();
  private final String myExternalName;
  private volatile TextAttributesKey myFallbackKey;

  private TextAttributesKey(String externalName) { myExternalName = externalName; }

  public static TextAttributesKey createTextAttributesKey(String externalName) { return find(externalName); }

  public static TextAttributesKey createTextAttributesKey(String externalName, TextAttributesKey fallbackAttributeKey) {
    TextAttributesKey key = find(externalName);
    if (key.myFallbackKey == null) key.myFallbackKey = fallbackAttributeKey;
    return key;
  }

  public static TextAttributesKey find(String externalName) { return ourRegistry.computeIfAbsent(externalName, TextAttributesKey::new); }

  public String getExternalName() { return myExternalName; }
  /** The attributes of the default colour scheme: the host here has no scheme, so plain attributes (no colours). */
  public com.intellij.openapi.editor.markup.TextAttributes getDefaultAttributes() { return new com.intellij.openapi.editor.markup.TextAttributes(); }
  @Override public int compareTo(TextAttributesKey key) { return myExternalName.compareTo(key.myExternalName); }
  @Override public String toString() { return myExternalName; }
}

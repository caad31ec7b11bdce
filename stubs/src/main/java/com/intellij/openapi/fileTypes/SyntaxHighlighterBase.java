// Stand-in for the host IDE's platform: base of syntax highlighters, with pack() to make key arrays (a null key gives none).
package com.intellij.openapi.fileTypes;

import com.intellij.openapi.editor.colors.TextAttributesKey;
import com.intellij.psi.tree.IElementType;
import com.intellij.psi.tree.TokenSet;

import java.util.Arrays;
import java.util.Map;

public abstract class SyntaxHighlighterBase implements SyntaxHighlighter {
  protected static final TextAttributesKey[] EMPTY = TextAttributesKey.EMPTY_ARRAY;

  public static TextAttributesKey[] pack(TextAttributesKey key) { return key == null ? EMPTY : new TextAttributesKey[]{key}; }

  public static TextAttributesKey[] pack(TextAttributesKey key1, TextAttributesKey key2) {
    if (key1 == null) return pack(key2);
    if (key2 == null) return pack(key1);
    return new TextAttributesKey[]{key1, key2};
  }

  public static TextAttributesKey[] pack(TextAttributesKey[] base, TextAttributesKey key) {
    if (key == null) return base;
    TextAttributesKey[] result = Arrays.copyOf(base, base.length + 1);
    result[base.length] = key;
    return result;
  }

  public static TextAttributesKey[] pack(TextAttributesKey[] base, TextAttributesKey... keys) {
    TextAttributesKey[] result = base;
    for (TextAttributesKey key : keys) result = pack(result, key);
    return result;
  }

  protected static void fillMap(Map<IElementType, TextAttributesKey> map, TokenSet keys, TextAttributesKey value) {
    for (IElementType type : keys.getTypes()) map.put(type, value);
  }

  protected static void fillMap(Map<IElementType, TextAttributesKey> map, TextAttributesKey value, IElementType... types) {
    for (IElementType type : types) map.put(type, value);
  }
}

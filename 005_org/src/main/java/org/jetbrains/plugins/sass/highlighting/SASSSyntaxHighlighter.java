/*
 * Assigns editor colour keys to Sass and CSS token types for syntax highlighting. Two static maps
 * are filled once when the class loads and are only read afterwards. One map holds the
 * Sass/SCSS-specific key for each token type. The other holds an older plain-CSS key for a subset
 * of those types. Token lookups combine the keys from both maps, the embedded-token view merges
 * both maps, and any type found in neither map falls back to the inherited CSS highlighting.
 */
package org.jetbrains.plugins.sass.highlighting;

import com.intellij.lexer.Lexer;
import com.intellij.openapi.editor.colors.TextAttributesKey;
import com.intellij.psi.css.impl.CssElementTypes;
import com.intellij.psi.css.impl.util.CssHighlighter;
import com.intellij.psi.css.impl.util.scheme.CssElementDescriptorFactory2;
import com.intellij.psi.tree.IElementType;
import com.intellij.util.containers.ContainerUtil;
import com.intellij.util.containers.MultiMap;

import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.plugins.sass.lexer.SASSHighlighterLexer;
import org.jetbrains.plugins.sass.psi.SASSTokenTypes;

public class SASSSyntaxHighlighter extends CssHighlighter {

  /**
   * Primary key per token type. A later put for the same type replaces the earlier value, so the
   * order of puts in the static block decides the result.
   */
  private static final Map<IElementType, TextAttributesKey> mapping = ContainerUtil.newHashMap();
  /**
   * Fallback CSS keys for only some of the types in mapping; a get for any other type returns
   * null.
   */
  private static final Map<IElementType, TextAttributesKey> backwardCompatibility = ContainerUtil.newHashMap();

  @NotNull
  public MultiMap<IElementType, TextAttributesKey> getEmbeddedTokenAttributes() {
    // Builds a fresh multimap on each call, so callers never touch the static maps. A type present
    // in both maps, such as SASSTokenTypes.NUMBER, ends up with two values here: CSS_NUMBER and
    // the Sass NUMBER key.
    final MultiMap<IElementType, TextAttributesKey> result = MultiMap.create();
    // The backward-compatibility values go in first, and the Sass-specific ones follow.
    result.putAllValues(backwardCompatibility);
    result.putAllValues(mapping);
    return result;
  }

  static {
    // Explicit entries come first; the three loops at the end of this block may overwrite them for
    // any type that also belongs to the comment, keyword or operator sets.
    mapping.put(SASSTokenTypes.MIXIN, SassScssHighlightingColors.MIXIN);
    mapping.put(CssElementTypes.CSS_HASH, SassScssHighlightingColors.ID_SELECTOR);
    mapping.put(CssElementTypes.CSS_ATTRIBUTE_NAME, SassScssHighlightingColors.ATTRIBUTE_NAME);
    mapping.put(CssElementTypes.CSS_CLASS_NAME, SassScssHighlightingColors.CLASS_NAME);
    mapping.put(SASSTokenTypes.IDENTIFIER, SassScssHighlightingColors.IDENTIFIER);
    mapping.put(SASSTokenTypes.AMPERSAND, SassScssHighlightingColors.IDENTIFIER);
    mapping.put(SASSTokenTypes.STRING, SassScssHighlightingColors.STRING);
    mapping.put(SASSTokenTypes.NUMBER, SassScssHighlightingColors.NUMBER);

    mapping.put(SASSTokenTypes.VARIABLE, SassScssHighlightingColors.VARIABLE);
    mapping.put(SASSTokenTypes.EXTEND_TOKEN, SassScssHighlightingColors.EXTEND);
    mapping.put(SASSTokenTypes.IMPORTANT, SassScssHighlightingColors.IMPORTANT);
    mapping.put(SASSTokenTypes.GLOBAL, SassScssHighlightingColors.GLOBAL);
    mapping.put(SASSTokenTypes.DEFAULT, SassScssHighlightingColors.DEFAULT);
    mapping.put(SASSTokenTypes.DYNAMIC, SassScssHighlightingColors.DYNAMIC);
    mapping.put(SASSTokenTypes.OPTIONAL, SassScssHighlightingColors.OPTIONAL);

    mapping.put(SASSTokenTypes.PROPERTY_NAME, SassScssHighlightingColors.PROPERTY_NAME);
    mapping.put(SASSTokenTypes.PROPERTY_VALUE, SassScssHighlightingColors.PROPERTY_VALUE);

    mapping.put(SASSTokenTypes.TAG_NAME, SassScssHighlightingColors.TAG_NAME);
    mapping.put(SASSTokenTypes.FUNCTION_TOKEN, SassScssHighlightingColors.FUNCTION);
    mapping.put(CssElementTypes.CSS_URI_START, SassScssHighlightingColors.FUNCTION);

    mapping.put(CssElementTypes.CSS_URL, SassScssHighlightingColors.URL);
    mapping.put(CssElementTypes.CSS_COLOR, SassScssHighlightingColors.COLOR);
    mapping.put(CssElementTypes.CSS_PSEUDO, SassScssHighlightingColors.PSEUDO);
    mapping.put(CssElementTypes.CSS_UNICODE_RANGE, SassScssHighlightingColors.UNICODE_RANGE);

    mapping.put(CssElementTypes.CSS_LPAREN, SassScssHighlightingColors.PARENTHESES);
    mapping.put(CssElementTypes.CSS_RPAREN, SassScssHighlightingColors.PARENTHESES);
    mapping.put(CssElementTypes.CSS_LBRACE, SassScssHighlightingColors.BRACES);
    mapping.put(CssElementTypes.CSS_RBRACE, SassScssHighlightingColors.BRACES);
    mapping.put(CssElementTypes.CSS_LBRACKET, SassScssHighlightingColors.BRACKETS);
    mapping.put(CssElementTypes.CSS_RBRACKET, SassScssHighlightingColors.BRACKETS);

    mapping.put(CssElementTypes.CSS_PERIOD, SassScssHighlightingColors.DOT);
    mapping.put(CssElementTypes.CSS_COLON, SassScssHighlightingColors.COLON);
    mapping.put(CssElementTypes.CSS_COMMA, SassScssHighlightingColors.COMMA);
    mapping.put(CssElementTypes.CSS_SEMICOLON, SassScssHighlightingColors.SEMICOLON);

    mapping.put(SASSTokenTypes.INTERPOLATION_PREFIX, SassScssHighlightingColors.INTERPOLATION);
    mapping.put(SASSTokenTypes.INTERPOLATION_SUFFIX, SassScssHighlightingColors.INTERPOLATION);

    mapping.put(CssElementTypes.CSS_BAD_CHARACTER, SassScssHighlightingColors.BAD_CHARACTER);

    // Several Sass tokens reuse one CSS key here: DEFAULT shares CSS_IMPORTANT, and CSS_URI_START
    // shares CSS_FUNCTION with FUNCTION_TOKEN.
    backwardCompatibility.put(CssElementTypes.CSS_HASH, CSS_IDENT);
    backwardCompatibility.put(SASSTokenTypes.IDENTIFIER, CSS_IDENT);
    backwardCompatibility.put(SASSTokenTypes.STRING, CSS_STRING);
    backwardCompatibility.put(SASSTokenTypes.NUMBER, CSS_NUMBER);
    backwardCompatibility.put(SASSTokenTypes.IMPORTANT, CSS_IMPORTANT);
    backwardCompatibility.put(SASSTokenTypes.DEFAULT, CSS_IMPORTANT);
    backwardCompatibility.put(SASSTokenTypes.PROPERTY_NAME, CSS_PROPERTY_NAME);
    backwardCompatibility.put(SASSTokenTypes.PROPERTY_VALUE, CSS_PROPERTY_VALUE);
    backwardCompatibility.put(SASSTokenTypes.TAG_NAME, CSS_TAG_NAME);
    backwardCompatibility.put(SASSTokenTypes.FUNCTION_TOKEN, CSS_FUNCTION);
    backwardCompatibility.put(CssElementTypes.CSS_URI_START, CSS_FUNCTION);
    backwardCompatibility.put(CssElementTypes.CSS_URL, CSS_URL);
    // These loops run after the explicit puts, so a type that is also in one of these token sets
    // gets the comment, keyword or operator colour.
    for (IElementType commentType : SASSTokenTypes.COMMENTS.getTypes()) {
      mapping.put(commentType, SassScssHighlightingColors.COMMENT);
    }
    for (IElementType keywordType : SASSTokenTypes.KEYWORDS.getTypes()) {
      mapping.put(keywordType, SassScssHighlightingColors.KEYWORD);
    }
    for (IElementType operatorType : SASSTokenTypes.OPERATORS.getTypes()) {
      mapping.put(operatorType, SassScssHighlightingColors.OPERATORS);
    }
  }

  @NotNull
  @Override
  public TextAttributesKey[] getTokenHighlights(IElementType iElementType) {
    // A type in only one map yields null from the other get. For example, MIXIN gives pack(null,
    // MIXIN), while NUMBER gives pack(CSS_NUMBER, NUMBER), with the fallback key ahead of the Sass
    // key.
    if (backwardCompatibility.containsKey(iElementType) || mapping.containsKey(iElementType)) {
      return pack(backwardCompatibility.get(iElementType), mapping.get(iElementType));
    }
    // Types in neither map keep whatever the CSS highlighter assigns them.
    return super.getTokenHighlights(iElementType);
  }

  @NotNull
  public Lexer getHighlightingLexer() {
    // A new lexer is built on each call, seeded with the value identifiers from the CSS descriptor
    // factory.
    return new SASSHighlighterLexer(CssElementDescriptorFactory2.getInstance().getValueIdentifiers());
  }
}

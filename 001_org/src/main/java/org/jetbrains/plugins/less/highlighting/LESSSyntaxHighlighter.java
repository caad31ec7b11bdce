/*
 * Provides syntax highlighting for LESS files. A static table maps LESS and CSS token types to
 * LESS-prefixed text attribute keys, and each key takes its default look from a CSS or general
 * editor key. getTokenHighlights checks that table first and falls back to the CSS highlighter for
 * unmapped tokens. getEmbeddedTokenAttributes returns a copy of the same table, and
 * getHighlightingLexer supplies the LESS lexer that produces the tokens. The table is filled once
 * in the static initializer and only read afterwards.
 */
package org.jetbrains.plugins.less.highlighting;

import com.intellij.lexer.Lexer;
import com.intellij.openapi.editor.DefaultLanguageHighlighterColors;
import com.intellij.openapi.editor.HighlighterColors;
import com.intellij.openapi.editor.colors.TextAttributesKey;
import com.intellij.psi.css.impl.CssElementTypes;
import com.intellij.psi.css.impl.util.CssHighlighter;
import com.intellij.psi.css.impl.util.scheme.CssElementDescriptorFactory2;
import com.intellij.psi.tree.IElementType;
import com.intellij.util.containers.MultiMap;

import java.util.HashMap;
import java.util.Map;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.plugins.less.lexer.LESSHighlightingLexer;
import org.jetbrains.plugins.less.lexer.LESSTokenTypes;

public class LESSSyntaxHighlighter extends CssHighlighter {
    /**
     * Maps each token type to one key. A later put for the same type replaces an earlier one, so
     * the order of the static block decides the winner if two entries share a type.
     */
    private static final Map<IElementType, TextAttributesKey> mapping = new HashMap<IElementType, TextAttributesKey>();

    /**
     * These strings are the external names under which color schemes store settings for the keys
     * below. Renaming one detaches any saved customisation from its key.
     */
    @NonNls
    private static final String VARIABLE_ID = "LESS_VARIABLE";
    @NonNls
    private static final String JS_CODE_DELIM_ID = "LESS_JS_CODE_DELIM";
    @NonNls
    private static final String INJECTED_CODE_ID = "LESS_INJECTED_CODE";
    @NonNls
    private static final String KEYWORD_ID = "LESS_KEYWORD";

    /**
     * Variables default to the editor's instance-field color unless a scheme overrides
     * LESS_VARIABLE.
     */
    public static final TextAttributesKey VARIABLE =
            TextAttributesKey.createTextAttributesKey(VARIABLE_ID, DefaultLanguageHighlighterColors.INSTANCE_FIELD);

    /**
     * The delimiters take the general string color by default.
     */
    public static final TextAttributesKey JS_CODE_DELIM =
            TextAttributesKey.createTextAttributesKey(JS_CODE_DELIM_ID, DefaultLanguageHighlighterColors.STRING);

    /**
     * The code between the delimiters is shown as plain text by default.
     */
    public static final TextAttributesKey INJECTED_CODE =
            TextAttributesKey.createTextAttributesKey(INJECTED_CODE_ID, HighlighterColors.TEXT);

    /**
     * Guard keywords take the general keyword color by default.
     */
    public static final TextAttributesKey KEYWORD =
            TextAttributesKey.createTextAttributesKey(KEYWORD_ID, DefaultLanguageHighlighterColors.KEYWORD);

    /**
     * Each key from here on falls back to the matching CSS key. LESS files therefore look like CSS
     * until a scheme colors the LESS keys separately.
     */
    public static final TextAttributesKey IDENTIFIER = TextAttributesKey.createTextAttributesKey("LESS_IDENT", CSS_IDENT);

    public static final TextAttributesKey STRING = TextAttributesKey.createTextAttributesKey("LESS_STRING", CSS_STRING);

    public static final TextAttributesKey IMPORTANT = TextAttributesKey.createTextAttributesKey("LESS_IMPORTANT", CSS_IMPORTANT);
    public static final TextAttributesKey PROPERTY_NAME = TextAttributesKey.createTextAttributesKey("LESS_PROPERTY_NAME", CSS_PROPERTY_NAME);
    public static final TextAttributesKey PROPERTY_VALUE = TextAttributesKey.createTextAttributesKey("LESS_PROPERTY_VALUE", CSS_PROPERTY_VALUE);
    public static final TextAttributesKey FUNCTION = TextAttributesKey.createTextAttributesKey("LESS_FUNCTION", CSS_FUNCTION);
    public static final TextAttributesKey URL = TextAttributesKey.createTextAttributesKey("LESS_URL", CSS_URL);
    public static final TextAttributesKey NUMBER = TextAttributesKey.createTextAttributesKey("LESS_NUMBER", CSS_NUMBER);
    public static final TextAttributesKey COLOR = TextAttributesKey.createTextAttributesKey("LESS_COLOR", CSS_COLOR);
    public static final TextAttributesKey PSEUDO = TextAttributesKey.createTextAttributesKey("LESS_PSEUDO", CSS_PSEUDO);
    public static final TextAttributesKey COMMENT = TextAttributesKey.createTextAttributesKey("LESS_COMMENT", CSS_COMMENT);
    public static final TextAttributesKey TAG_NAME = TextAttributesKey.createTextAttributesKey("LESS_TAG_NAME", CSS_TAG_NAME);
    public static final TextAttributesKey ID_SELECTOR = TextAttributesKey.createTextAttributesKey("LESS_ID_SELECTOR", CSS_ID_SELECTOR);
    public static final TextAttributesKey UNICODE_RANGE = TextAttributesKey.createTextAttributesKey("LESS_UNICODE_RANGE", CSS_UNICODE_RANGE);
    public static final TextAttributesKey PARENTHESES = TextAttributesKey.createTextAttributesKey("LESS_PARENTHESES", CSS_PARENTHESES);

    public static final TextAttributesKey BRACKETS = TextAttributesKey.createTextAttributesKey("LESS_BRACKETS", CSS_BRACKETS);
    public static final TextAttributesKey BRACES = TextAttributesKey.createTextAttributesKey("LESS_BRACES", CSS_BRACES);
    public static final TextAttributesKey DOT = TextAttributesKey.createTextAttributesKey("LESS_DOT", CSS_DOT);
    public static final TextAttributesKey SEMICOLON = TextAttributesKey.createTextAttributesKey("LESS_SEMICOLON", CSS_SEMICOLON);
    public static final TextAttributesKey COLON = TextAttributesKey.createTextAttributesKey("LESS_COLON", CSS_COLON);
    public static final TextAttributesKey COMMA = TextAttributesKey.createTextAttributesKey("LESS_COMMA", CSS_COMMA);
    public static final TextAttributesKey OPERATORS = TextAttributesKey.createTextAttributesKey("LESS_OPERATORS", CSS_OPERATORS);
    public static final TextAttributesKey BAD_CHARACTER = TextAttributesKey.createTextAttributesKey("LESS_BAD_CHARACTER", CSS_BAD_CHARACTER);

    public static final TextAttributesKey CLASS_NAME = TextAttributesKey.createTextAttributesKey("LESS_CLASS_NAME", CSS_CLASS_NAME);
    public static final TextAttributesKey ATTRIBUTE_NAME = TextAttributesKey.createTextAttributesKey("LESS_ATTRIBUTE_NAME", CSS_ATTRIBUTE_NAME);

    static {
        // LESS COMMENT tokens map to the LESS comment key, which inherits the CSS comment color.
        mapping.put(LESSTokenTypes.COMMENT, COMMENT);
        // Hash tokens are shown with the ID selector key.
        mapping.put(CssElementTypes.CSS_HASH, ID_SELECTOR);
        mapping.put(CssElementTypes.CSS_ATTRIBUTE_NAME, ATTRIBUTE_NAME);
        mapping.put(CssElementTypes.CSS_CLASS_NAME, CLASS_NAME);

        mapping.put(CssElementTypes.CSS_IDENT, IDENTIFIER);
        // The '&' token is colored the same as a plain identifier.
        mapping.put(LESSTokenTypes.AMPERSAND, IDENTIFIER);

        mapping.put(CssElementTypes.CSS_STRING_TOKEN, STRING);
        mapping.put(CssElementTypes.CSS_NUMBER, NUMBER);
        mapping.put(CssElementTypes.CSS_IMPORTANT, IMPORTANT);
        mapping.put(CssElementTypes.CSS_PROPERTY_NAME, PROPERTY_NAME);
        mapping.put(CssElementTypes.CSS_PROPERTY_VALUE, PROPERTY_VALUE);
        mapping.put(CssElementTypes.CSS_TAG_NAME, TAG_NAME);
        mapping.put(CssElementTypes.CSS_FUNCTION_TOKEN, FUNCTION);
        // URI start tokens share the function key, while CSS_URL tokens get the URL key.
        mapping.put(CssElementTypes.CSS_URI_START, FUNCTION);
        mapping.put(CssElementTypes.CSS_URL, URL);
        mapping.put(CssElementTypes.CSS_COLOR, COLOR);
        mapping.put(CssElementTypes.CSS_PSEUDO, PSEUDO);
        mapping.put(CssElementTypes.CSS_UNICODE_RANGE, UNICODE_RANGE);

        // LESS-only tokens: variables, the JS code delimiters, and the JS code between them, which
        // is shown with the injected-code key.
        mapping.put(LESSTokenTypes.VARIABLE, VARIABLE);
        mapping.put(LESSTokenTypes.JS_CODE_DELIM, JS_CODE_DELIM);
        mapping.put(LESSTokenTypes.JS_CODE, INJECTED_CODE);

        // Opening and closing tokens of each pair share one key, so both sides of a pair always
        // match.
        mapping.put(CssElementTypes.CSS_LPAREN, PARENTHESES);
        mapping.put(CssElementTypes.CSS_RPAREN, PARENTHESES);
        mapping.put(CssElementTypes.CSS_LBRACE, BRACES);
        mapping.put(CssElementTypes.CSS_RBRACE, BRACES);
        mapping.put(CssElementTypes.CSS_LBRACKET, BRACKETS);
        mapping.put(CssElementTypes.CSS_RBRACKET, BRACKETS);
        mapping.put(CssElementTypes.CSS_PERIOD, DOT);
        mapping.put(CssElementTypes.CSS_COLON, COLON);
        mapping.put(CssElementTypes.CSS_COMMA, COMMA);
        mapping.put(CssElementTypes.CSS_SEMICOLON, SEMICOLON);
        mapping.put(CssElementTypes.CSS_BAD_CHARACTER, BAD_CHARACTER);

        // Every type in the guard keyword set gets the keyword key, so a type added to
        // GUARD_KEYWORDS is colored without changes here.
        for (IElementType t : LESSTokenTypes.GUARD_KEYWORDS.getTypes()) {
            mapping.put(t, KEYWORD);
        }

        // This loop runs after the guard loop, so a type found in both sets ends up with the
        // operators key.
        for (IElementType t : LESSTokenTypes.OPERATORS.getTypes()) {
            mapping.put(t, OPERATORS);
        }
    }

    @NotNull
    @Override
    public MultiMap<IElementType, TextAttributesKey> getEmbeddedTokenAttributes() {
        // A new MultiMap is built on each call, so changes to the result do not touch the static
        // table. Each token type carries exactly one key.
        final MultiMap<IElementType, TextAttributesKey> map = MultiMap.create();
        map.putAllValues(mapping);
        return map;
    }

    @NotNull
    public Lexer getHighlightingLexer() {
        // A new lexer is created on every call and given the CSS value identifiers from the
        // descriptor factory.
        return new LESSHighlightingLexer(CssElementDescriptorFactory2.getInstance().getValueIdentifiers());
    }

    @NotNull
    public TextAttributesKey[] getTokenHighlights(IElementType tokenType) {
        // A mapped token returns a one-element array holding its LESS key. Anything else, such as
        // a CSS token missing from the table, gets the CSS highlighter's keys.
        if (mapping.containsKey(tokenType)) {
            return pack(mapping.get(tokenType));
        } else {
            return super.getTokenHighlights(tokenType);
        }
    }
}

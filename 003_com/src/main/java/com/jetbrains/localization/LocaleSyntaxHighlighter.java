/*
 * Maps lexer tokens of PO files to color keys. Each key is registered under a LOCALE.* name, with
 * a default language color as its fallback, and a static table links token types to keys. Location
 * references and comments share the line-comment key, the five keywords each get their own key
 * that falls back to the keyword color, and string literals use the string color.
 */
package com.jetbrains.localization;

import com.google.common.collect.Maps;
import com.intellij.lexer.Lexer;
import com.intellij.openapi.editor.DefaultLanguageHighlighterColors;
import com.intellij.openapi.editor.colors.TextAttributesKey;
import com.intellij.openapi.fileTypes.SyntaxHighlighterBase;
import com.intellij.psi.tree.IElementType;
import com.jetbrains.localization.lexer.LocaleFlexLexer;

import java.util.Map;

import org.jetbrains.annotations.NotNull;

public class LocaleSyntaxHighlighter extends SyntaxHighlighterBase implements LocaleTokenTypes {
    public static final TextAttributesKey LOCALE_COMMENT =
            TextAttributesKey.createTextAttributesKey("LOCALE.LINE_COMMENT", DefaultLanguageHighlighterColors.LINE_COMMENT);
    public static final TextAttributesKey LOCALE_MSGCTXT =
            TextAttributesKey.createTextAttributesKey("LOCALE.MSGCTXT_KEYWORD", DefaultLanguageHighlighterColors.KEYWORD);
    public static final TextAttributesKey LOCALE_MSGID =
            TextAttributesKey.createTextAttributesKey("LOCALE.MSGID_KEYWORD", DefaultLanguageHighlighterColors.KEYWORD);
    public static final TextAttributesKey LOCALE_MSGID_PLURAL =
            TextAttributesKey.createTextAttributesKey("LOCALE.MSGID_PLURAL_KEYWORD", DefaultLanguageHighlighterColors.KEYWORD);
    public static final TextAttributesKey LOCALE_MSGSTR =
            TextAttributesKey.createTextAttributesKey("LOCALE.MSGSTR_KEYWORD", DefaultLanguageHighlighterColors.KEYWORD);
    public static final TextAttributesKey LOCALE_MSGSTR_PLURAL =
            TextAttributesKey.createTextAttributesKey("LOCALE.MSGSTR_PLURAL_KEYWORD", DefaultLanguageHighlighterColors.KEYWORD);
    public static final TextAttributesKey LOCALE_STRING =
            TextAttributesKey.createTextAttributesKey("LOCALE.STRING_LITERAL", DefaultLanguageHighlighterColors.STRING);

    /**
     * Filled only in the static block and read afterwards by getTokenHighlights.
     */
    private static final Map<IElementType, TextAttributesKey> ATTRIBUTES = Maps.newHashMap();

    static {
        ATTRIBUTES.put(COMMENT, LOCALE_COMMENT);
        // Location tokens have no entry of their own on the settings page, so they follow whatever
        // color is set for Comment.
        ATTRIBUTES.put(LOCATION, LOCALE_COMMENT);
        ATTRIBUTES.put(LOCATION_PREFIX, LOCALE_COMMENT);

        ATTRIBUTES.put(MSGCTXT_KEYWORD, LOCALE_MSGCTXT);
        ATTRIBUTES.put(MSGID_KEYWORD, LOCALE_MSGID);
        ATTRIBUTES.put(MSGID_PLURAL_KEYWORD, LOCALE_MSGID_PLURAL);
        ATTRIBUTES.put(MSGSTR_KEYWORD, LOCALE_MSGSTR);
        ATTRIBUTES.put(MSGSTR_PLURAL_KEYWORD, LOCALE_MSGSTR_PLURAL);
        ATTRIBUTES.put(STRING_LITERAL, LOCALE_STRING);
    }

    @NotNull
    public TextAttributesKey[] getTokenHighlights(IElementType tokenType) {
        // A token with no entry, such as WHITESPACE, gives a null lookup, which pack turns into an
        // empty array, so no highlight applies.
        return SyntaxHighlighterBase.pack(ATTRIBUTES.get(tokenType));
    }

    @NotNull
    public Lexer getHighlightingLexer() {
        // Each call gets its own LocaleFlexLexer, the same lexer class that the parser definition
        // uses.
        return new LocaleFlexLexer();
    }

}

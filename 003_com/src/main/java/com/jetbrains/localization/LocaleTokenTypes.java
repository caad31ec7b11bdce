package com.jetbrains.localization;

/**
 * The tokens of PO files that the lexer produces.
 */
public interface LocaleTokenTypes {
    /** A line starting with '#', other than a location line. */
    LocaleElementType COMMENT = new LocaleElementType("COMMENT");
    /**
     * Includes line breaks; a break also ends a location line.
     */
    LocaleElementType WHITESPACE = new LocaleElementType("WHITESPACE");
    /** Text that is no part of PO syntax. */
    LocaleElementType ERROR = new LocaleElementType("ERROR");
    /** The '#:' that starts a location line. */
    LocaleElementType LOCATION_PREFIX = new LocaleElementType("LOCATION_PREFIX");
    /** One "path:line" entry of a location line; the parser also makes it the node around that token. */
    LocaleElementType LOCATION = new LocaleElementType("LOCATION");
    /**
     * A quoted string; an unclosed one runs to its line's end and takes the line breaks after it.
     */
    LocaleElementType STRING_LITERAL = new LocaleElementType("STRING_LITERAL");

    LocaleElementType MSGCTXT_KEYWORD = new LocaleElementType("MSGCTXT_KEYWORD");
    LocaleElementType MSGID_KEYWORD = new LocaleElementType("MSGID_KEYWORD");
    LocaleElementType MSGID_PLURAL_KEYWORD = new LocaleElementType("MSGID_PLURAL_KEYWORD");
    LocaleElementType MSGSTR_KEYWORD = new LocaleElementType("MSGSTR_KEYWORD");
    /** msgstr[n]. */
    LocaleElementType MSGSTR_PLURAL_KEYWORD = new LocaleElementType("MSGSTR_PLURAL_KEYWORD");
}

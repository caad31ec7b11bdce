package com.jetbrains.localization.lexer;

import com.intellij.lexer.FlexLexer;
import com.intellij.psi.tree.IElementType;
import com.jetbrains.localization.LocaleTokenTypes;

import java.io.Reader;

/**
 * The PO lexer: comments ('#' lines), location lines ('#:' followed by "path:line" entries up to
 * the end of the line), the keywords msgctxt, msgid, msgid_plural, msgstr and msgstr[n], quoted
 * strings, white space and new lines; anything else is an ERROR up to the next white space or quote.
 * A string that lacks its closing quote ends at the end of its line and takes the line breaks that
 * follow it.
 */
public class _LocaleFlexLexer implements FlexLexer, LocaleTokenTypes {
    public static final int YYINITIAL = 0;
    /** After '#:', up to the end of the line. */
    public static final int IN_LOCATION = 1;

    /**
     * Empty until reset hands over the text.
     */
    private CharSequence myBuffer = "";
    private int myEnd;
    private int myState;
    private int myTokenEnd;

    /**
     * The reader is not read: the text comes through {@link #reset}.
     */
    public _LocaleFlexLexer(Reader in) {
    }

    public int getTokenEnd() {
        return myTokenEnd;
    }

    /**
     * The initial state lets lexing resume within a location line.
     */
    public void reset(CharSequence buf, int start, int end, int initialState) {
        myBuffer = buf;
        myTokenEnd = start;
        myEnd = end;
        myState = initialState;
    }

    public IElementType advance() {
        int pos = myTokenEnd;
        // Null marks the end of the range.
        if (pos >= myEnd) return null;
        char c = myBuffer.charAt(pos);
        IElementType type;
        if (isWhiteSpace(c)) {
            while (pos < myEnd && isWhiteSpace(myBuffer.charAt(pos))) {
                // Any line break in the run ends a location line: "#: a:1\nmsgid" gives
                // LOCATION_PREFIX, WHITESPACE, LOCATION, WHITESPACE, then MSGID_KEYWORD.
                if (isLineBreak(myBuffer.charAt(pos))) myState = YYINITIAL;
                pos++;
            }
            type = WHITESPACE;
        } else if (myState == IN_LOCATION) {
            while (pos < myEnd && !isWhiteSpace(myBuffer.charAt(pos))) pos++;
            // Within a location line every run up to white space is one entry, quotes and '#'
            // included.
            type = LOCATION;
        } else if (c == '#') {
            if (pos + 1 < myEnd && myBuffer.charAt(pos + 1) == ':') {
                pos += 2;
                myState = IN_LOCATION;
                type = LOCATION_PREFIX;
            } else {
                while (pos < myEnd && !isLineBreak(myBuffer.charAt(pos))) pos++;
                // The line break stays out of the comment and goes to WHITESPACE.
                type = COMMENT;
            }
        } else if (c == '"') {
            pos = stringEnd(pos + 1);
            type = STRING_LITERAL;
        } else {
            int wordEnd = pos;
            while (wordEnd < myEnd && isWordChar(myBuffer.charAt(wordEnd))) wordEnd++;
            // An empty word, as at punctuation, is no keyword and ends as ERROR.
            type = keyword(myBuffer.subSequence(pos, wordEnd).toString());
            if (type == MSGSTR_KEYWORD && wordEnd < myEnd && myBuffer.charAt(wordEnd) == '[') {
                int index = wordEnd + 1;
                while (index < myEnd && Character.isDigit(myBuffer.charAt(index))) index++;
                // "msgstr[12]" is one token; "msgstr[]" or an unclosed '[' makes it an error.
                if (index > wordEnd + 1 && index < myEnd && myBuffer.charAt(index) == ']') {
                    wordEnd = index + 1;
                    type = MSGSTR_PLURAL_KEYWORD;
                } else {
                    type = null;
                }
            }
            // A keyword must be followed by white space, a quote or the end: 'msgid"a"' is keyword
            // and string, "msgid:" an ERROR.
            if (type != null && (wordEnd >= myEnd || isWhiteSpace(myBuffer.charAt(wordEnd)) || myBuffer.charAt(wordEnd) == '"')) {
                pos = wordEnd;
            } else {
                while (pos < myEnd && !isWhiteSpace(myBuffer.charAt(pos)) && myBuffer.charAt(pos) != '"') pos++;
                // Runs from the token start, whose character is no white space or quote, so at
                // least one character is taken and lexing never stalls.
                type = ERROR;
            }
        }
        myTokenEnd = pos;
        return type;
    }

    /** The end of a string whose opening quote is before {@code pos}. */
    private int stringEnd(int pos) {
        while (pos < myEnd) {
            char c = myBuffer.charAt(pos);
            if (c == '"') return pos + 1;
            if (isLineBreak(c)) break;
            // A backslash takes the next character, so \" does not close the string, unless that
            // character is a line break.
            pos += c == '\\' && pos + 1 < myEnd && !isLineBreak(myBuffer.charAt(pos + 1)) ? 2 : 1;
        }
        while (pos < myEnd && isLineBreak(myBuffer.charAt(pos))) pos++;
        return pos;
    }

    private static IElementType keyword(String word) {
        switch (word) {
            case "msgctxt": return MSGCTXT_KEYWORD;
            case "msgid": return MSGID_KEYWORD;
            case "msgid_plural": return MSGID_PLURAL_KEYWORD;
            case "msgstr": return MSGSTR_KEYWORD;
            default: return null;
        }
    }

    private static boolean isWordChar(char c) {
        return Character.isLetterOrDigit(c) || c == '_';
    }

    private static boolean isLineBreak(char c) {
        return c == '\n' || c == '\r';
    }

    private static boolean isWhiteSpace(char c) {
        return c == ' ' || c == '\t' || c == '\f' || isLineBreak(c);
    }
}

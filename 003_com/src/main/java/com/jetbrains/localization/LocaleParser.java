/*
 * Builds the tree for PO entries from the token stream. A section holds optional location lines,
 * an optional msgctxt line, a msgid line, an optional msgid_plural line and one or more msgstr
 * lines. Whole-file parsing loops over sections and, after a failed one, skips to a resync point.
 * When the requested root is SECTION, only one section is parsed, and the shared flag makes each
 * marker a composite node instead of a leaf.
 */
package com.jetbrains.localization;

import com.intellij.lang.ASTNode;
import com.intellij.lang.PsiBuilder;
import com.intellij.lang.PsiParser;
import com.intellij.psi.tree.IElementType;

import org.jetbrains.annotations.NotNull;

public class LocaleParser implements PsiParser, LocaleElementTypes, LocaleTokenTypes {
    /**
     * Set only when a SECTION root is parsed; doneOrCollapse reads it for every marker.
     */
    private boolean isParseSectionContents = false;

    @NotNull
    public ASTNode parse(IElementType root, PsiBuilder builder) {
        if (root == SECTION) {
            isParseSectionContents = true;
            Parsing parsing = new Parsing(builder);
            parsing.parseSection();
            return builder.getTreeBuilt();
        }
        PsiBuilder.Marker rootMarker = builder.mark();
        Parsing parsing = new Parsing(builder);
        // A failed section is still closed as SECTION, and skipSection then consumes what follows
        // it outside that node.
        while (!builder.eof()) {
            if (!parsing.parseSection())
                parsing.skipSection();
        }
        rootMarker.done(root);
        return builder.getTreeBuilt();
    }

    private class Parsing {
        private final PsiBuilder myBuilder;

        Parsing(PsiBuilder builder) {
            myBuilder = builder;
        }

        public boolean parseSection() {
            PsiBuilder.Marker section = mark();
            while (myBuilder.getTokenType() == LOCATION_PREFIX) {
                advance();
                parseLocation();
            }
            PsiBuilder.Marker line = mark();
            // If msgctxt is present but lacks a string, its keyword is consumed, an error is
            // recorded, and the same open marker goes on to cover the msgid line.
            if (parseLine(MSGCTXT_KEYWORD)) {
                doneOrCollapse(line, CTXT_LINE);
                line = mark();
            }
            boolean parsedIDStr = parseIDSTR(line);
            doneOrCollapse(section, SECTION);
            return parsedIDStr;
        }

        private void doneOrCollapse(PsiBuilder.Marker marker, IElementType type) {
            // collapse makes the marked range a single leaf of the given type, while done keeps
            // its tokens as children.
            if (isParseSectionContents)
                marker.done(type);
            else
                marker.collapse(type);
        }

        private void parseLocation() {
            PsiBuilder.Marker line = mark();
            // Each LOCATION token after a prefix becomes its own node; the mark left open after
            // the last one is dropped.
            while (myBuilder.getTokenType() == LOCATION) {
                advance();
                doneOrCollapse(line, LOCATION);
                line = mark();
            }
            line.drop();
        }

        private boolean parseIDSTR(PsiBuilder.Marker line) {
            boolean res = true;
            boolean shouldParsePlural = false;
            if (parseLine(MSGID_KEYWORD)) {
                doneOrCollapse(line, ID_LINE);
                line = mark();

                // A msgid_plural keyword without a string is consumed with an error, and the entry
                // then needs a plain msgstr.
                if (parseLine(MSGID_PLURAL_KEYWORD)) {
                    doneOrCollapse(line, PLURAL_ID_LINE);
                    shouldParsePlural = true;
                } else {
                    line.drop();
                }
                line = mark();
                // Without msgid_plural a plain msgstr is required. For msgid "a" msgid_plural "b"
                // msgstr[0] "c", the result is ID_LINE, PLURAL_ID_LINE and one STR_LINE.
                if (!shouldParsePlural) {
                    if (parseLine(MSGSTR_KEYWORD)) {
                        doneOrCollapse(line, STR_LINE);
                    } else {
                        error("Msgstr keyword without index expected");
                        line.drop();
                        res = false;
                    }
                } else if (!parseMsgstrPlural(line)) {
                    error("Msgstr keyword with index expected");
                    res = false;
                }
            } else {
                error("Msgid keyword expected");
                line.drop();
                res = false;
            }
            return res;
        }

        private boolean parseMsgstrPlural(PsiBuilder.Marker line) {
            boolean res = false;
            // A msgstr[n] keyword without strings leaves the line marker open, so the next good
            // line's node also spans it; the result is true if at least one line had a string.
            while (is(MSGSTR_PLURAL_KEYWORD)) {
                if (parseStringLiteral()) {
                    doneOrCollapse(line, STR_LINE);
                    line = mark();
                    res = true;
                }
            }
            line.drop();
            return res;
        }

        private boolean parseLine(LocaleElementType keyword) {
            if (is(keyword))
                return parseStringLiteral();
            return false;
        }

        private boolean is(IElementType type) {
            return myBuilder.getTokenType() == type;
        }

        private void error(@NotNull String message) {
            myBuilder.error(message);
        }

        private PsiBuilder.Marker mark() {
            return myBuilder.mark();
        }

        public void advance() {
            myBuilder.advanceLexer();
        }

        private void skipSection() {
            // The builder hands WHITESPACE over as white space, so it is never the current token.
            // A failed section that stopped at the next msgid has consumed its own tokens, and
            // that msgid starts the next section.
            if (!is(MSGID_KEYWORD))
                myBuilder.advanceLexer();

            // Stops at end of input, at a msgid that can start the next section, or at an error
            // token; parseSection then fails on that token without consuming it, and this method
            // steps past it.
            while (!is(null) && !is(WHITESPACE) && !is(MSGID_KEYWORD) && !is(ERROR)) {
                myBuilder.advanceLexer();
            }
        }

        private boolean parseStringLiteral() {
            advance();
            PsiBuilder.Marker str = mark();
            boolean hasString = false;
            // Adjacent literals, as in msgid "" "text", each become a separate
            // STRING_LITERAL_EXPRESSION node; the advance before the loop steps over the keyword.
            while (is(STRING_LITERAL)) {
                advance();
                doneOrCollapse(str, STRING_LITERAL_EXPRESSION);
                str = mark();
                hasString = true;
            }
            str.drop();
            if (hasString) return true;
            error("String literal expected");
            return false;
        }
    }
}

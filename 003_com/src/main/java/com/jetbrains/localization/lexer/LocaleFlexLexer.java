package com.jetbrains.localization.lexer;

import com.intellij.lexer.FlexAdapter;

import java.io.Reader;

/**
 * Adapts the generated <tt>_LocaleFlexLexer</tt> through a <tt>FlexAdapter</tt> instance.
 */
public class LocaleFlexLexer extends FlexAdapter {
    /**
     * The reader stays null because FlexAdapter hands the lexer its text buffer on each start.
     */
    public LocaleFlexLexer() {
        super(new _LocaleFlexLexer((Reader) null));
    }
}

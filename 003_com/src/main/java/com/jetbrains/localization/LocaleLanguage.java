/*
 * Declares the "Locale" language as a singleton that keeps a set of annotator classes. While it is
 * being constructed, it registers a lazily created syntax highlighter for itself.
 */
package com.jetbrains.localization;

import com.intellij.lang.Language;
import com.intellij.openapi.fileTypes.SingleLazyInstanceSyntaxHighlighterFactory;
import com.intellij.openapi.fileTypes.SyntaxHighlighter;
import com.intellij.openapi.fileTypes.SyntaxHighlighterFactory;
import com.jetbrains.localization.validation.LocaleAnnotator;
import com.jetbrains.localization.validation.LocaleStringConstantAnnotator;

import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

import org.jetbrains.annotations.NotNull;

public class LocaleLanguage  extends Language {
    public static final LocaleLanguage INSTANCE = new LocaleLanguage();
    /**
     * Copy-on-write, so callers holding the set from getAnnotators can iterate it while others add
     * classes; adding a class twice leaves one entry.
     */
    private final Set<Class<? extends LocaleAnnotator>> _annotators = new CopyOnWriteArraySet<>();
    private LocaleLanguage() {
        super("Locale");
        _annotators.add(LocaleStringConstantAnnotator.class);

        // The factory builds one LocaleSyntaxHighlighter on its first request and reuses it;
        // because the constructor is private, this registration runs once.
        SyntaxHighlighterFactory.LANGUAGE_FACTORY.addExplicitExtension(this, new SingleLazyInstanceSyntaxHighlighterFactory() {
            @NotNull
            @Override
            protected SyntaxHighlighter createHighlighter() {
                return new LocaleSyntaxHighlighter();
            }
        });
    }

    @NotNull
    public String getDisplayName() {
        return "Localization file";
    }

    public Set<Class<? extends LocaleAnnotator>> getAnnotators() {
        return _annotators;
    }

}

package com.intellij.lang.javascript.psi.types;

import com.intellij.lang.javascript.DialectDetector;
import com.intellij.lang.javascript.DialectOptionHolder;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Use this class to create a {@link JSTypeSource} describing the location of an element.
 * The source language of the created source is derived from the dialect of the scope element.
 */
@SuppressWarnings("MethodMayBeStatic")
public class JSTypeSourceFactory {

    /**
     * Use {@link #createTypeSource(PsiElement, boolean)} instead which requires you to explicitly determine the
     * strictness flag.
     *
     * @return the non-strict source of the given PSI.
     * @deprecated Does not make sure you are aware of setting the {@link JSTypeSource#isStrict()}.
     */
    @Deprecated
    @NotNull
    public static JSTypeSource createTypeSource(@NotNull PsiElement scope) {
        // This overload always creates a non-strict source.
        return createTypeSource(scope, false);
    }

    /**
     * Is also called when calling {@link #createTypeSource(PsiElement)} although it is deprecated.
     *
     * @return the source of the given PSI.
     */
    @NotNull
    public static JSTypeSource createTypeSource(@Nullable PsiElement scope, boolean strict) {
        // A null scope yields a source with no file and no element; its language then comes from
        // getSourceLanguage(null).
        final PsiFile scopeFile = scope != null ? scope.getContainingFile() : null;
        // The language is taken from the scope itself, so copying a source later never changes its
        // language unless it is passed explicitly.
        return new JSTypeSource(scopeFile, scope, getSourceLanguage(scope), strict);
    }

    /**
     * @param source   the source that will be copied
     * @param language the target language
     * @return a new source with the target language
     * Note: Be very careful when using this method!
     */
    @NotNull
    public static JSTypeSource copyTypeSource(@NotNull JSTypeSource source, JSTypeSource.SourceLanguage language) {
        // Scope, source element and strictness are carried over, and only the language is
        // replaced. The language argument is not annotated, so nothing here rejects null.
        return new JSTypeSource(source.getScope(), source.getSourceElement(), language, source.isStrict());
    }

    /**
     * Copies the source with the given strictness.
     *
     * @param source The source.
     * @param strict The new strict semantic.
     * @return A new source with changed strictness.
     */
    @NotNull
    public static JSTypeSource copyTypeSource(@NotNull JSTypeSource source, boolean strict) {
        // Only strictness changes; the language is kept rather than derived again from the
        // element.
        return new JSTypeSource(source.getScope(), source.getSourceElement(), source.getLanguage(), strict);
    }

    /**
     * Copies the source with a new source element, keeping its scope, language and strictness.
     *
     * @param source        The original source with language and strictness.
     * @param sourceElement The new source element.
     * @return A copy of the source with a new source element.
     */
    @NotNull
    public static JSTypeSource copyTypeSource(@NotNull JSTypeSource source, @NotNull PsiElement sourceElement) {
        // The scope and language stay those of the original source, even if the new element lives
        // in another file or dialect.
        return new JSTypeSource(source.getScope(), sourceElement, source.getLanguage(), source.isStrict());
    }

    /**
     * Determines the source language for a given scope.
     *
     * @param scope the scope
     * @return the source language
     */
    @NotNull
    public static JSTypeSource.SourceLanguage getSourceLanguage(@Nullable PsiElement scope) {
        // When no dialect is detected, for example for a null scope, the result falls back to
        // plain JS.
        final DialectOptionHolder dialect = DialectDetector.dialectOfElement(scope);
        return dialect != null ? ofDialectOptionsHolder(dialect) : JSTypeSource.SourceLanguage.JS;
    }

    @NotNull
    private static JSTypeSource.SourceLanguage ofDialectOptionsHolder(@NotNull DialectOptionHolder dialect) {
        JSTypeSource.SourceLanguage sourceLanguage;
        // ECMA_4 maps to AS and both TS and TSX map to TS. Every other dialect, including new
        // ones, maps to JS, so a dialect that needs its own language has to be added here.
        switch (dialect) {
            case ECMA_4:
                sourceLanguage = JSTypeSource.SourceLanguage.AS;
                break;
            case TS:
            case TSX:
                sourceLanguage = JSTypeSource.SourceLanguage.TS;
                break;
            default:
                sourceLanguage = JSTypeSource.SourceLanguage.JS;
                break;
        }
        return sourceLanguage;
    }
}

package com.intellij.sql.dialects.base.psi;

import com.intellij.lang.Language;
import com.intellij.lang.injection.MultiHostInjector;
import com.intellij.lang.injection.MultiHostRegistrar;
import com.intellij.openapi.util.Pair;
import com.intellij.openapi.util.TextRange;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiLanguageInjectionHost;
import com.intellij.psi.util.PsiUtilCore;
import com.intellij.sql.psi.SqlTokens;

import java.util.Locale;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Injects a routine's body (a string of a CREATE FUNCTION or a DO block) as the language the
 * routine is written in: the dialect's procedural SQL, or another language the IDE knows
 * (Python for plpython, JavaScript for plv8...).
 */
public abstract class SqlFunctionBodyInjector implements MultiHostInjector {
  /**
   * Whether the element may be a body this injector handles.
   */
  protected abstract boolean canApply(PsiElement context);

  /**
   * The language of the body (and the language's name as written), or null when the element is
   * no body.
   */
  protected abstract @Nullable Pair<Language, String> calcBodyLanguage(@NotNull PsiElement context);

  /**
   * Text put around the body for the language, or null.
   */
  protected abstract @Nullable Pair<String, String> getPrefixSuffix(Language language);

  /**
   * The language of the name a LANGUAGE clause gives.
   */
  protected abstract Pair<Language, String> getLangBySpec(@Nullable String text, @NotNull PsiElement host);

  @Override
  public void getLanguagesToInject(MultiHostRegistrar registrar, PsiElement context) {
    // The host check comes first because the context is later cast to PsiLanguageInjectionHost.
    if (!(context instanceof PsiLanguageInjectionHost) || !canApply(context)) return;
    Pair<Language, String> language = calcBodyLanguage(context);
    // A language name the IDE has no language for yields a null first value, and nothing is
    // injected.
    if (language == null || language.first == null) return;
    TextRange range = contentRange(context);
    if (range == null) return;
    Pair<String, String> prefixSuffix = getPrefixSuffix(language.first);
    // With no prefix and suffix pair, the body is placed with no surrounding text.
    registrar.startInjecting(language.first)
      .addPlace(prefixSuffix == null ? null : prefixSuffix.first, prefixSuffix == null ? null : prefixSuffix.second,
                (PsiLanguageInjectionHost)context, range)
      .doneInjecting();
  }

  /**
   * The text between the quotes of the string ('...', $$...$$, $tag$...$tag$), relative to it.
   */
  protected static @Nullable TextRange contentRange(@NotNull PsiElement literal) {
    String text = literal.getText();
    PsiElement first = literal.getFirstChild();
    // Dollar quoting: the range runs from after the opening tag to before the closing tag. For
    // example, "$t$x$t$" has start 3 and end 7 - 3 = 4, which is "x".
    if (PsiUtilCore.getElementType(first) == SqlTokens.SQL_CUSTOM_LQUOTE) {
      int start = first.getTextLength();
      PsiElement last = literal.getLastChild();
      // An unterminated dollar string runs to the end of the text.
      int end = PsiUtilCore.getElementType(last) == SqlTokens.SQL_CUSTOM_RQUOTE ? text.length() - last.getTextLength() : text.length();
      // This is null when the closing tag overlaps the opening one.
      return end >= start ? new TextRange(start, end) : null;
    }
    // Text before the first quote, such as a prefix letter, is left out. For example, "'abc'"
    // gives quote 0 and range 1..4.
    int quote = text.indexOf('\'');
    // A lone quote (length 1) gives null; "''" gives the empty range 1..1.
    if (quote < 0 || text.length() < quote + 2) return null;
    // Without a closing quote the body runs to the end.
    return new TextRange(quote + 1, text.endsWith("'") ? text.length() - 1 : text.length());
  }

  /**
   * The language of a name of a procedural language without its "pl" (python, perl, tcl, v8,
   * js...), the IDE's language of that name when there is one.
   */
  public static @NotNull Pair<Language, String> getLangBySpecInner(@NotNull String name) {
    // The English locale keeps lower-casing independent of the default locale, for example the
    // Turkish dotted and dotless i.
    String id = name.toLowerCase(Locale.ENGLISH);
    // v8, js and javascript are all looked up as the JavaScript language id.
    if (id.equals("v8") || id.equals("js") || id.equals("javascript")) id = "javascript";
    for (Language language : Language.getRegisteredLanguages()) {
      // The first registered language whose id matches, ignoring case, wins.
      if (language.getID().equalsIgnoreCase(id)) return Pair.create(language, name);
    }
    // The name is still returned, with a null language.
    return Pair.create(null, name);
  }
}

package com.intellij.sql.psi.impl.lexer;

import com.intellij.lang.Language;
import com.intellij.lang.ParserDefinition;
import com.intellij.lexer.Lexer;
import com.intellij.lexer.LookAheadLexer;
import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.sql.psi.SqlLanguage;
import com.intellij.sql.psi.SqlTokens;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The lexer of SQL written inside code of another language (the host): a template placeholder of
 * the host, "${...}" or "#{...}", is one parameter token instead of the SQL tokens its characters
 * would make. SQL of its own (no host) is lexed as it is.
 */
public class SqlPreprocessingLexer extends LookAheadLexer {
  public SqlPreprocessingLexer(@NotNull Lexer baseLexer) {
    super(baseLexer);
  }

  /**
   * The language of the code the SQL sits in: the language of the host's file when that is not
   * SQL, otherwise null.
   */
  @Nullable
  public static Language getHostLanguage(@Nullable PsiElement host) {
    PsiFile file = host == null ? null : host.getContainingFile();
    Language language = file == null ? null : file.getLanguage();
    return language == null || language.isKindOf(SqlLanguage.INSTANCE) ? null : language;
  }

  @NotNull
  public static Lexer withPreprocessingIfNeeded(@Nullable Project project, @NotNull ParserDefinition definition, @Nullable Language hostLanguage) {
    Lexer lexer = definition.createLexer(project);
    return hostLanguage == null ? lexer : new SqlPreprocessingLexer(lexer);
  }

  @Override
  protected void lookAhead(Lexer baseLexer) {
    CharSequence buffer = baseLexer.getBufferSequence();
    int start = baseLexer.getTokenStart();
    int end = placeholderEnd(buffer, start, baseLexer.getBufferEnd());
    if (end < 0) {
      advanceLexer(baseLexer);
      return;
    }
    // The base tokens inside the placeholder are skipped; the one that crosses its end is not
    // split, so the placeholder ends with it.
    int last = baseLexer.getTokenEnd();
    while (baseLexer.getTokenType() != null && baseLexer.getTokenStart() < end) {
      last = baseLexer.getTokenEnd();
      baseLexer.advance();
    }
    addToken(last, SqlTokens.SQL_PARAMETER_TOKEN);
  }

  private static int placeholderEnd(CharSequence buffer, int start, int bufferEnd) {
    if (start + 1 >= bufferEnd) return -1;
    char c = buffer.charAt(start);
    if ((c != '$' && c != '#') || buffer.charAt(start + 1) != '{') return -1;
    for (int i = start + 2; i < bufferEnd; i++) {
      char ch = buffer.charAt(i);
      if (ch == '}') return i + 1;
      if (ch == '\n' || ch == '{') return -1;
    }
    return -1;
  }
}

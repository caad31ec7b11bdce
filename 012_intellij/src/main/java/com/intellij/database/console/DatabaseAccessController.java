/*
 * Decides whether a SQL query may run, returning a Token that is either a success or a rejection
 * carrying a user-facing message and a log message. alwaysSuccess approves every query.
 * PsiBasedReadOnly parses the query into a read-only SQL file bound to a data source and search
 * path, walks it with the execution flow analyzer and rejects at the first statement whose flow is
 * not known to be pure. DataSourceBased approves everything for writable data sources and
 * otherwise defers to its delegate, so wrapping PsiBasedReadOnly in it applies the purity check
 * only to non-writable sources.
 */
package com.intellij.database.console;

import com.intellij.database.DatabaseDataKeys;
import com.intellij.database.psi.DbDataSource;
import com.intellij.database.util.SearchPath;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.Conditions;
import com.intellij.openapi.util.Couple;
import com.intellij.psi.PsiElement;
import com.intellij.psi.SyntaxTraverser;
import com.intellij.sql.dialects.SqlLanguageDialect;
import com.intellij.sql.psi.SqlExecutionFlowAnalyzer;
import com.intellij.sql.psi.SqlFile;
import com.intellij.sql.psi.SqlPsiFacade;
import com.intellij.util.ThreeState;

import java.util.function.Supplier;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface DatabaseAccessController {

  @NotNull
  Token requestAccess(@NotNull String query);

  @NotNull
  static DatabaseAccessController alwaysSuccess() {
    // The lambda implements requestAccess and ignores the query text.
    return query -> Token.success();
  }

  /**
   * Result of an access request; message is meant for the user and logMessage for the log, and
   * both are null on success.
   */
  class Token {
    public final String message;
    public final String logMessage;
    public final boolean success;

    Token(@Nullable String message, @Nullable String logMessage, boolean success) {
      this.message = message;
      this.logMessage = logMessage;
      this.success = success;
    }

    @NotNull
    static Token success() {
      return new Token(null, null, true);
    }

    static Token rejected(@NotNull String message, @NotNull String logMessage) {
      return new Token(message, logMessage, false);
    }
  }

  class PsiBasedReadOnly implements DatabaseAccessController {
    private final Project myProject;
    private final SqlLanguageDialect myLanguage;
    private final DbDataSource mySource;
    private final Supplier<SearchPath> myPath;

    public PsiBasedReadOnly(@NotNull Project project,
                            @NotNull SqlLanguageDialect language,
                            @NotNull DbDataSource source,
                            @NotNull Supplier<SearchPath> path) {
      myProject = project;
      myLanguage = language;
      mySource = source;
      myPath = path;
    }

    @Override
    @NotNull
    public Token requestAccess(@NotNull String query) {
      // The analyzer comes from the project's SqlPsiFacade on each call rather than being cached
      // in a field.
      SqlExecutionFlowAnalyzer<PsiElement> analyzer = SqlPsiFacade.getInstance(myProject).getExecutionFlowAnalyzer();
      SyntaxTraverser<PsiElement> traverser = traverser(query, analyzer);
      // first() yields null when no statement matches; the isPure filter rejects both NO and
      // UNSURE, so only statements proven pure pass.
      SqlExecutionFlowAnalyzer.Flow result = traverser
        .traverse()
        .filter(analyzer::isAcceptable)
        .map(analyzer::analyze)
        .filter(Conditions.notNull())
        .filter(flow -> flow.isPure() != ThreeState.YES)
        .first();
      // MyTransformer never returns null, so message is null only when no impure flow was found,
      // which gives success.
      Couple<String> message = result == null ? null : result.transform(MyTransformer.INSTANCE);
      return message == null ? Token.success() : Token.rejected(message.first, message.second);
    }

    @NotNull
    private SyntaxTraverser<PsiElement> traverser(@NotNull CharSequence text, @NotNull SqlExecutionFlowAnalyzer<PsiElement> analyzer) {
      // The file is built fresh for each query from the dialect given to the constructor.
      SqlFile file = SqlPsiFacade.getInstance(myProject).createROFile(myLanguage, text);
      // Attaching the data source and search path lets references in the parsed query resolve
      // against them; myPath.get() runs per request, so the current search path is used.
      file.putUserData(DatabaseDataKeys.DATA_SOURCE_KEY, mySource);
      file.putUserData(DatabaseDataKeys.SEARCH_PATH_KEY, myPath.get());
      // The traverser descends only through elements the analyzer cannot accept, so each
      // acceptable element is visited as a unit and its children are not analyzed again.
      return SyntaxTraverser.psiTraverser(file).expand(el -> !analyzer.isAcceptable(el));
    }

    private static class MyTransformer implements SqlExecutionFlowAnalyzer.FlowTransformer<Couple<String>> {
      static final MyTransformer INSTANCE = new MyTransformer();
      /**
       * Each mask is formatted twice in messages: DDL gives "You are attempting to execute a DDL
       * statement during a read-only connection" for the user and "Attempt to execute a DDL
       * statement ..." for the log.
       */
      static final String DML = "%s to execute a statement that leads to modification of data during a read-only connection";
      static final String DDL = "%s to execute a DDL statement during a read-only connection";
      static final String ROUTINE = "%s to execute a routine that may cause side effects during a read-only connection";
      static final String COMMON = "%s to execute a statement that may cause side effects during a read-only connection";

      @Override
      public Couple<String> common() {
        return messages(COMMON);
      }

      @Override
      public Couple<String> dml() {
        return messages(DML);
      }

      @Override
      public Couple<String> ddl() {
        return messages(DDL);
      }

      @Override
      public Couple<String> routine() {
        return messages(ROUTINE);
      }

      @NotNull
      private static Couple<String> messages(@NotNull String mask) {
        return Couple.of(String.format(mask, "You are attempting"), String.format(mask, "Attempt"));
      }
    }
  }

  class DataSourceBased implements DatabaseAccessController {
    private final DbDataSource myDataSource;
    private final DatabaseAccessController myDelegate;

    public DataSourceBased(@NotNull DbDataSource source, @NotNull DatabaseAccessController delegate) {
      myDataSource = source;
      myDelegate = delegate;
    }

    @Override
    @NotNull
    public Token requestAccess(@NotNull String query) {
      // Writable sources skip parsing entirely; only non-writable ones pay for the delegate's
      // check.
      return myDataSource.isWritable() ? Token.success() : myDelegate.requestAccess(query);
    }
  }
}

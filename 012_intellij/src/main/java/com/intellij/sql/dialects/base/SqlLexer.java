package com.intellij.sql.dialects.base;

import com.intellij.lexer.FlexAdapter;
import com.intellij.lexer.FlexLexer;
import com.intellij.lexer.Lexer;
import com.intellij.lexer.LookAheadLexer;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.psi.TokenType;
import com.intellij.psi.tree.IElementType;
import com.intellij.sql.dialects.SqlLanguageDialectEx;
import com.intellij.sql.psi.SqlKeywordTokenType;
import com.intellij.sql.psi.SqlTokens;
import com.intellij.sql.util.SqlTokenRegistry;
import com.intellij.util.NullableFunction;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The lexer of an SQL dialect over its generated scanner: the scanner gives names, literals,
 * operators and comments, and a name that is a keyword of the dialect becomes that keyword's token.
 */
public class SqlLexer extends LookAheadLexer {
  private final NullableFunction<String, IElementType> myKeywords;
  private CopyHelper myCopyHelper;

  public SqlLexer(@NotNull TokenClasses classes, @NotNull FlexLexer flexLexer) {
    super(new FlexAdapter(flexLexer));
    // The keyword lookup is built once, from the dialect's keyword classes, and is shared by every
    // name this lexer turns into a token.
    myKeywords = SqlTokenRegistry.getTokenProvider(classes.all);
  }

  /**
   * Makes the dialect's keyword tokens (its keyword interfaces are loaded, so each keyword's token
   * exists before the keyword sets are read).
   */
  public static void initTokens(@Nullable SqlLanguageDialectEx.BuiltinFunctions functions, @NotNull TokenClasses classes) {
    // Loading each class's tokens here means every keyword token exists before any keyword set is
    // read.
    for (Class<?> aClass : classes.all) SqlTokenRegistry.getTokens(aClass);
  }

  @Override
  protected void lookAhead(Lexer baseLexer) {
    // The COPY data check comes before any other handling, because data lines must not be split
    // into SQL tokens or read as keywords.
    if (myCopyHelper != null && myCopyHelper.lookAheadRawInput(baseLexer)) return;
    if (baseLexer.getTokenType() == SqlTokens.SQL_IDENT) {
      lookSqlKeyword(baseLexer);
    }
    else {
      advanceLexer(baseLexer);
    }
  }

  /**
   * Hands out the name at the base lexer as the keyword it is (or as a name).
   */
  protected void lookSqlKeyword(Lexer baseLexer) {
    advanceAs(baseLexer, getSqlTokenType(baseLexer));
  }

  /**
   * The token of the base lexer's current token: a name that is a keyword of the dialect gives that
   * keyword's token.
   */
  protected IElementType getSqlTokenType(Lexer baseLexer) {
    IElementType type = baseLexer.getTokenType();
    if (type != SqlTokens.SQL_IDENT) return type;
    IElementType keyword = myKeywords.fun(baseLexer.getTokenText());
    return keyword != null ? keyword : type;
  }

  /**
   * Text quoted by a custom quote ($$ ... $$ or $tag$ ... $tag$) as three tokens: the opening quote,
   * the quoted text and the closing quote (the text up to the end when it is not closed). False when
   * no such quote starts at the base lexer.
   */
  protected boolean lookAheadCustomQuotation(Lexer baseLexer) {
    CharSequence buffer = baseLexer.getBufferSequence();
    int start = baseLexer.getTokenStart();
    int end = baseLexer.getBufferEnd();
    // A custom quote needs a '$' at the token start, then letters, digits or '_', then a second
    // '$'. Otherwise the token is left to the usual look-ahead.
    if (start >= end || buffer.charAt(start) != '$') return false;
    int tagEnd = start + 1;
    while (tagEnd < end && (Character.isLetterOrDigit(buffer.charAt(tagEnd)) || buffer.charAt(tagEnd) == '_')) tagEnd++;
    if (tagEnd >= end || buffer.charAt(tagEnd) != '$') return false;
    // A tag may not begin with a digit, so "$1$" is no quote. This keeps positional parameters
    // such as $1 out of quoting.
    if (tagEnd > start + 1 && Character.isDigit(buffer.charAt(start + 1))) return false;
    String quote = buffer.subSequence(start, tagEnd + 1).toString();
    // For "$$x$$" at offset 0, tagEnd is 1 and the quote is "$$". The closing quote is found at 3,
    // so the tokens are [0,2), [2,3) and [3,5), and scanning restarts at 5.
    int close = StringUtil.indexOf(buffer, quote, tagEnd + 1, end);
    addToken(tagEnd + 1, SqlTokens.SQL_CUSTOM_LQUOTE);
    int textEnd = close < 0 ? end : close;
    // An empty body such as "$$$$" gives no text token, so no zero-length token is queued.
    if (textEnd > tagEnd + 1) addToken(textEnd, SqlTokens.SQL_CUSTOM_QUOTED_STRING_TOKEN);
    int restart = textEnd;
    if (close >= 0) {
      addToken(close + quote.length(), SqlTokens.SQL_CUSTOM_RQUOTE);
      restart = close + quote.length();
    }
    // The base lexer restarts after the quoted text with state 0, so the quoted body is never
    // scanned as SQL.
    baseLexer.start(buffer, restart, end, 0);
    return true;
  }

  private static boolean isWhitespaceOrComment(@Nullable IElementType type) {
    return SqlTokens.WS_TOKENS.contains(type) || SqlTokens.COMMENT_TOKENS.contains(type);
  }

  /**
   * Reads tokens ahead of the lexer's current token (through the lexer's own look-ahead, given by
   * superLookAhead), so that a subclass can look at what follows and change the type of a token
   * read; every token read stays in the lexer's queue.
   */
  public abstract class LookAheadHelper {
    private Lexer myBaseLexer;
    private int myPos;

    /**
     * Runs the look-ahead the helper reads through (it adds one or more tokens to the queue).
     */
    protected abstract void superLookAhead(Lexer baseLexer);

    public void restart(@NotNull Lexer baseLexer) {
      myBaseLexer = baseLexer;
      // -1 makes the first getNextToken look at queue index 0.
      myPos = -1;
    }

    /**
     * The next token that is no white space or comment, or null at the end of the text.
     */
    public @Nullable IElementType getNextToken() {
      while (true) {
        myPos++;
        // superLookAhead may queue several tokens at once, so it runs until the wanted index
        // exists. When the base lexer has no token left, the result is null.
        while (myPos >= getCacheSize()) {
          if (myBaseLexer.getTokenType() == null) return null;
          superLookAhead(myBaseLexer);
        }
        IElementType type = getCachedType(myPos);
        if (!isWhitespaceOrComment(type)) return type;
      }
    }

    /**
     * The queue index of the token getNextToken gave last.
     */
    public int getPos() {
      return myPos;
    }

    public @Nullable IElementType getToken(int pos) {
      return pos >= 0 && pos < getCacheSize() ? getCachedType(pos) : null;
    }

    public @NotNull CharSequence getTokenText(int pos) {
      return myBaseLexer.getBufferSequence().subSequence(getCachedStart(pos), getCachedEnd(pos));
    }

    public void replaceToken(int pos, @NotNull IElementType type) {
      replaceCachedType(pos, type);
    }
  }

  /**
   * Follows COPY ... FROM STDIN: after the statement's end, the lines up to the terminating "\."
   * line are data, one raw input token (and the terminator its own token). Its state is two bits.
   */
  public class CopyHelper {
    private static final int NONE = 0;
    private static final int COPY = 1;
    private static final int FROM_STDIN = 2;
    private static final int DATA = 3;
    private int myState;

    public CopyHelper() {
      // Creating a helper registers it with the lexer; lookAhead uses the last one created.
      myCopyHelper = this;
    }

    public void start(int state) {
      // Only the low two bits are kept, since the state is one of four values (7 becomes DATA, 3).
      myState = state & 3;
    }

    public int getState() {
      return myState;
    }

    /**
     * Hands out the name at the base lexer as the token given, noting COPY and a following STDIN.
     */
    public void lookaheadCopy(@NotNull Lexer baseLexer, @Nullable IElementType type) {
      String text = baseLexer.getTokenText();
      advanceAs(baseLexer, type);
      // A keyword token named COPY starts tracking. Any earlier state is replaced.
      if (type instanceof SqlKeywordTokenType && "COPY".equals(type.toString())) {
        myState = COPY;
      }
      else if (myState == COPY && "stdin".equalsIgnoreCase(text)) {
        myState = FROM_STDIN;
      }
    }

    /**
     * Called as the lexer moves past its current token: a statement end after FROM STDIN starts
     * the data, any other statement end forgets the COPY.
     */
    public void onAdvance() {
      // Only a semicolon changes the state. After FROM STDIN it moves to DATA; after a bare COPY
      // it goes back to NONE.
      if (getTokenType() == SqlTokens.SQL_SEMICOLON && (myState == COPY || myState == FROM_STDIN)) {
        myState = myState == FROM_STDIN ? DATA : NONE;
      }
    }

    boolean lookAheadRawInput(Lexer baseLexer) {
      // the rest of the statement's line is read as usual; the data begins after the line break
      if (myState != DATA || baseLexer.getTokenType() != TokenType.WHITE_SPACE) return false;
      CharSequence buffer = baseLexer.getBufferSequence();
      int start = baseLexer.getTokenStart();
      int end = baseLexer.getBufferEnd();
      // The line break is looked for only inside the current white space token. White space
      // without one returns false, and the state stays DATA.
      int lineEnd = StringUtil.indexOf(buffer, '\n', start, baseLexer.getTokenEnd());
      if (lineEnd < 0) return false;
      int dataStart = lineEnd + 1;
      addToken(dataStart, TokenType.WHITE_SPACE);
      int terminator = -1;
      for (int line = dataStart; line < end; ) {
        // The terminator counts only at the start of a line; a "\." inside a line is data. For
        // data "1\t2\n\.\n", the raw input is "1\t2\n" and "\." is a two-character token.
        if (StringUtil.startsWith(buffer, line, "\\.")) {
          terminator = line;
          break;
        }
        int next = StringUtil.indexOf(buffer, '\n', line, end);
        // A last line without a line break runs to the end of the text.
        line = next < 0 ? end : next + 1;
      }
      int dataEnd = terminator < 0 ? end : terminator;
      // When the terminator line follows at once, there is no raw input token.
      if (dataEnd > dataStart) addToken(dataEnd, SqlTokens.SQL_RAW_INPUT);
      int restart = dataEnd;
      if (terminator >= 0) {
        addToken(terminator + 2, SqlTokens.PG_COPY_TERMINATOR);
        restart = terminator + 2;
      }
      // The COPY ends here whether or not a terminator was found, so the rest of the text is read
      // as SQL again.
      myState = NONE;
      baseLexer.start(buffer, restart, end, 0);
      return true;
    }
  }
}

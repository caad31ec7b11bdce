// Stand-in for the host IDE's platform: the helpers generated parsers call. A parser first adapts the builder (adapt_builder_),
// which then carries the error state: a stack of frames (one per enter_section_ .. exit_section_), the
// tokens expected at the furthest position reached, and where the last error was reported.
// - exit_section_ keeps a frame's node (of the type given to it or to enter_section_) when it matched or is pinned (a pinned failure reports
//   "A or B expected, got 'x'"), else rolls it back; then the recover-parser (eatMore), when given and
//   true, eats tokens while it holds into one error element (TRUE_CONDITION at the root eats the rest).
// - _NOT_ frames are predicates: always rolled back, reporting nothing.
// - _COLLAPSE_ drops a node whose only content is one node of a type it extends (adapt_builder_'s sets).
package com.intellij.lang.parser;

import com.intellij.lang.LighterASTNode;
import com.intellij.lang.PsiBuilder;
import com.intellij.lang.PsiBuilder.Marker;
import com.intellij.lang.PsiParser;
import com.intellij.lang.impl.PsiBuilderAdapter;
import com.intellij.openapi.util.Key;
import com.intellij.psi.tree.IElementType;
import com.intellij.psi.tree.TokenSet;

import java.util.ArrayDeque;
import java.util.Deque;
import java.util.LinkedHashSet;
import java.util.Set;

public class GeneratedParserUtilBase {
  public static final int MAX_RECURSION_LEVEL = 1000;
  public static final int _NONE_ = 0x0;
  public static final int _COLLAPSE_ = 0x1;
  public static final int _NOT_ = 0x10;

  public interface Parser {
    boolean parse(PsiBuilder builder, int level);
  }

  public static final Parser TRUE_CONDITION = (builder, level) -> true;

  /** Moves past one token (when not at the end); true when it did. */
  public static final Parser TOKEN_ADVANCER = (builder, level) -> {
    if (builder.eof()) return false;
    builder.advanceLexer();
    return true;
  };

  /** Runs when the section it was registered in is left: gets the section's node (null when none was made) and may change it. */
  public interface Hook<T> {
    Marker run(PsiBuilder builder, Marker marker, T param);
  }

  private static final Key<ErrorState> STATE_KEY = Key.create("parser.error.state");

  /** The builder a generated parser works on after adapt_builder_. */
  public static class Builder extends PsiBuilderAdapter {
    public final ErrorState state;

    public Builder(PsiBuilder builder, ErrorState state) {
      super(builder);
      this.state = state;
    }
  }

  public static class Frame {
    public int position;
    public int offset;
    public int level;
    public int modifiers;
    public IElementType elementType;
    final java.util.List<Object[]> hooks = new java.util.ArrayList<>();
  }

  public static class ErrorState {
    public TokenSet[] extendsSets;
    public boolean suppressErrors;
    public int predicateCount;
    public final Deque<Frame> frames = new ArrayDeque<>();
    /** The innermost open section, or null. */
    public Frame currentFrame;
    int variantsPos = -1;
    final Set<String> variants = new LinkedHashSet<>();
    int lastErrorPos = -1;
    Marker lastErrorMarker;
    String lastErrorMessage;

    public static ErrorState get(PsiBuilder builder) {
      if (builder instanceof Builder) return ((Builder)builder).state;
      ErrorState state = builder.getUserData(STATE_KEY);
      if (state == null) builder.putUserData(STATE_KEY, state = new ErrorState());
      return state;
    }

    public boolean typeExtends(IElementType child, IElementType parent) {
      if (child == parent) return true;
      if (extendsSets != null) for (TokenSet set : extendsSets) if (set.contains(child) && set.contains(parent)) return true;
      return false;
    }

    boolean silent() { return suppressErrors || predicateCount > 0; }

    /** The expected tokens at the position, as "a, b or c". */
    String getExpected(int position) {
      if (position != variantsPos || variants.isEmpty()) return "";
      String[] all = variants.toArray(new String[0]);
      StringBuilder sb = new StringBuilder();
      for (int i = 0; i < all.length; i++) sb.append(i == 0 ? "" : i == all.length - 1 ? " or " : ", ").append(all[i]);
      return sb.toString();
    }
  }

  /**
   * root and parser are ignored here, while the platform's builder keeps the parser.
   */
  public static PsiBuilder adapt_builder_(IElementType root, PsiBuilder builder, PsiParser parser, TokenSet[] extendsSets) {
    ErrorState state = new ErrorState();
    state.extendsSets = extendsSets;
    builder.putUserData(STATE_KEY, state);
    return new Builder(builder, state);
  }

  public static boolean recursion_guard_(PsiBuilder builder, int level, String funcName) {
    if (level <= MAX_RECURSION_LEVEL) return true;
    builder.mark().error("Maximum recursion level (" + MAX_RECURSION_LEVEL + ") reached in '" + funcName + "'");
    return false;
  }

  /** False (with an error) when a loop's step consumed nothing, which would loop forever. */
  public static boolean empty_element_parsed_guard_(PsiBuilder builder, String funcName, int position) {
    if (position != current_position_(builder)) return true;
    builder.error("Empty element parsed in '" + funcName + "' at offset " + builder.getCurrentOffset());
    return false;
  }

  public static int current_position_(PsiBuilder builder) { return builder.rawTokenIndex(); }

  public static void addVariant(PsiBuilder builder, String text) {
    ErrorState state = ErrorState.get(builder);
    if (state.silent()) return;
    int position = builder.rawTokenIndex();
    if (position > state.variantsPos) {
      state.variants.clear();
      state.variantsPos = position;
    }
    if (position == state.variantsPos) state.variants.add(text);
  }

  private static void addVariant(PsiBuilder builder, IElementType type) { addVariant(builder, String.valueOf(type)); }

  public static boolean nextTokenIsFast(PsiBuilder builder, IElementType token) { return builder.getTokenType() == token; }

  public static boolean nextTokenIsFast(PsiBuilder builder, IElementType... tokens) {
    IElementType type = builder.getTokenType();
    for (IElementType token : tokens) if (token == type) return true;
    return false;
  }

  public static boolean nextTokenIs(PsiBuilder builder, IElementType token) {
    if (nextTokenIsFast(builder, token)) return true;
    addVariant(builder, token);
    return false;
  }

  /** True when the next token is one of the tokens; else the frame name (or each token) is noted as expected. */
  public static boolean nextTokenIs(PsiBuilder builder, String frameName, IElementType... tokens) {
    if (nextTokenIsFast(builder, tokens)) return true;
    if (frameName != null) addVariant(builder, frameName);
    else for (IElementType token : tokens) addVariant(builder, token);
    return false;
  }

  public static boolean consumeToken(PsiBuilder builder, IElementType token) {
    if (nextTokenIs(builder, token)) {
      builder.advanceLexer();
      return true;
    }
    return false;
  }

  /** Reports an error at the current token when the result is false; returns the result. */
  public static boolean report_error_(PsiBuilder builder, boolean result) {
    if (!result) report_error_(builder, ErrorState.get(builder), false);
    return result;
  }

  public static void report_error_(PsiBuilder builder, ErrorState state, boolean advance) {
    if (state.silent() || state.lastErrorPos == builder.rawTokenIndex()) return;
    reportError(builder, state, advance);
  }

  private static String errorMessage(PsiBuilder builder, ErrorState state) {
    String expected = state.getExpected(builder.rawTokenIndex());
    String got = builder.eof() ? "unexpected end of file" : "got '" + builder.getTokenText() + "'";
    return expected.isEmpty() ? (builder.eof() ? got : "unexpected '" + builder.getTokenText() + "'") : expected + " expected, " + got;
  }

  private static void reportError(PsiBuilder builder, ErrorState state, boolean advance) {
    String message = errorMessage(builder, state);
    int position = builder.rawTokenIndex();
    Marker marker = builder.mark();
    if (advance && !builder.eof()) builder.advanceLexer();
    marker.error(message);
    state.lastErrorPos = position;
    state.lastErrorMarker = marker;
    state.lastErrorMessage = message;
  }

  public static Marker enter_section_(PsiBuilder builder) { return enter_section_(builder, 0, _NONE_, null, null); }

  public static Marker enter_section_(PsiBuilder builder, int level, int modifiers) { return enter_section_(builder, level, modifiers, null, null); }

  public static Marker enter_section_(PsiBuilder builder, int level, int modifiers, String frameName) {
    return enter_section_(builder, level, modifiers, null, frameName);
  }

  /**
   * frameName is ignored here, while the platform keeps it in the frame and uses it in its error
   * messages.
   */
  public static Marker enter_section_(PsiBuilder builder, int level, int modifiers, IElementType elementType, String frameName) {
    ErrorState state = ErrorState.get(builder);
    Frame frame = new Frame();
    frame.position = builder.rawTokenIndex();
    frame.offset = builder.getCurrentOffset();
    frame.level = level;
    frame.modifiers = modifiers;
    frame.elementType = elementType;
    if ((modifiers & _NOT_) != 0) state.predicateCount++;
    state.frames.addLast(frame);
    state.currentFrame = frame;
    return builder.mark();
  }

  public static void exit_section_(PsiBuilder builder, Marker marker, IElementType elementType, boolean result) {
    ErrorState state = ErrorState.get(builder);
    Frame frame = popFrame(state);
    if (result) {
      if (elementType != null) marker.done(elementType); else marker.drop();
      runHooks(builder, frame, elementType != null ? marker : null);
    }
    else {
      rollback(state, frame, marker);
    }
  }

  public static void exit_section_(PsiBuilder builder, int level, Marker marker, boolean result, boolean pinned, Parser eatMore) {
    exit_section_(builder, level, marker, null, result, pinned, eatMore);
  }

  public static void exit_section_(PsiBuilder builder, int level, Marker marker, IElementType elementType,
                                   boolean result, boolean pinned, Parser eatMore) {
    ErrorState state = ErrorState.get(builder);
    Frame frame = popFrame(state);
    if (elementType == null) elementType = frame.elementType;
    if ((frame.modifiers & _NOT_) != 0) {
      if (marker != null) marker.rollbackTo();
      state.predicateCount--;
      return;
    }
    boolean keep = result || pinned;
    if (!keep) {
      rollback(state, frame, marker);
      marker = null;
    }
    else if (!result) {
      report_error_(builder, state, false);
    }
    if (eatMore != null && !state.silent()) recover(builder, state, frame, eatMore);
    if (marker == null) return;
    if (elementType == null) {
      marker.drop();
      runHooks(builder, frame, null);
      return;
    }
    if ((frame.modifiers & _COLLAPSE_) != 0) {
      LighterASTNode last = builder.getLatestDoneMarker();
      if (last instanceof Marker && last.getStartOffset() == frame.offset && last.getEndOffset() == builder.getCurrentOffset()
          && state.typeExtends(last.getTokenType(), elementType)) {
        elementType = last.getTokenType();
        ((Marker)last).drop();
      }
    }
    marker.done(elementType);
    runHooks(builder, frame, marker);
  }

  /** Eats tokens while the recover-parser holds, into one error element (taking over an error just reported there). */
  private static void recover(PsiBuilder builder, ErrorState state, Frame frame, Parser eatMore) {
    if (builder.eof() || !holds(builder, state, frame, eatMore)) return;
    int position = builder.rawTokenIndex();
    String message = errorMessage(builder, state);
    if (state.lastErrorPos == position && state.lastErrorMarker != null) {
      message = state.lastErrorMessage;
      state.lastErrorMarker.drop();
    }
    Marker error = builder.mark();
    do builder.advanceLexer(); while (!builder.eof() && holds(builder, state, frame, eatMore));
    error.error(message);
    state.lastErrorPos = position;
    state.lastErrorMarker = null;
  }

  private static boolean holds(PsiBuilder builder, ErrorState state, Frame frame, Parser eatMore) {
    boolean suppressed = state.suppressErrors;
    state.suppressErrors = true;
    try {
      return eatMore.parse(builder, frame.level + 1);
    }
    finally {
      state.suppressErrors = suppressed;
    }
  }

  private static void rollback(ErrorState state, Frame frame, Marker marker) {
    if (marker != null) marker.rollbackTo();
    if (state.lastErrorPos >= frame.position) {
      state.lastErrorPos = -1;
      state.lastErrorMarker = null;
    }
  }

  private static Frame popFrame(ErrorState state) {
    Frame frame = state.frames.pollLast();
    if (frame == null) throw new IllegalStateException("exit_section_ without enter_section_");
    state.currentFrame = state.frames.peekLast();
    return frame;
  }

  /** Runs the section's hooks on its node (null when none was kept). */
  @SuppressWarnings({"unchecked", "rawtypes"})
  private static void runHooks(PsiBuilder builder, Frame frame, Marker marker) {
    for (Object[] hook : frame.hooks) marker = ((Hook)hook[0]).run(builder, marker, hook[1]);
  }

  /** Registers a hook to run when the current section is left. */
  public static <T> boolean register_hook_(PsiBuilder builder, Hook<T> hook, T param) {
    Frame frame = ErrorState.get(builder).currentFrame;
    if (frame != null) frame.hooks.add(new Object[]{hook, param});
    return true;
  }

  /** Forgets the tokens noted as expected at the current position. */
  public static void clearVariants(PsiBuilder builder, int level) {
    ErrorState state = ErrorState.get(builder);
    if (state.variantsPos == builder.rawTokenIndex()) state.variants.clear();
  }

  /** Consumes the current token when its text is the text given (ignoring case); else notes the text as expected. */
  public static boolean consumeToken(PsiBuilder builder, String text) {
    String tokenText = builder.eof() ? null : builder.getTokenText();
    if (tokenText != null && tokenText.equalsIgnoreCase(text)) {
      builder.advanceLexer();
      return true;
    }
    addVariant(builder, text);
    return false;
  }

  /** Consumes the token when it is the current one, noting nothing as expected otherwise. */
  public static boolean consumeTokenFast(PsiBuilder builder, IElementType token) {
    if (builder.getTokenType() != token) return false;
    builder.advanceLexer();
    return true;
  }

  /** True when the next token is one of the tokens (nothing is noted as expected). */
  public static boolean nextTokenIsSmart(PsiBuilder builder, IElementType... tokens) {
    return nextTokenIsFast(builder, tokens);
  }

  /** Whether the type is white space or a comment for the builder's language. */
  public static boolean isWhitespaceOrComment(PsiBuilder builder, IElementType type) {
    return builder.isWhitespaceOrComment(type);
  }
}

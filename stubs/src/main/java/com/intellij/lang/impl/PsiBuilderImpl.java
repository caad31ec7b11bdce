// Stand-in for the host IDE's platform: the builder. It lexes the whole text first, records the parser's markers in order, and
// builds the tree at getTreeBuilt(): white space and comments at a node's edges stay outside it, and an
// empty node sticks to the token before it.
package com.intellij.lang.impl;

import com.intellij.lang.ASTFactory;
import com.intellij.lang.ASTNode;
import com.intellij.lang.LighterASTNode;
import com.intellij.lang.ParserDefinition;
import com.intellij.lang.PsiBuilder;
import com.intellij.lexer.Lexer;
import com.intellij.openapi.diagnostic.Logger;
import com.intellij.openapi.util.UserDataHolderBase;
import com.intellij.psi.TokenType;
import com.intellij.psi.impl.source.tree.CompositeElement;
import com.intellij.psi.impl.source.tree.PsiCommentImpl;
import com.intellij.psi.impl.source.tree.PsiErrorElementImpl;
import com.intellij.psi.impl.source.tree.PsiWhiteSpaceImpl;
import com.intellij.psi.impl.source.tree.TreeElement;
import com.intellij.psi.tree.IElementType;
import com.intellij.psi.tree.ILazyParseableElementType;
import com.intellij.psi.tree.TokenSet;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Deque;
import java.util.List;

public class PsiBuilderImpl extends UserDataHolderBase implements PsiBuilder {
  private static final Logger LOG = Logger.getInstance(PsiBuilderImpl.class);
  private final CharSequence myText;
  private final TokenSet myWhitespaces;
  private final TokenSet myComments;
  private IElementType[] myLexTypes = new IElementType[64];
  private int[] myLexStarts = new int[65];
  private int myLexemeCount;
  private int myCurrentLexeme;
  private final List<ProductionMarker> myProduction = new ArrayList<>();
  private final com.intellij.lang.Language myLanguage; // the language whose tree is built: its AST factory makes the inner nodes

  @Override
  public boolean isWhitespaceOrComment(IElementType type) { return myWhitespaces.contains(type) || myComments.contains(type); }

  public PsiBuilderImpl(ParserDefinition definition, Lexer lexer, CharSequence text) {
    myText = text;
    myLanguage = definition.getFileNodeType() == null ? null : definition.getFileNodeType().getLanguage();
    myWhitespaces = definition.getWhitespaceTokens();
    myComments = definition.getCommentTokens();
    lexer.start(text);
    int lastEnd = 0;
    for (IElementType type; (type = lexer.getTokenType()) != null; lexer.advance()) {
      int start = lexer.getTokenStart();
      if (start > lastEnd) addLexeme(TokenType.BAD_CHARACTER, lastEnd); // text the lexer skipped
      if (lexer.getTokenEnd() <= start && start < text.length()) { LOG.error("Empty token " + type + " at " + start); break; }
      addLexeme(type, start);
      lastEnd = lexer.getTokenEnd();
    }
    if (lastEnd < text.length()) addLexeme(TokenType.BAD_CHARACTER, lastEnd);
    myLexStarts[myLexemeCount] = text.length();
  }

  private void addLexeme(IElementType type, int start) {
    if (myLexemeCount + 1 >= myLexTypes.length) {
      myLexTypes = Arrays.copyOf(myLexTypes, myLexTypes.length * 2);
      myLexStarts = Arrays.copyOf(myLexStarts, myLexStarts.length * 2);
    }
    myLexTypes[myLexemeCount] = type;
    myLexStarts[myLexemeCount++] = start;
  }

  private boolean whitespaceOrComment(IElementType type) { return myWhitespaces.contains(type) || myComments.contains(type); }

  private void skipWhitespace() {
    while (myCurrentLexeme < myLexemeCount && whitespaceOrComment(myLexTypes[myCurrentLexeme])) myCurrentLexeme++;
  }

  @Override public CharSequence getOriginalText() { return myText; }
  @Override public void advanceLexer() { if (myCurrentLexeme < myLexemeCount) myCurrentLexeme++; skipWhitespace(); }
  @Override public IElementType getTokenType() { skipWhitespace(); return eof() ? null : myLexTypes[myCurrentLexeme]; }
  @Override public boolean eof() { skipWhitespace(); return myCurrentLexeme >= myLexemeCount; }
  @Override public int getCurrentOffset() { skipWhitespace(); return myLexStarts[myCurrentLexeme]; }
  @Override public int rawTokenIndex() { skipWhitespace(); return myCurrentLexeme; }

  @Override
  public String getTokenText() {
    if (eof()) return null;
    return myText.subSequence(myLexStarts[myCurrentLexeme], myLexStarts[myCurrentLexeme + 1]).toString();
  }

  @Override
  public IElementType rawLookup(int steps) {
    int i = myCurrentLexeme + steps;
    return i >= 0 && i < myLexemeCount ? myLexTypes[i] : null;
  }

  @Override
  public int rawTokenTypeStart(int steps) {
    // Clamped: a step before the first token gives 0, where the platform gives -1.
    int i = Math.max(0, Math.min(myLexemeCount, myCurrentLexeme + steps));
    return myLexStarts[i];
  }

  @Override
  public IElementType lookAhead(int steps) {
    skipWhitespace();
    int i = myCurrentLexeme;
    for (int n = 0; i < myLexemeCount; i++) {
      if (whitespaceOrComment(myLexTypes[i])) continue;
      if (n++ == steps) return myLexTypes[i];
    }
    return null;
  }

  @Override
  public void remapCurrentToken(IElementType type) {
    skipWhitespace();
    if (myCurrentLexeme < myLexemeCount) myLexTypes[myCurrentLexeme] = type;
  }

  @Override
  public Marker mark() {
    if (!myProduction.isEmpty()) skipWhitespace();
    StartMarker marker = new StartMarker(myCurrentLexeme);
    myProduction.add(marker);
    return marker;
  }

  /**
   * Unlike the platform, a second error at the same token is added again, not dropped.
   */
  @Override
  public void error(String messageText) { mark().error(messageText); }

  @Override
  public LighterASTNode getLatestDoneMarker() {
    for (int i = myProduction.size() - 1; i >= 0; i--) {
      if (myProduction.get(i) instanceof DoneMarker) return ((DoneMarker)myProduction.get(i)).myStart;
    }
    return null;
  }

  public abstract static class ProductionMarker {
    int myLexemeIndex;
    int myPosition; // the token index after the edges are bound

    ProductionMarker(int lexemeIndex) { myLexemeIndex = lexemeIndex; }

    /** Gives the (done) node another type. */
    public void remapTokenType(IElementType type) { throw new UnsupportedOperationException("Not a node's start: " + this); }
  }

  private static final class DoneMarker extends ProductionMarker {
    final StartMarker myStart;

    DoneMarker(StartMarker start, int lexemeIndex) {
      super(lexemeIndex);
      myStart = start;
    }
  }

  private final class StartMarker extends ProductionMarker implements Marker {
    IElementType myType;
    DoneMarker myDone;
    String myErrorMessage;
    boolean myCollapsed;
    com.intellij.lang.WhitespacesAndCommentsBinder myLeftBinder, myRightBinder;

    StartMarker(int lexemeIndex) { super(lexemeIndex); }

    private int index() {
      int i = myProduction.lastIndexOf(this);
      if (i < 0) throw new IllegalStateException("Marker already dropped or rolled back");
      return i;
    }

    @Override
    public Marker precede() {
      StartMarker marker = new StartMarker(myLexemeIndex);
      myProduction.add(index(), marker);
      return marker;
    }

    @Override
    public void drop() {
      myProduction.remove(index());
      if (myDone != null) myProduction.remove(myProduction.lastIndexOf(myDone));
    }

    @Override
    public void rollbackTo() {
      int i = index();
      myCurrentLexeme = myLexemeIndex;
      myProduction.subList(i, myProduction.size()).clear();
    }

    @Override
    public void done(IElementType type) {
      if (myDone != null) throw new IllegalStateException("Marker already done: " + myType);
      myType = type;
      myDone = new DoneMarker(this, myCurrentLexeme);
      myProduction.add(myDone);
    }

    @Override
    public void collapse(IElementType type) {
      done(type);
      myCollapsed = true;
    }

    @Override
    public void doneBefore(IElementType type, Marker before) {
      if (myDone != null) throw new IllegalStateException("Marker already done: " + myType);
      StartMarker next = (StartMarker)before;
      myType = type;
      myDone = new DoneMarker(this, next.myLexemeIndex);
      myProduction.add(next.index(), myDone);
    }

    @Override
    public void remapTokenType(IElementType type) { myType = type; }

    @Override
    public void error(String message) {
      myErrorMessage = message;
      done(TokenType.ERROR_ELEMENT);
    }

    @Override
    public void setCustomEdgeTokenBinders(com.intellij.lang.WhitespacesAndCommentsBinder left, com.intellij.lang.WhitespacesAndCommentsBinder right) {
      myLeftBinder = left;
      myRightBinder = right;
    }

    @Override public IElementType getTokenType() { return myType; }
    @Override public int getStartOffset() { return myLexStarts[myLexemeIndex]; }
    @Override public int getEndOffset() { return myDone == null ? getCurrentOffset() : myLexStarts[myDone.myLexemeIndex]; }
    @Override public String toString() { return "Marker(" + myType + " at " + getStartOffset() + ")"; }
  }

  @Override
  public ASTNode getTreeBuilt() {
    if (myProduction.isEmpty()) throw new IllegalStateException("Parser made no root marker");
    StartMarker root = (StartMarker)myProduction.get(0);
    if (root.myDone == null) throw new IllegalStateException("The root marker is not done");
    bindEdges(root);
    Deque<CompositeElement> stack = new ArrayDeque<>();
    Deque<StartMarker> markers = new ArrayDeque<>(); // the marker of each node on the stack (a node's type may be its own)
    CompositeElement rootNode = ASTFactory.composite(root.myType, myLanguage);
    stack.push(rootNode);
    markers.push(root);
    int lexeme = 0;
    for (int i = 1; i < myProduction.size(); i++) {
      ProductionMarker item = myProduction.get(i);
      lexeme = insertLeaves(stack.peek(), lexeme, item.myPosition);
      if (item instanceof StartMarker) {
        StartMarker marker = (StartMarker)item;
        if (marker.myDone == null) throw new IllegalStateException("Marker not done: " + marker);
        if (marker.myCollapsed) {
          int end = marker.myDone.myPosition;
          stack.peek().rawAddChild(ASTFactory.collapsed(marker.myType, myText.subSequence(myLexStarts[lexeme], myLexStarts[end])), null);
          lexeme = end;
          while (myProduction.get(i) != marker.myDone) i++;
          continue;
        }
        CompositeElement node = marker.myType == TokenType.ERROR_ELEMENT
                                ? new PsiErrorElementImpl(marker.myErrorMessage) : ASTFactory.composite(marker.myType, myLanguage);
        stack.peek().rawAddChild(node, null);
        stack.push(node);
        markers.push(marker);
      }
      else {
        DoneMarker done = (DoneMarker)item;
        if (done.myStart == root) break;
        stack.pop();
        if (markers.pop() != done.myStart) throw new IllegalStateException("Unbalanced markers at " + done.myStart);
      }
    }
    // Tokens after the root marker's done silently join the root; the platform reports them as not
    // inserted into the tree.
    insertLeaves(rootNode, lexeme, myLexemeCount);
    return rootNode;
  }

  private int insertLeaves(CompositeElement parent, int from, int to) {
    for (int i = from; i < to; i++) {
      int start = myLexStarts[i], end = myLexStarts[i + 1];
      if (start == end) continue;
      IElementType type = myLexTypes[i];
      CharSequence text = myText.subSequence(start, end);
      TreeElement leaf = myWhitespaces.contains(type) ? new PsiWhiteSpaceImpl(type, text)
                         : myComments.contains(type) && type instanceof ILazyParseableElementType ? ASTFactory.lazy((ILazyParseableElementType)type, text)
                         : myComments.contains(type) ? new PsiCommentImpl(type, text)
                         : ASTFactory.leaf(type, text);
      parent.rawAddChild(leaf, null);
    }
    return Math.max(from, to);
  }

  /** Moves each node's edges across the white space and comments there, keeping markers in order. */
  private void bindEdges(StartMarker root) {
    int last = myProduction.lastIndexOf(root.myDone);
    if (last != myProduction.size() - 1) throw new IllegalStateException("Markers after the root marker is done");
    for (ProductionMarker item : myProduction) {
      StartMarker start = item instanceof StartMarker ? (StartMarker)item : ((DoneMarker)item).myStart;
      int a = start.myLexemeIndex, b = start.myDone == null ? a : start.myDone.myLexemeIndex;
      if (start == root) item.myPosition = item == root ? 0 : myLexemeCount;
      else if (a == b) item.myPosition = moveLeft(a, 0);
      else if (item == start) item.myPosition = bind(moveRight(a, b), start.myLeftBinder, true);
      else item.myPosition = bind(moveLeft(b, a), start.myRightBinder, false);
    }
    for (int i = 1; i < myProduction.size(); i++) {
      ProductionMarker item = myProduction.get(i);
      item.myPosition = Math.max(item.myPosition, myProduction.get(i - 1).myPosition);
    }
  }

  /** The edge at index moved among the white space and comments on its outer side, as the binder says (none: it stays). */
  private int bind(int index, com.intellij.lang.WhitespacesAndCommentsBinder binder, boolean left) {
    if (binder == null) return index;
    int from = left ? moveLeft(index, 0) : index, to = left ? index : moveRight(index, myLexemeCount);
    List<IElementType> tokens = new ArrayList<>(Arrays.asList(myLexTypes).subList(from, to));
    int k = binder.getEdgePosition(tokens, left ? from == 0 : to == myLexemeCount,
                                   i -> myText.subSequence(myLexStarts[from + i], myLexStarts[from + i + 1]));
    return from + Math.max(0, Math.min(k, tokens.size()));
  }

  private int moveLeft(int index, int bound) {
    int i = index;
    while (i > bound && whitespaceOrComment(myLexTypes[i - 1])) i--;
    return i;
  }

  private int moveRight(int index, int bound) {
    int i = index;
    while (i < bound && whitespaceOrComment(myLexTypes[i])) i++;
    return i;
  }
}

// Stand-in for the IDE's RegExp plug-in: lexer, parser and file of JavaScript's regular expressions (lang.parserDefinition of
// JSRegexp, also taken by its unicode dialect). A pattern is branches split by "|"; a branch is atoms (a character, an escape, a
// class "[...]", a group "(...)", "(?:...)", "(?<name>...)", "(?P<name>...)", a lookaround), each optionally quantified. Errors: a group or class
// not closed, a ")" with no group open, a quantifier with nothing before it.
package org.intellij.lang.regexp.ecmascript;

import com.intellij.extapi.psi.ASTWrapperPsiElement;
import com.intellij.extapi.psi.PsiFileBase;
import com.intellij.lang.ASTNode;
import com.intellij.lang.Language;
import com.intellij.lang.ParserDefinition;
import com.intellij.lang.PsiBuilder;
import com.intellij.lang.PsiParser;
import com.intellij.lexer.Lexer;
import com.intellij.lexer.LexerBase;
import com.intellij.openapi.project.Project;
import com.intellij.psi.FileViewProvider;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.tree.IElementType;
import com.intellij.psi.tree.IFileElementType;
import com.intellij.psi.tree.TokenSet;
import com.intellij.psi.util.PsiTreeUtil;
import org.intellij.lang.regexp.RegExpFile;
import org.intellij.lang.regexp.psi.RegExpGroup;

import java.util.List;

public class EcmaScriptRegexpParserDefinition implements ParserDefinition {
  static final IFileElementType FILE = new IFileElementType("REGEXP_FILE", EcmaScriptRegexpLanguage.INSTANCE);
  static final IElementType CHAR = new IElementType("CHARACTER", EcmaScriptRegexpLanguage.INSTANCE);
  static final IElementType ESCAPE = new IElementType("ESCAPE", EcmaScriptRegexpLanguage.INSTANCE);
  static final IElementType CLASS = new IElementType("CLASS", EcmaScriptRegexpLanguage.INSTANCE);
  static final IElementType GROUP_BEGIN = new IElementType("GROUP_BEGIN", EcmaScriptRegexpLanguage.INSTANCE);
  static final IElementType GROUP_END = new IElementType("GROUP_END", EcmaScriptRegexpLanguage.INSTANCE);
  static final IElementType UNION = new IElementType("UNION", EcmaScriptRegexpLanguage.INSTANCE);
  static final IElementType QUANTIFIER = new IElementType("QUANTIFIER", EcmaScriptRegexpLanguage.INSTANCE);
  static final IElementType BRANCH = new IElementType("BRANCH", EcmaScriptRegexpLanguage.INSTANCE);
  static final IElementType GROUP = new IElementType("GROUP", EcmaScriptRegexpLanguage.INSTANCE);
  static final IElementType CLOSURE = new IElementType("CLOSURE", EcmaScriptRegexpLanguage.INSTANCE);

  @Override public Lexer createLexer(Project project) { return new RegexpLexer(); }
  @Override public PsiParser createParser(Project project) { return new RegexpParser(); }
  @Override public IFileElementType getFileNodeType() { return FILE; }
  @Override public TokenSet getWhitespaceTokens() { return TokenSet.EMPTY; }
  @Override public TokenSet getCommentTokens() { return TokenSet.EMPTY; }
  @Override public TokenSet getStringLiteralElements() { return TokenSet.EMPTY; }
  @Override public PsiFile createFile(FileViewProvider viewProvider) { return new RegexpFile(viewProvider); }

  @Override
  public PsiElement createElement(ASTNode node) {
    // Only groups get their own PSI class here. The plug-in also builds its own elements for
    // characters, classes and quantifiers, so no RegExpChar ever appears in this tree.
    return node.getElementType() == GROUP ? new Group(node) : new ASTWrapperPsiElement(node);
  }

  static final class RegexpLexer extends LexerBase {
    private CharSequence myBuffer;
    private int myEnd;
    private int myTokenStart;
    private int myTokenEnd;
    private IElementType myTokenType;

    @Override
    public void start(CharSequence buffer, int startOffset, int endOffset, int initialState) {
      myBuffer = buffer;
      myEnd = endOffset;
      myTokenEnd = startOffset;
      advance();
    }

    @Override public IElementType getTokenType() { return myTokenType; }
    @Override public int getTokenStart() { return myTokenStart; }
    @Override public int getTokenEnd() { return myTokenEnd; }
    @Override public CharSequence getBufferSequence() { return myBuffer; }
    @Override public int getBufferEnd() { return myEnd; }

    @Override
    public void advance() {
      int pos = myTokenStart = myTokenEnd;
      if (pos >= myEnd) {
        myTokenType = null;
        return;
      }
      char c = myBuffer.charAt(pos);
      if (c == '\\') {
        myTokenType = ESCAPE;
        myTokenEnd = Math.min(pos + 2, myEnd);
      }
      else if (c == '[') {
        pos++;
        while (pos < myEnd && myBuffer.charAt(pos) != ']') pos += myBuffer.charAt(pos) == '\\' ? 2 : 1;
        myTokenType = CLASS;
        myTokenEnd = Math.min(pos + 1, myEnd);
      }
      else if (c == '(') {
        String rest = myBuffer.subSequence(pos, myEnd).toString();
        int length = rest.startsWith("(?<=") || rest.startsWith("(?<!") ? 4 : rest.startsWith("(?:") || rest.startsWith("(?=") || rest.startsWith("(?!") ? 3 : 1;
        if (length == 1 && (rest.startsWith("(?<") || rest.startsWith("(?P<")) && rest.indexOf('>') > 0) length = rest.indexOf('>') + 1;
        myTokenType = GROUP_BEGIN;
        myTokenEnd = pos + length;
      }
      else if (c == '{' && pos + 1 < myEnd && Character.isDigit(myBuffer.charAt(pos + 1))) {
        while (pos < myEnd && myBuffer.charAt(pos) != '}') pos++;
        myTokenType = QUANTIFIER;
        myTokenEnd = Math.min(pos + 1, myEnd);
        if (myTokenEnd < myEnd && myBuffer.charAt(myTokenEnd) == '?') myTokenEnd++;
      }
      else {
        myTokenType = c == ')' ? GROUP_END : c == '|' ? UNION : "*+?".indexOf(c) >= 0 ? QUANTIFIER : CHAR;
        myTokenEnd = pos + (myTokenType == QUANTIFIER && pos + 1 < myEnd && myBuffer.charAt(pos + 1) == '?' ? 2 : 1);
      }
    }
  }

  static final class RegexpParser implements PsiParser {
    private PsiBuilder b;

    @Override
    public ASTNode parse(IElementType root, PsiBuilder builder) {
      b = builder;
      PsiBuilder.Marker file = b.mark();
      pattern();
      while (!b.eof()) {
        PsiBuilder.Marker error = b.mark();
        b.advanceLexer();
        error.error("Unmatched closing ')'");
        pattern();
      }
      file.done(root);
      return b.getTreeBuilt();
    }

    private void pattern() {
      branch();
      while (b.getTokenType() == UNION) {
        b.advanceLexer();
        branch();
      }
    }

    private void branch() {
      PsiBuilder.Marker branch = b.mark();
      while (!b.eof() && b.getTokenType() != UNION && b.getTokenType() != GROUP_END) {
        PsiBuilder.Marker atom = b.mark();
        if (b.getTokenType() == QUANTIFIER) {
          b.advanceLexer();
          atom.error("Dangling metacharacter");
          continue;
        }
        if (b.getTokenType() == GROUP_BEGIN) {
          PsiBuilder.Marker group = b.mark();
          b.advanceLexer();
          pattern();
          if (b.getTokenType() == GROUP_END) b.advanceLexer();
          else b.error("Unclosed group");
          group.done(GROUP);
        }
        else {
          boolean unclosedClass = b.getTokenType() == CLASS && !b.getTokenText().endsWith("]");
          b.advanceLexer();
          if (unclosedClass) b.error("Unclosed character class");
        }
        if (b.getTokenType() == QUANTIFIER) {
          b.advanceLexer();
          atom.done(CLOSURE);
        }
        else {
          atom.drop();
        }
      }
      branch.done(BRANCH);
    }
  }

  static final class RegexpFile extends PsiFileBase implements RegExpFile {
    RegexpFile(FileViewProvider viewProvider) { super(viewProvider, viewProvider.getBaseLanguage()); }

    @Override
    public List<? extends PsiElement> getGroups() { return List.copyOf(PsiTreeUtil.findChildrenOfType(this, Group.class)); }
  }

  static final class Group extends ASTWrapperPsiElement implements RegExpGroup {
    Group(ASTNode node) { super(node); }

    @Override
    public Type getType() {
      String text = getText();
      if (text.startsWith("(?<=")) return Type.POSITIVE_LOOKBEHIND;
      if (text.startsWith("(?<!")) return Type.NEGATIVE_LOOKBEHIND;
      if (text.startsWith("(?<")) return Type.NAMED_GROUP;
      if (text.startsWith("(?P<")) return Type.PYTHON_NAMED_GROUP;
      if (text.startsWith("(?:")) return Type.NON_CAPTURING;
      if (text.startsWith("(?=")) return Type.POSITIVE_LOOKAHEAD;
      if (text.startsWith("(?!")) return Type.NEGATIVE_LOOKAHEAD;
      return Type.CAPTURING_GROUP;
    }

    @Override
    public boolean isAnyNamedGroup() { return getType() == Type.NAMED_GROUP || getType() == Type.PYTHON_NAMED_GROUP; }

    @Override
    public String getGroupName() { return isAnyNamedGroup() ? getText().substring(getText().indexOf('<') + 1, getText().indexOf('>')) : null; }
  }
}

// Stand-in for the host IDE's RegExp plug-in: the parser of regular expressions: a pattern is branches separated by "|", a branch
// atoms (characters, classes, groups), each possibly quantified (a closure).
package org.intellij.lang.regexp;

import com.intellij.lang.ASTNode;
import com.intellij.lang.PsiBuilder;
import com.intellij.lang.PsiParser;
import com.intellij.psi.tree.IElementType;

public class RegExpParser implements PsiParser {
  @Override
  public ASTNode parse(IElementType root, PsiBuilder builder) {
    PsiBuilder.Marker file = builder.mark();
    while (!builder.eof()) {
      pattern(builder);
      if (builder.getTokenType() == RegExpTT.GROUP_END) {
        PsiBuilder.Marker error = builder.mark();
        builder.advanceLexer();
        error.error("Unmatched closing ')'");
      }
    }
    file.done(root);
    return builder.getTreeBuilt();
  }

  private static void pattern(PsiBuilder builder) {
    PsiBuilder.Marker pattern = builder.mark();
    branch(builder);
    while (builder.getTokenType() == RegExpTT.UNION) {
      builder.advanceLexer();
      branch(builder);
    }
    pattern.done(RegExpTT.PATTERN);
  }

  private static void branch(PsiBuilder builder) {
    PsiBuilder.Marker branch = builder.mark();
    while (!builder.eof() && builder.getTokenType() != RegExpTT.UNION && builder.getTokenType() != RegExpTT.GROUP_END) {
      PsiBuilder.Marker atom = builder.mark();
      IElementType type = builder.getTokenType();
      if (type == RegExpTT.QUANTIFIER) {
        builder.advanceLexer();
        atom.error("Dangling metacharacter");
        continue;
      }
      if (type == RegExpTT.GROUP_BEGIN) {
        builder.advanceLexer();
        pattern(builder);
        if (builder.getTokenType() == RegExpTT.GROUP_END) builder.advanceLexer();
        else builder.error("Unclosed group");
        atom.done(RegExpTT.GROUP);
      }
      else if (type == RegExpTT.CLASS_BEGIN) {
        builder.advanceLexer();
        while (!builder.eof() && builder.getTokenType() != RegExpTT.CLASS_END) builder.advanceLexer();
        if (builder.getTokenType() == RegExpTT.CLASS_END) builder.advanceLexer();
        else builder.error("Unclosed character class");
        atom.done(RegExpTT.CLASS);
      }
      else if (type == RegExpTT.BAD_CHARACTER) {
        builder.advanceLexer();
        atom.error("Illegal/unsupported escape sequence");
        continue;
      }
      else {
        builder.advanceLexer();
        if (builder.getTokenType() == RegExpTT.QUANTIFIER) {
          builder.advanceLexer();
          atom.done(RegExpTT.CLOSURE);
        }
        else {
          atom.drop();
        }
        continue;
      }
      if (builder.getTokenType() == RegExpTT.QUANTIFIER) {
        PsiBuilder.Marker closure = atom.precede();
        builder.advanceLexer();
        closure.done(RegExpTT.CLOSURE);
      }
    }
    branch.done(RegExpTT.BRANCH);
  }
}

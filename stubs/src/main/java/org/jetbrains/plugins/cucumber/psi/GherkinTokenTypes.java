// Stand-in for the IDE's Cucumber plug-in: the token types of Gherkin.
package org.jetbrains.plugins.cucumber.psi;

import com.intellij.psi.TokenType;
import com.intellij.psi.tree.IElementType;
import com.intellij.psi.tree.TokenSet;

public final class GherkinTokenTypes {
  private GherkinTokenTypes() { }

  public static final IElementType COMMENT = token("COMMENT");
  public static final IElementType TEXT = token("TEXT");
  public static final IElementType TAG = token("TAG");
  public static final IElementType COLON = token("COLON");
  public static final IElementType FEATURE_KEYWORD = token("FEATURE_KEYWORD");
  public static final IElementType RULE_KEYWORD = token("RULE_KEYWORD");
  public static final IElementType BACKGROUND_KEYWORD = token("BACKGROUND_KEYWORD");
  public static final IElementType SCENARIO_KEYWORD = token("SCENARIO_KEYWORD");
  public static final IElementType SCENARIO_OUTLINE_KEYWORD = token("SCENARIO_OUTLINE_KEYWORD");
  public static final IElementType EXAMPLES_KEYWORD = token("EXAMPLES_KEYWORD");
  public static final IElementType STEP_KEYWORD = token("STEP_KEYWORD");
  public static final IElementType STEP_PARAMETER_BRACE = token("STEP_PARAMETER_BRACE");
  public static final IElementType STEP_PARAMETER_TEXT = token("STEP_PARAMETER_TEXT");
  public static final IElementType PIPE = token("PIPE");
  public static final IElementType TABLE_CELL = token("TABLE_CELL");
  public static final IElementType PYSTRING = token("PYSTRING_QUOTES");
  public static final IElementType PYSTRING_TEXT = token("PYSTRING_TEXT");

  public static final TokenSet WHITESPACE = TokenSet.create(TokenType.WHITE_SPACE);
  public static final TokenSet COMMENTS = TokenSet.create(COMMENT);

  private static IElementType token(String name) { return new IElementType(name, GherkinLanguage.INSTANCE); }
}

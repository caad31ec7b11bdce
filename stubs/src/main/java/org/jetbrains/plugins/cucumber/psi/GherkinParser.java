// Stand-in for the IDE's Cucumber plug-in: the Gherkin parser: features with their description, background, scenarios, scenario
// outlines with examples, rules; steps with a table or a doc string; tags before features, scenarios and examples.
package org.jetbrains.plugins.cucumber.psi;

import com.intellij.lang.ASTNode;
import com.intellij.lang.PsiBuilder;
import com.intellij.lang.PsiParser;
import com.intellij.psi.tree.IElementType;

import static org.jetbrains.plugins.cucumber.psi.GherkinTokenTypes.*;

public class GherkinParser implements PsiParser {
  private PsiBuilder b;

  @Override
  public ASTNode parse(IElementType root, PsiBuilder builder) {
    b = builder;
    PsiBuilder.Marker file = b.mark();
    while (!b.eof()) {
      if (keywordAfterTags() == FEATURE_KEYWORD) parseFeature();
      else {
        PsiBuilder.Marker error = b.mark();
        b.advanceLexer();
        error.error("Feature expected");
      }
    }
    file.done(root);
    return b.getTreeBuilt();
  }

  private boolean at(IElementType type) { return b.getTokenType() == type; }

  /** The keyword after the tags here (the current token when there are none). */
  private IElementType keywordAfterTags() {
    int i = 0;
    while (b.lookAhead(i) == TAG) i++;
    return b.lookAhead(i);
  }

  /** True when a line break stands between the previous token and the current one. */
  private boolean atNewLine() {
    CharSequence text = b.getOriginalText();
    for (int i = b.getCurrentOffset() - 1; i >= 0; i--) {
      char c = text.charAt(i);
      if (c == '\n' || c == '\r') return true;
      if (c != ' ' && c != '\t') return false;
    }
    return true;
  }

  private void parseTags() {
    while (at(TAG)) {
      PsiBuilder.Marker tag = b.mark();
      b.advanceLexer();
      tag.done(GherkinElementTypes.TAG);
    }
  }

  /** The keyword, its colon, the title on its line, then the description lines. */
  private void parseHeader() {
    b.advanceLexer();
    if (at(COLON)) b.advanceLexer();
    if (at(TEXT) && !atNewLine()) b.advanceLexer();
    while (at(TEXT)) b.advanceLexer();
  }

  private void parseFeature() {
    PsiBuilder.Marker feature = b.mark();
    parseTags();
    parseHeader();
    while (!b.eof()) {
      IElementType keyword = keywordAfterTags();
      if (keyword == FEATURE_KEYWORD) break;
      if (keyword == RULE_KEYWORD) parseRule();
      else if (!parseScenario(keyword)) {
        PsiBuilder.Marker error = b.mark();
        b.advanceLexer();
        error.error("Scenario expected");
      }
    }
    feature.done(GherkinElementTypes.FEATURE);
  }

  private void parseRule() {
    PsiBuilder.Marker rule = b.mark();
    parseTags();
    parseHeader();
    while (!b.eof() && parseScenario(keywordAfterTags())) { }
    rule.done(GherkinElementTypes.RULE);
  }

  /** A background, scenario or outline starting here; false when none does. */
  private boolean parseScenario(IElementType keyword) {
    if (keyword != BACKGROUND_KEYWORD && keyword != SCENARIO_KEYWORD && keyword != SCENARIO_OUTLINE_KEYWORD) return false;
    PsiBuilder.Marker scenario = b.mark();
    parseTags();
    parseHeader();
    while (at(STEP_KEYWORD)) parseStep();
    if (keyword == SCENARIO_OUTLINE_KEYWORD) {
      while (keywordAfterTags() == EXAMPLES_KEYWORD) {
        PsiBuilder.Marker examples = b.mark();
        parseTags();
        parseHeader();
        if (at(PIPE)) parseTable();
        examples.done(GherkinElementTypes.EXAMPLES_BLOCK);
      }
    }
    scenario.done(keyword == SCENARIO_OUTLINE_KEYWORD ? GherkinElementTypes.SCENARIO_OUTLINE : GherkinElementTypes.SCENARIO);
    return true;
  }

  private void parseStep() {
    PsiBuilder.Marker step = b.mark();
    b.advanceLexer();
    while ((at(TEXT) || at(STEP_PARAMETER_BRACE) || at(STEP_PARAMETER_TEXT)) && !atNewLine()) b.advanceLexer();
    if (at(PIPE)) parseTable();
    else if (at(PYSTRING)) {
      PsiBuilder.Marker pystring = b.mark();
      b.advanceLexer();
      if (at(TEXT) && !atNewLine()) b.advanceLexer();
      if (at(PYSTRING_TEXT)) b.advanceLexer();
      if (at(PYSTRING)) b.advanceLexer();
      else b.error("Closing quotes expected");
      pystring.done(GherkinElementTypes.PYSTRING);
    }
    step.done(GherkinElementTypes.STEP);
  }

  private void parseTable() {
    PsiBuilder.Marker table = b.mark();
    boolean header = true;
    while (at(PIPE)) {
      PsiBuilder.Marker row = b.mark();
      b.advanceLexer();
      while ((at(PIPE) || at(TABLE_CELL) || at(TEXT)) && !atNewLine()) b.advanceLexer();
      row.done(header ? GherkinElementTypes.TABLE_HEADER_ROW : GherkinElementTypes.TABLE_ROW);
      header = false;
    }
    table.done(GherkinElementTypes.TABLE);
  }
}

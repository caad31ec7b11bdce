// Stand-in for the IDE's Cucumber plug-in: the node types of Gherkin's tree.
package org.jetbrains.plugins.cucumber.psi;

import com.intellij.psi.tree.IElementType;
import com.intellij.psi.tree.IFileElementType;

public final class GherkinElementTypes {
  private GherkinElementTypes() { }

  public static final IFileElementType GHERKIN_FILE = new IFileElementType("GHERKIN_FILE", GherkinLanguage.INSTANCE);
  public static final IElementType FEATURE = type("FEATURE");
  public static final IElementType RULE = type("RULE");
  public static final IElementType SCENARIO = type("SCENARIO");
  public static final IElementType SCENARIO_OUTLINE = type("SCENARIO_OUTLINE");
  public static final IElementType EXAMPLES_BLOCK = type("EXAMPLES_BLOCK");
  public static final IElementType STEP = type("STEP");
  public static final IElementType TABLE = type("TABLE");
  public static final IElementType TABLE_HEADER_ROW = type("TABLE_HEADER_ROW");
  public static final IElementType TABLE_ROW = type("TABLE_ROW");
  public static final IElementType PYSTRING = type("PYSTRING");
  public static final IElementType TAG = type("TAG");

  private static IElementType type(String name) { return new IElementType(name, GherkinLanguage.INSTANCE); }
}

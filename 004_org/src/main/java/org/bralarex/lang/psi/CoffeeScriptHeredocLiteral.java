package org.bralarex.lang.psi;

import com.intellij.lang.javascript.psi.impl.JSLiteralExpressionImpl;
import com.intellij.psi.tree.IElementType;

/** A CoffeeScript heredoc literal ('''...''' / """...""" without interpolations): a valid host for injected languages. */
public class CoffeeScriptHeredocLiteral extends JSLiteralExpressionImpl {
  public CoffeeScriptHeredocLiteral(IElementType type) {
    super(type);
  }

  /**
   * Always true, so other languages can be injected into any heredoc literal.
   */
  @Override
  public boolean isValidHost() {
    return true;
  }
}

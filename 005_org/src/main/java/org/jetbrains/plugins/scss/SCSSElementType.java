package org.jetbrains.plugins.scss;

import com.intellij.lang.ASTNode;
import com.intellij.psi.css.impl.CssAtRuleImpl;
import com.intellij.psi.css.impl.CssElementImpl;
import com.intellij.psi.css.impl.CssElementType;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.plugins.scss.psi.SassScssAtRootQueryValueImpl;
import org.jetbrains.plugins.scss.psi.SassScssIncludeImpl;
import org.jetbrains.plugins.scss.psi.SassScssVariableImpl;

/**
 * A node type of SCSS (shared by the indented Sass syntax). Its nodes are their own elements: the variable, include, at-root and
 * at-root query value nodes have elements of their own kind, the others are plain CSS elements.
 */
public class SCSSElementType extends CssElementType {
  public SCSSElementType(@NotNull @NonNls String debugName) {
    super(debugName, SCSSLanguage.INSTANCE);
  }

  @Override
  public ASTNode createCompositeNode() {
    // Compared by identity with the shared constants, so another type with the same debug name
    // falls through to a plain CSS element.
    if (this == SCSSElementTypes.SCSS_VARIABLE) return new SassScssVariableImpl(this);
    if (this == SCSSElementTypes.SCSS_INCLUDE) return new SassScssIncludeImpl(this);
    // The at-root node reuses the CSS at-rule element rather than a class of its own.
    if (this == SCSSElementTypes.SCSS_AT_ROOT) return new CssAtRuleImpl(this);
    if (this == SCSSElementTypes.SCSS_AT_ROOT_QUERY_VALUE) return new SassScssAtRootQueryValueImpl(this);
    return new CssElementImpl(this);
  }
}

package org.jetbrains.plugins.less.psi;

import com.intellij.psi.css.CssNamedElement;

import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.less.psi.impl.LessParameterList;

/**
 * A mixin: a definition with parameters (LESSRegularMixin) or a ruleset with a single class or id selector, which can be called as
 * one. Its name keeps the "." or "#", e.g. ".bordered".
 */
public interface LESSMixin extends LessElement, CssNamedElement {
  /**
   * The name keeps its "." or "#", the same form the mixin index uses as its key.
   */
  @Override
  String getName();

  /** The parameter list, or null for a ruleset called as a mixin. */
  @Nullable
  LessParameterList getParameterListElement();
}

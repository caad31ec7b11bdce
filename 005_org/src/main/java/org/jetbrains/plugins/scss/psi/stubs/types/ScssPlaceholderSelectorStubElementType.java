package org.jetbrains.plugins.scss.psi.stubs.types;

import com.intellij.lang.ASTNode;
import com.intellij.psi.css.impl.stubs.base.CssNamedStub;

import org.jetbrains.plugins.scss.SCSSLanguage;
import org.jetbrains.plugins.scss.psi.SassScssPlaceholderSelector;
import org.jetbrains.plugins.scss.psi.SassScssPlaceholderSelectorImpl;
import org.jetbrains.plugins.scss.psi.stubs.ScssPlaceholderSelectorIndex;

public class ScssPlaceholderSelectorStubElementType extends SassScssNamedStubElementType<SassScssPlaceholderSelector> {
  public ScssPlaceholderSelectorStubElementType() {
    super("SCSS_PLACEHOLDER_SELECTOR", SCSSLanguage.INSTANCE, ScssPlaceholderSelectorIndex.KEY);
  }

  @Override
  public SassScssPlaceholderSelector createElement(ASTNode node) {
    return new SassScssPlaceholderSelectorImpl(node);
  }

  @Override
  public SassScssPlaceholderSelector createPsi(CssNamedStub<?> stub) {
    return new SassScssPlaceholderSelectorImpl(stub, this);
  }
}

package org.jetbrains.plugins.scss.psi;

import com.intellij.extapi.psi.StubBasedPsiElementBase;
import com.intellij.lang.ASTNode;
import com.intellij.lang.Language;
import com.intellij.navigation.ItemPresentation;
import com.intellij.psi.PsiFile;
import com.intellij.psi.css.CssNamedElement;
import com.intellij.psi.css.impl.CssNamedItemPresentation;
import com.intellij.psi.css.impl.stubs.base.CssNamedStubElementType;
import com.intellij.psi.stubs.StubElement;

import org.jetbrains.annotations.NotNull;

/**
 * Base of the named Sass and SCSS declarations that have stubs (variables, mixins, functions, placeholders): made from a tree
 * node when parsed, or from a stub when found through an index.
 */
public abstract class ScssNamedStubElement<T extends StubElement<?>> extends StubBasedPsiElementBase<T> implements CssNamedElement {
  public ScssNamedStubElement(@NotNull T stub, @NotNull CssNamedStubElementType nodeType) {
    super(stub, nodeType);
  }

  public ScssNamedStubElement(@NotNull ASTNode node) {
    super(node);
  }

  /** The language of the file the element is in (Sass or SCSS), as for the other style sheet elements. */
  @Override
  public Language getLanguage() {
    PsiFile file = getContainingFile();
    // Takes the file's language, so the same class reports Sass in Sass files and SCSS in SCSS
    // files. The superclass answer is used only when there is no file.
    return file != null ? file.getLanguage() : super.getLanguage();
  }

  @Override
  public ItemPresentation getPresentation() {
    // Shares the presentation of the other named CSS elements.
    return new CssNamedItemPresentation(this);
  }
}

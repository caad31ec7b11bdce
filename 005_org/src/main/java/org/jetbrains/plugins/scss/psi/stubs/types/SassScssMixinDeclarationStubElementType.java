package org.jetbrains.plugins.scss.psi.stubs.types;

import com.intellij.lang.ASTNode;
import com.intellij.lang.Language;
import com.intellij.psi.css.impl.stubs.base.CssNamedStub;

import org.jetbrains.plugins.scss.psi.SassScssMixinDeclaration;
import org.jetbrains.plugins.scss.psi.SassScssMixinDeclarationImpl;
import org.jetbrains.plugins.scss.psi.stubs.SassScssMixinIndex;

/**
 * The stub type of mixin declarations, one for each syntax (SCSS and the indented Sass one); both are indexed together.
 */
public abstract class SassScssMixinDeclarationStubElementType extends SassScssNamedStubElementType<SassScssMixinDeclaration> {
  protected SassScssMixinDeclarationStubElementType(String debugName, Language language) {
    // Both syntaxes pass the same key, so a lookup finds mixins from .sass and .scss files alike.
    super(debugName, language, SassScssMixinIndex.KEY);
  }

  @Override
  public SassScssMixinDeclaration createElement(ASTNode node) {
    return new SassScssMixinDeclarationImpl(node);
  }

  @Override
  public SassScssMixinDeclaration createPsi(CssNamedStub<?> stub) {
    // Built from the stub, so the file is not parsed. The stub holds only the name.
    return new SassScssMixinDeclarationImpl(stub, this);
  }
}

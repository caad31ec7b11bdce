package org.jetbrains.plugins.scss.psi.stubs.types;

import org.jetbrains.plugins.scss.SCSSLanguage;

/**
 * The SCSS syntax's mixin stub type. Its entries share the mixin index with the Sass syntax.
 */
public class ScssMixinDeclarationStubElementType extends SassScssMixinDeclarationStubElementType {
  public ScssMixinDeclarationStubElementType() {
    super("SCSS_MIXIN_DECLARATION", SCSSLanguage.INSTANCE);
  }
}

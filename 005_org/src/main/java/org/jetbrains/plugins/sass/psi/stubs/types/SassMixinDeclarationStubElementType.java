package org.jetbrains.plugins.sass.psi.stubs.types;

import org.jetbrains.plugins.sass.SASSLanguage;
import org.jetbrains.plugins.scss.psi.stubs.types.SassScssMixinDeclarationStubElementType;

/**
 * The stub type of mixin declarations of the indented syntax (=name or @mixin name), indexed with the SCSS ones.
 */
public class SassMixinDeclarationStubElementType extends SassScssMixinDeclarationStubElementType {
  public SassMixinDeclarationStubElementType() {
    // The name "SASS_MIXIN" keeps this type apart from the SCSS mixin type of the same base class.
    super("SASS_MIXIN", SASSLanguage.INSTANCE);
  }
}

package org.jetbrains.plugins.scss.psi.stubs.types;

import com.intellij.lang.ASTNode;
import com.intellij.psi.css.impl.stubs.base.CssNamedStub;

import org.jetbrains.plugins.scss.SCSSLanguage;
import org.jetbrains.plugins.scss.psi.SassScssFunctionDeclaration;
import org.jetbrains.plugins.scss.psi.SassScssFunctionDeclarationImpl;
import org.jetbrains.plugins.scss.psi.stubs.ScssFunctionsIndex;

/**
 * The stub type of SCSS function declarations. Names go to the functions index in normalized form,
 * so a call to my_double finds my-double.
 */
public class ScssFunctionDeclarationStubElementType extends SassScssNamedStubElementType<SassScssFunctionDeclaration> {
  public ScssFunctionDeclarationStubElementType() {
    super("SCSS_FUNCTION_DECLARATION", SCSSLanguage.INSTANCE, ScssFunctionsIndex.KEY);
  }

  @Override
  public SassScssFunctionDeclaration createElement(ASTNode node) {
    return new SassScssFunctionDeclarationImpl(node);
  }

  @Override
  public SassScssFunctionDeclaration createPsi(CssNamedStub<?> stub) {
    // Built from the stub with its name only, without parsing the file.
    return new SassScssFunctionDeclarationImpl(stub, this);
  }
}

package org.jetbrains.plugins.scss.psi.stubs.types;

/**
 * The stub type of the parameter list of a mixin or function declaration; its stub holds its parameters' stubs. As a parameter's,
 * its element is a plain one and nothing of it is indexed.
 */
public class SassScssParameterListStubElementType extends SassScssParameterStubElementType {
  public SassScssParameterListStubElementType() {
    // It has its own debug name, so the stub tree tells a list apart from a single parameter.
    super("SCSS_PARAMETER_LIST");
  }
}

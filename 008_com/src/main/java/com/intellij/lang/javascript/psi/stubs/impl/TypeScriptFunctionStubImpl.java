/*
 * TypeScript function stub that adds four boolean flags to the JS function stub: overload
 * declaration, overload implementation, having overload declarations, and optional. When the stub
 * is built from PSI, the constructor copies each value from the function into its flag, and the
 * getters read the flags back through the extended flags structure. The class also decides whether
 * the function goes into the qualified-name index and the global qualified-name index.
 */
package com.intellij.lang.javascript.psi.stubs.impl;

import com.intellij.lang.javascript.JSStubElementTypes;
import com.intellij.lang.javascript.index.flags.BooleanStructureElement;
import com.intellij.lang.javascript.index.flags.FlagsStructure;
import com.intellij.lang.javascript.psi.ecma6.TypeScriptFunction;
import com.intellij.lang.javascript.psi.ecma6.impl.TypeScriptFunctionImpl;
import com.intellij.lang.javascript.psi.stubs.TypeScriptFunctionStub;
import com.intellij.lang.typescript.psi.TypeScriptPsiUtil;
import com.intellij.psi.stubs.StubElement;
import com.intellij.psi.stubs.StubInputStream;

import java.io.IOException;

import org.jetbrains.annotations.NotNull;

public class TypeScriptFunctionStubImpl extends TypeScriptFunctionStubBaseImpl<TypeScriptFunction> implements TypeScriptFunctionStub {

  private static final BooleanStructureElement IS_OVERLOAD_DECLARATION_FLAG = new BooleanStructureElement();
  private static final BooleanStructureElement IS_OVERLOAD_IMPLEMENTATION_FLAG = new BooleanStructureElement();
  private static final BooleanStructureElement HAS_OVERLOAD = new BooleanStructureElement();
  private static final BooleanStructureElement IS_OPTIONAL = new BooleanStructureElement();

  /**
   * Extends the base function flag structure with the four flags; getFlagsStructure returns it so
   * readFlag and writeFlag on this stub use the combined set.
   */
  private static final FlagsStructure FLAGS_STRUCTURE = new FlagsStructure(JSFunctionStubBaseImpl.FLAGS_STRUCTURE,
                                                                           IS_OVERLOAD_DECLARATION_FLAG,
                                                                           IS_OVERLOAD_IMPLEMENTATION_FLAG,
                                                                           HAS_OVERLOAD,
                                                                           IS_OPTIONAL);

  public TypeScriptFunctionStubImpl(final TypeScriptFunction function, final StubElement parent) {
    super(function, parent, JSStubElementTypes.TYPESCRIPT_FUNCTION);
    // The flags are written only after super returns, from the values the PSI reports when the
    // stub is built.
    writeFlag(IS_OVERLOAD_DECLARATION_FLAG, function.isOverloadDeclaration());
    writeFlag(IS_OVERLOAD_IMPLEMENTATION_FLAG, function.isOverloadImplementation());
    writeFlag(HAS_OVERLOAD, function.hasOverloadDeclarations());
    writeFlag(IS_OPTIONAL, function.isOptional());
  }

  public TypeScriptFunctionStubImpl(final StubInputStream dataStream, final StubElement parentStub) throws IOException {
    // Unlike the PSI constructor, this one writes no flags itself.
    super(dataStream, parentStub, JSStubElementTypes.TYPESCRIPT_FUNCTION);
  }

  @Override
  public TypeScriptFunction createPsi() {
    return new TypeScriptFunctionImpl(this, JSStubElementTypes.TYPESCRIPT_FUNCTION);
  }

  @NotNull
  @Override
  protected FlagsStructure getFlagsStructure() {
    return FLAGS_STRUCTURE;
  }

  @Override
  protected boolean doIndexQualifiedName() {
    // Only top-level container members get a qualified-name entry, and overload declarations are
    // left out even then, so an overloaded top-level function is indexed only through its stubs
    // that are not overload declarations.
    return TypeScriptPsiUtil.isTopLevelContainerMember(this) && !isOverloadDeclaration();
  }

  @Override
  protected boolean doIndexForGlobalQualifiedNameIndex() {
    // Global qualified-name indexing follows the ancestor walk in
    // StubTreeUtil.isFromGlobalNamespace, so functions inside ES6 module files or external
    // TypeScript modules are excluded.
    return StubTreeUtil.isFromGlobalNamespace(this);
  }

  @Override
  public boolean isOverloadDeclaration() {
    return readFlag(IS_OVERLOAD_DECLARATION_FLAG);
  }

  @Override
  public boolean isOverloadImplementation() {
    return readFlag(IS_OVERLOAD_IMPLEMENTATION_FLAG);
  }

  @Override
  public boolean hasOverloadDeclarations() {
    return readFlag(HAS_OVERLOAD);
  }

  @Override
  public boolean isOptional() {
    return readFlag(IS_OPTIONAL);
  }
}

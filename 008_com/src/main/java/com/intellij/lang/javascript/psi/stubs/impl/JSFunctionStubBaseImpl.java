package com.intellij.lang.javascript.psi.stubs.impl;

import com.intellij.lang.javascript.index.flags.BooleanStructureElement;
import com.intellij.lang.javascript.index.flags.FlagsStructure;
import com.intellij.lang.javascript.psi.JSFunction;
import com.intellij.lang.javascript.psi.impl.JSPsiImplUtils;
import com.intellij.lang.javascript.psi.stubs.JSFunctionStubBase;
import com.intellij.psi.stubs.IStubElementType;
import com.intellij.psi.stubs.StubElement;
import com.intellij.psi.stubs.StubInputStream;

import java.io.IOException;

import org.jetbrains.annotations.NotNull;

/**
 * Base of the stubs of functions: what kind of function it is, in flags after the base's.
 */
public abstract class JSFunctionStubBaseImpl<T extends JSFunction> extends JSQualifiedObjectStubBase<T> implements JSFunctionStubBase<T> {
  private static final BooleanStructureElement GET_FLAG = new BooleanStructureElement();
  private static final BooleanStructureElement SET_FLAG = new BooleanStructureElement();
  private static final BooleanStructureElement GENERATOR_FLAG = new BooleanStructureElement();
  private static final BooleanStructureElement ASYNC_FLAG = new BooleanStructureElement();
  private static final BooleanStructureElement ARROW_FLAG = new BooleanStructureElement();
  private static final BooleanStructureElement CONSTRUCTOR_FLAG = new BooleanStructureElement();
  /**
   * The six flags come after those of JSQualifiedObjectStubBase.FLAGS_STRUCTURE, and their order
   * here fixes their place. Reordering, adding or removing one changes the stored layout.
   */
  public static final FlagsStructure FLAGS_STRUCTURE = new FlagsStructure(JSQualifiedObjectStubBase.FLAGS_STRUCTURE, GET_FLAG, SET_FLAG,
                                                                          GENERATOR_FLAG, ASYNC_FLAG, ARROW_FLAG, CONSTRUCTOR_FLAG);

  @SuppressWarnings("rawtypes")
  protected JSFunctionStubBaseImpl(@NotNull T function, StubElement parent, @NotNull IStubElementType elementType) {
    super(function, parent, elementType);
    // Flags are written only when the stub is built from a parsed function. The reading
    // constructor gets them from the stored data.
    writeFlag(GET_FLAG, function.isGetProperty());
    writeFlag(SET_FLAG, function.isSetProperty());
    writeFlag(GENERATOR_FLAG, function.isGenerator());
    writeFlag(ASYNC_FLAG, function.isAsync());
    writeFlag(ARROW_FLAG, function.isArrowFunction());
    // Computed by JSPsiImplUtils rather than asked of the function, and stored so readers need not
    // compute it again.
    writeFlag(CONSTRUCTOR_FLAG, JSPsiImplUtils.isConstructor(function));
  }

  @SuppressWarnings("rawtypes")
  protected JSFunctionStubBaseImpl(@NotNull StubInputStream dataStream, StubElement parent, @NotNull IStubElementType elementType)
    throws IOException {
    super(dataStream, parent, elementType);
  }

  @NotNull
  @Override
  protected FlagsStructure getFlagsStructure() {
    // A subclass adding flags must build its structure on FLAGS_STRUCTURE, as this one builds on
    // the base's, and return that structure here.
    return FLAGS_STRUCTURE;
  }

  @Override
  public boolean isGetProperty() {
    // Each getter reads only the stored flag and never consults the PSI.
    return readFlag(GET_FLAG);
  }

  @Override
  public boolean isSetProperty() {
    return readFlag(SET_FLAG);
  }

  @Override
  public boolean isGenerator() {
    return readFlag(GENERATOR_FLAG);
  }

  @Override
  public boolean isAsync() {
    return readFlag(ASYNC_FLAG);
  }

  @Override
  public boolean isArrowFunction() {
    return readFlag(ARROW_FLAG);
  }

  @Override
  public boolean isConstructor() {
    return readFlag(CONSTRUCTOR_FLAG);
  }
}

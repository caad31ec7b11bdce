package com.intellij.lang.javascript.psi.stubs.impl;

import com.intellij.lang.javascript.index.flags.BooleanStructureElement;
import com.intellij.lang.javascript.index.flags.FlagsStructure;
import com.intellij.psi.PsiElement;
import com.intellij.psi.stubs.IStubElementType;
import com.intellij.psi.stubs.IndexSink;
import com.intellij.psi.stubs.StubBase;
import com.intellij.psi.stubs.StubElement;
import com.intellij.psi.stubs.StubInputStream;
import com.intellij.psi.stubs.StubOutputStream;

import java.io.IOException;

import org.jetbrains.annotations.NotNull;

/**
 * Base of the stubs of JavaScript elements: each stub writes and reads its own data (its flags
 * first) and tells the indexes its keys.
 */
public abstract class JSStubBase<T extends PsiElement> extends StubBase<T> {
  private static final FlagsStructure NO_FLAGS = new FlagsStructure();
  /**
   * Holds the flags of every level of the stub hierarchy in one int. It is written and read before
   * any other data.
   */
  private int myFlags;

  @SuppressWarnings("rawtypes")
  protected JSStubBase(StubElement parent, @NotNull IStubElementType elementType) {
    super(parent, elementType);
  }

  @SuppressWarnings("rawtypes")
  protected JSStubBase(@NotNull StubInputStream dataStream, StubElement parent, @NotNull IStubElementType elementType) throws IOException {
    super(parent, elementType);
    // Read first, before any subclass reads its own data. serialize writes it first for the same
    // reason.
    myFlags = dataStream.readInt();
  }

  /** The element of this stub when it is made from the stub. */
  public abstract T createPsi();

  /** Writes the data the reading constructor reads, in the same order. */
  public void serialize(@NotNull StubOutputStream dataStream) throws IOException {
    dataStream.writeInt(myFlags);
  }

  /** Tells the indexes the stub's keys. */
  public void index(@NotNull IndexSink sink) {
  }

  @NotNull
  protected FlagsStructure getFlagsStructure() {
    // This level has no flags. Subclasses that write flags return a structure covering theirs and
    // their bases'.
    return NO_FLAGS;
  }

  protected boolean readFlag(@NotNull BooleanStructureElement flag) {
    return flag.read(myFlags);
  }

  protected void writeFlag(@NotNull BooleanStructureElement flag, boolean value) {
    myFlags = flag.write(myFlags, value);
  }
}

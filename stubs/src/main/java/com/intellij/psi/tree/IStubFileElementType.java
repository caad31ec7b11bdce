// Stand-in for the host IDE's platform: the type of a file's root node when the file has stubs: it makes, writes and reads the root stub.
package com.intellij.psi.tree;

import com.intellij.lang.Language;
import com.intellij.psi.PsiFile;
import com.intellij.psi.stubs.IndexSink;
import com.intellij.psi.stubs.PsiFileStub;
import com.intellij.psi.stubs.PsiFileStubImpl;
import com.intellij.psi.stubs.StubElement;
import com.intellij.psi.stubs.StubInputStream;
import com.intellij.psi.stubs.StubOutputStream;

import java.io.IOException;

public class IStubFileElementType<T extends PsiFileStub<?>> extends IFileElementType {
  public IStubFileElementType(Language language) { super(language); }
  public IStubFileElementType(String debugName, Language language) { super(debugName, language); }

  public int getStubVersion() { return 0; }
  /** Whether the file gets a stub tree (and index entries) at all. */
  public boolean shouldBuildStubFor(com.intellij.openapi.vfs.VirtualFile file) { return true; }
  public String getExternalId() { return getLanguage().getID() + ".FILE"; }

  /** The root stub of the file. */
  public T createStubForFile(PsiFile file) { return newRootStub(file); }

  /** A root stub of the class the subtype names for T (when it is a PsiFileStubImpl with a constructor taking the file), else a plain one. */
  @SuppressWarnings({"unchecked", "rawtypes"})
  private T newRootStub(PsiFile file) {
    for (Class<?> c = getClass(); c != null && c != IStubFileElementType.class; c = c.getSuperclass()) {
      java.lang.reflect.Type type = c.getGenericSuperclass();
      if (!(type instanceof java.lang.reflect.ParameterizedType)) continue;
      java.lang.reflect.Type arg = ((java.lang.reflect.ParameterizedType)type).getActualTypeArguments()[0];
      Class<?> stubClass = arg instanceof Class ? (Class<?>)arg : arg instanceof java.lang.reflect.ParameterizedType ? (Class<?>)((java.lang.reflect.ParameterizedType)arg).getRawType() : null;
      if (stubClass == null || !PsiFileStubImpl.class.isAssignableFrom(stubClass)) break;
      for (java.lang.reflect.Constructor<?> constructor : stubClass.getConstructors()) {
        if (constructor.getParameterCount() == 1 && (file == null || constructor.getParameterTypes()[0].isInstance(file))) {
          try {
            return (T)constructor.newInstance(file);
          }
          catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
          }
        }
      }
      break;
    }
    return (T)new PsiFileStubImpl<>(file);
  }

  public void serialize(T stub, StubOutputStream dataStream) throws IOException { }

  @SuppressWarnings({"unchecked", "rawtypes"})
  public T deserialize(StubInputStream dataStream, StubElement parentStub) throws IOException {
    // The subtype's stub class is built by reflection here; the platform's default gives a plain
    // PsiFileStubImpl.
    T stub = newRootStub(null);
    if (stub instanceof PsiFileStubImpl) ((PsiFileStubImpl)stub).setType(this);
    return stub;
  }

  public void indexStub(T stub, IndexSink sink) { }
}

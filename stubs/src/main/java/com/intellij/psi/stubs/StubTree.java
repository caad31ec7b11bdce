// Stand-in for the host IDE's platform: a file's stub tree: built from the file's element tree (each stub bound to its element),
// written to bytes and read back by the stub types' external ids.
package com.intellij.psi.stubs;

import com.intellij.lang.ASTNode;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.tree.IElementType;
import com.intellij.psi.tree.IStubFileElementType;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class StubTree extends ObjectStubTree {
  private static final Map<String, IElementType> ourTypesById = new ConcurrentHashMap<>();
  private final PsiFileStub<?> myRoot;
  private final List<StubElement<?>> myPlainList;

  public StubTree(PsiFileStub<?> root) {
    super(root instanceof ObjectStubBase ? (ObjectStubBase<?>)root : null);
    myRoot = root;
    myPlainList = plainList(root);
  }

  /** The stubs in tree order, the root first. */
  public List<StubElement<?>> getPlainList() { return myPlainList; }

  public static List<StubElement<?>> plainList(StubElement<?> root) {
    List<StubElement<?>> result = new ArrayList<>();
    collect(root, result);
    return result;
  }

  private static void collect(StubElement<?> stub, List<StubElement<?>> result) {
    result.add(stub);
    for (StubElement<?> child : stub.getChildrenStubs()) collect(child, result);
  }

  /** The stub tree of the file's element tree, or null when the file's type has no stubs. */
  @SuppressWarnings({"unchecked", "rawtypes"})
  public static StubTree build(PsiFile file) {
    IElementType type = file.getNode().getElementType();
    if (!(type instanceof IStubFileElementType)) return null;
    PsiFileStub<?> root = ((IStubFileElementType)type).createStubForFile(file);
    if (root instanceof StubBase) ((StubBase)root).setPsi(file);
    build(file.getNode(), root);
    return new StubTree(root);
  }

  @SuppressWarnings({"unchecked", "rawtypes"})
  private static void build(ASTNode node, StubElement<?> parentStub) {
    for (ASTNode child = node.getFirstChildNode(); child != null; child = child.getTreeNext()) {
      StubElement<?> stub = parentStub;
      if (child.getElementType() instanceof IStubElementType && ((IStubElementType)child.getElementType()).shouldCreateStub(child)) {
        PsiElement psi = child.getPsi();
        stub = ((IStubElementType)child.getElementType()).createStub(psi, parentStub);
        if (stub instanceof StubBase) ((StubBase)stub).setPsi(psi);
      }
      build(child, stub);
    }
  }

  @SuppressWarnings({"unchecked", "rawtypes"})
  public byte[] serialize() throws IOException {
    ByteArrayOutputStream bytes = new ByteArrayOutputStream();
    try (StubOutputStream out = new StubOutputStream(bytes)) {
      IStubFileElementType type = myRoot.getType();
      out.writeUTF(type.getExternalId());
      type.serialize(myRoot, out);
      writeChildren(myRoot, out);
    }
    return bytes.toByteArray();
  }

  @SuppressWarnings({"unchecked", "rawtypes"})
  private static void writeChildren(StubElement<?> stub, StubOutputStream out) throws IOException {
    out.writeVarInt(stub.getChildrenStubs().size());
    for (StubElement<?> child : stub.getChildrenStubs()) {
      IStubElementType type = child.getStubType();
      // Each stub's type is written as its external id string; the platform writes a numeric
      // serializer id instead.
      out.writeUTF(type.getExternalId());
      type.serialize(child, out);
      writeChildren(child, out);
    }
  }

  /** Reads a stub tree written by serialize(); the root is bound to the file. */
  @SuppressWarnings({"unchecked", "rawtypes"})
  public static StubTree deserialize(byte[] data, PsiFile file) throws IOException {
    try (StubInputStream in = new StubInputStream(new ByteArrayInputStream(data))) {
      IStubFileElementType type = (IStubFileElementType)typeById(in.readUTF());
      PsiFileStub<?> root = type.deserialize(in, null);
      if (root instanceof StubBase) ((StubBase)root).setPsi(file);
      readChildren(root, in);
      return new StubTree(root);
    }
  }

  @SuppressWarnings({"unchecked", "rawtypes"})
  private static void readChildren(StubElement<?> parent, StubInputStream in) throws IOException {
    int count = in.readVarInt();
    for (int i = 0; i < count; i++) {
      IStubElementType type = (IStubElementType)typeById(in.readUTF());
      StubElement<?> stub = type.deserialize(in, parent);
      readChildren(stub, in);
    }
  }

  private static IElementType typeById(String id) throws IOException {
    IElementType type = ourTypesById.get(id);
    if (type == null) {
      for (IElementType t : IElementType.enumerate(t -> t instanceof IStubElementType || t instanceof IStubFileElementType)) {
        ourTypesById.put(t instanceof IStubElementType ? ((IStubElementType<?, ?>)t).getExternalId() : ((IStubFileElementType<?>)t).getExternalId(), t);
      }
      type = ourTypesById.get(id);
      if (type == null) throw new IOException("No stub element type with external id " + id);
    }
    return type;
  }
}

/*
 * Navigates and queries stub trees without building PSI: it finds a stub's next or previous
 * sibling (optionally filtered by element type), the language of the file stub at the root,
 * whether a stub lies in the global namespace, and whether an AST node's parent gets a stub.
 * Sibling lookup scans the parent's children list when it has at most ten entries. With more, it
 * uses the tree's flat plain list, where each stub's id is its index and a node precedes its whole
 * subtree, so siblings are reached by jumping over subtrees.
 */
package com.intellij.lang.javascript.psi.stubs.impl;

import com.intellij.lang.ASTNode;
import com.intellij.lang.Language;
import com.intellij.lang.javascript.JSExtendedLanguagesTokenSetProvider;
import com.intellij.lang.javascript.ecmascript6.TypeScriptUtil;
import com.intellij.lang.javascript.psi.JSFile;
import com.intellij.lang.javascript.psi.stubs.JSEmbeddedContentStub;
import com.intellij.lang.javascript.psi.stubs.TypeScriptModuleStub;
import com.intellij.lang.javascript.types.JSFileElementType;
import com.intellij.psi.stubs.IStubElementType;
import com.intellij.psi.stubs.ObjectStubTree;
import com.intellij.psi.stubs.PsiFileStub;
import com.intellij.psi.stubs.StubBase;
import com.intellij.psi.stubs.StubElement;
import com.intellij.psi.stubs.StubTree;
import com.intellij.psi.tree.IElementType;
import com.intellij.psi.tree.TokenSet;

import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class StubTreeUtil {

  /**
   * Stub-based counterpart of {@code PsiElement#getNextSibling()}.
   * Requires the stub to have a parent stub.
   *
   * @return next stub sibling or null if sibling is missing.
   */
  @SuppressWarnings({"unchecked", "rawtypes"})
  @Nullable
  public static StubElement getNextSibling(final StubElement<?> stub) {
    return getNextSibling(stub, null);
  }

  /**
   * @param filter only return the next sibling that matches this TokenSet or null
   */
  @SuppressWarnings({"unchecked", "rawtypes"})
  @Nullable
  public static StubElement getNextSibling(final StubElement<?> stub, @Nullable TokenSet filter) {
    final StubElement<?> parentStub = stub.getParentStub();
    final List<? extends StubElement<?>> children = parentStub.getChildrenStubs();
    // Above ten children, the search starts from the stub's own position in the plain list instead
    // of scanning from the first child; the last child bounds that walk, so a stub that is already
    // last has no next sibling.
    if (areTooManyChildren(children)) {
      final StubElement lastChild = getLastChild(children);

      return stub == lastChild ? null : iterateNextSiblingsByPlainList(stub, filter, parentStub, lastChild);
    }

    // Children up to the stub are passed over; after it, the first child the filter accepts is
    // returned, so a stub missing from the list, or with no acceptable later child, gives null.
    boolean stubFound = false;
    for (StubElement child : children) {
      if (stubFound && isAcceptable(filter, child)) {
        return child;
      }

      if (stub == child) {
        stubFound = true;
      }
    }

    return null;
  }

  private static StubElement getLastChild(List<? extends StubElement<?>> children) {
    return children.get(children.size() - 1);
  }

  /**
   * Alternative algorithm of siblings iteration for stub trees
   * that doesn't utilize mutual stub hierarchy but instead uses flat stub index.
   * <p>
   * Implementation note: this algorithm relies on fact that stubs are united in
   * index according to their tree structure. I.e. each node goes before it's children.
   * The index for sibling of the node directly follows the rightmost leaf of the node's subtree.
   * <p>
   * Used when parentStub has too many children for regular traversal.
   */
  @SuppressWarnings({"ConstantConditions", "rawtypes"})
  private static @Nullable StubElement iterateNextSiblingsByPlainList(@NotNull StubElement<?> stub,
                                                                      @Nullable TokenSet filter,
                                                                      @NotNull StubElement<?> parentStub,
                                                                      @NotNull StubElement lastChild) {
    // The assert checks that the stub's id really is its index in the plain list, which the
    // subtree jumps below depend on.
    final List<StubElement<?>> plainList = getStubPlainList(parentStub);
    assert stub == plainList.get(((StubBase<?>)stub).getStubId());
    // Each jump lands on the next sibling: with the parent at id 0, child A at 1, A's child at 2
    // and child B at 3, the last leaf of A has id 2, so the jump reaches B at 3; stopping at the
    // last child keeps the walk inside the parent's range.
    while (stub != lastChild) {
      stub = skipSubTree(stub, plainList);
      assert stub.getParentStub() == parentStub;

      if (isAcceptable(filter, stub)) return stub;
    }
    return null;
  }

  private static StubElement<?> skipSubTree(@NotNull StubElement<?> stub, List<StubElement<?>> plainList) {
    // A node and its subtree are contiguous in the plain list, so the index right after the
    // subtree's last leaf is the next node outside that subtree.
    return plainList.get(((StubBase<?>)getLastLeaf(stub)).getStubId() + 1);
  }

  private static StubElement<?> getLastLeaf(final StubElement<?> stub) {
    final List<? extends StubElement<?>> children = stub.getChildrenStubs();
    // Follows last children down to a stub without children, which is the last entry of the
    // subtree in the plain list.
    return children.isEmpty() ? stub : getLastLeaf(getLastChild(children));
  }

  private static boolean areTooManyChildren(List<? extends StubElement<?>> children) {
    return children.size() > 10;
  }

  private static @NotNull List<StubElement<?>> getStubPlainList(StubElement<?> stub) {
    //noinspection unchecked,rawtypes
    StubTree tree = (StubTree)ObjectStubTree.getStubTree((StubBase)walkUp(null, stub));
    assert tree != null;
    return tree.getPlainList();
  }

  private static boolean isAcceptable(@Nullable TokenSet filter, @NotNull StubElement child) {
    // A null filter accepts every stub.
    return filter == null || filter.contains(child.getStubType());
  }

  /**
   * Stub-based counterpart of {@code PsiElement#getPrevSibling()}.
   * Requires the stub to have a parent stub.
   *
   * @return previous stub sibling or null if sibling is missing.
   */
  @SuppressWarnings({"unchecked", "rawtypes"})
  @Nullable
  public static StubElement getPrevSibling(final StubElement<?> stub) {
    final StubElement<?> parentStub = stub.getParentStub();
    final List<? extends StubElement<?>> children = parentStub.getChildrenStubs();
    if (areTooManyChildren(children)) {
      // The first child has no previous sibling; otherwise the plain-list lookup is used, as in
      // getNextSibling.
      return children.get(0) == stub ? null : findPrevSiblingByPlainList(stub, parentStub);
    }

    // prevSibling trails one child behind the loop, so it holds the child just before the stub
    // when the stub is found and is null for the first child; null is also returned if the stub is
    // not among the children.
    StubElement prevSibling = null;
    for (StubElement child : children) {
      if (stub == child) {
        return prevSibling;
      }
      prevSibling = child;
    }
    return null;
  }

  @SuppressWarnings({"unchecked", "rawtypes"})
  private static @NotNull StubElement findPrevSiblingByPlainList(StubElement<?> stub, StubElement<?> parentStub) {
    List<StubElement<?>> plainList = getStubPlainList(parentStub);
    int index = ((StubBase<?>)stub).getStubId();
    assert stub == plainList.get(index);
    // The stub must not sit directly after its parent, so it is not the first child, and the entry
    // before it belongs to an earlier sibling's subtree.
    assert index > ((StubBase<?>)parentStub).getStubId() + 1;
    // The entry just before the stub is the last leaf of the previous sibling's subtree, or that
    // sibling itself; walking up to the ancestor whose parent is parentStub gives the sibling,
    // e.g. with parent 0, A 1, A's child 2 and B 3, the entry before B is 2, whose parent A is
    // returned.
    return walkUp(parentStub, plainList.get(index - 1));
  }

  /**
   * Climbs parents from start until it reaches the stub whose parent is expectedParent, so with
   * null it returns the root; the loop relies on expectedParent being an ancestor of start or
   * null.
   */
  private static @NotNull StubElement walkUp(@Nullable StubElement<?> expectedParent, @NotNull StubElement start) {
    //noinspection unchecked,rawtypes
    StubElement candidate = start;
    while (true) {
      StubElement candidateParent = candidate.getParentStub();
      if (candidateParent == expectedParent) {
        //noinspection rawtypes
        return candidate;
      }
      candidate = candidateParent;
    }
  }

  @SuppressWarnings("unchecked")
  @Nullable
  public static Language getJSLanguage(@NotNull StubElement<?> stub){
    // When the loop ends, stub holds the root, the last non-null stub on the parent chain.
    StubElement<?> parent = stub;
    while (parent != null) {
      stub = parent;
      parent = parent.getParentStub();
    }

    // Only a JS file stub at the root carries a language; any other root gives null.
    if (stub instanceof JSFileStubImpl) {
      return ((JSFileStubImpl)stub).getLanguage();
    }

    return null;
  }

  @Nullable
  @SuppressWarnings("unused")
  public static StubElement findChildStubByType(@NotNull StubElement<?> parent, @NotNull TokenSet types) {
    // Returns the first direct child whose stub type is in types, searching only one level deep.
    final List<? extends StubElement<?>> children = parent.getChildrenStubs();
    for (final StubElement child : children) {
      if (types.contains(child.getStubType())) {
        return child;
      }
    }
    return null;
  }

  public static boolean isFromGlobalNamespace(StubElement startElement) {
    // Ancestors are checked from the nearest outward, and the answer comes from the first file
    // stub, embedded content stub, or TypeScript module stub placed directly in a JS file; with
    // none of these above it, the stub counts as global.
    StubElement parentStub = startElement.getParentStub();
    while (parentStub != null) {
      if (parentStub instanceof PsiFileStub) {
        if (parentStub instanceof JSFileStubImpl) {
          final JSFileStubImpl fileStub = (JSFileStubImpl) parentStub;
          final JSFileCachedData data = fileStub.getCachedData();
          // A JS file is global unless its cached data marks it as an ES6 module, and missing
          // cached data counts as global; any other file stub kind is global.
          return data == null || data.getModuleStatus() != JSFile.ModuleStatus.ES6;
        }
        return true;
      } else if (parentStub instanceof TypeScriptModuleStub) {
        // A TypeScript module directly inside a JS file is global only when its name does not
        // convert to external-module text; a module nested deeper does not decide, and the walk
        // goes on upward.
        StubElement possibleFileElement = parentStub.getParentStub();
        if (possibleFileElement instanceof JSFileStubImpl) {
          final String name = ((TypeScriptModuleStub) parentStub).getName();
          return TypeScriptUtil.convertToExternalModuleText(name) == null;
        }
      } else if (parentStub instanceof JSEmbeddedContentStub) {
        IStubElementType type = parentStub.getStubType();
        // Embedded content is global unless its stub type is one of the module embedded-content
        // types.
        return !JSExtendedLanguagesTokenSetProvider.MODULE_EMBEDDED_CONTENTS.contains(type);
      }

      parentStub = parentStub.getParentStub();
    }
    return true;
  }

  public static boolean checkParentStubShouldCreate(@NotNull final ASTNode node) {
    // The node's parent decides: a stub element type answers through its own shouldCreateStub, a
    // JS file parent always gets a stub, and a missing parent or any other type gives false.
    final ASTNode owner = node.getTreeParent();
    if (owner != null) {
      final IElementType ownerType = owner.getElementType();
      if (ownerType instanceof IStubElementType) {
        return ((IStubElementType)ownerType).shouldCreateStub(owner);
      } else if (ownerType instanceof JSFileElementType) {
        return true;
      }
    }

    return false;
  }
}

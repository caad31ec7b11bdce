package com.intellij.lang.javascript.index;

import com.intellij.lang.javascript.psi.impl.JSOffsetBasedImplicitElement;
import com.intellij.lang.javascript.psi.stubs.JSImplicitElement;
import com.intellij.lang.javascript.psi.stubs.impl.JSImplicitElementImpl;
import com.intellij.psi.PsiFile;
import com.intellij.util.indexing.ID;

import java.util.Collection;
import java.util.Objects;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The implicit elements that files outside the JavaScript languages declare (frameworks' declarations in markup), by
 * name; each is kept as a proxy: name, kind, user string and place in the file.
 */
public final class JSImplicitElementsIndex {
  /**
   * Keys are element names; each value holds the proxies of one file.
   */
  public static final ID<String, Collection<JSElementProxy>> INDEX_ID = ID.create("js.implicit.elements.index");

  private JSImplicitElementsIndex() { }

  /**
   * What the index keeps of an implicit element.
   */
  public static final class JSElementProxy {
    @NotNull private final String myName;
    @NotNull private final JSImplicitElement.Type myType;
    @Nullable private final String myUserString;
    private final int myOffset;

    public JSElementProxy(@NotNull String name, @NotNull JSImplicitElement.Type type, @Nullable String userString, int offset) {
      myName = name;
      myType = type;
      myUserString = userString;
      // The offset is the element's place in the file it was indexed from.
      myOffset = offset;
    }

    /** The element again, in the file the proxy was indexed from. */
    @NotNull
    public JSOffsetBasedImplicitElement toOffsetBasedImplicitElement(@NotNull PsiFile file) {
      // The proxy keeps no provider, so null is passed. The element is rebuilt at the stored
      // offset in the given file.
      JSImplicitElementImpl.Builder builder = new JSImplicitElementImpl.Builder(myName, null).setType(myType).setUserString(myUserString);
      return new JSOffsetBasedImplicitElement(builder, myOffset, file);
    }

    @Override
    public boolean equals(Object o) {
      if (this == o) return true;
      if (!(o instanceof JSElementProxy)) return false;
      JSElementProxy proxy = (JSElementProxy)o;
      return myOffset == proxy.myOffset && myName.equals(proxy.myName) && myType == proxy.myType && Objects.equals(myUserString, proxy.myUserString);
    }

    @Override
    public int hashCode() {
      // The user string is left out of the hash, though equals compares it. Proxies that are equal
      // still hash alike.
      return Objects.hash(myName, myType, myOffset);
    }
  }
}

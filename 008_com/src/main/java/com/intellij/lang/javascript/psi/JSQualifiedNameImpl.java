/*
 * Represents dotted qualified names as immutable chains in which each node holds one component and
 * a link to its parent node. Every node is interned in a shared concurrent weak-value map keyed by
 * its full dotted text, so equal names built at the same time resolve to one instance. All
 * factories (component lists, dotted strings, namepaths, named elements, concatenation and stream
 * reading) funnel into create, which renders the parent's text into a per-thread reusable
 * StringBuilder to form the key. Serialization writes a component count and then the components
 * outermost first, and reading rebuilds the chain with one create call per component in that
 * order.
 */
package com.intellij.lang.javascript.psi;

import com.intellij.lang.javascript.documentation.JSDocumentationUtils;
import com.intellij.lang.javascript.psi.types.JSNamedTypeFactory;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.psi.stubs.StubInputStream;
import com.intellij.psi.stubs.StubOutputStream;
import com.intellij.util.SmartList;
import com.intellij.util.containers.ContainerUtil;
import com.intellij.util.io.DataInputOutputUtil;
import com.intellij.util.io.IOUtil;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ConcurrentMap;

import org.jetbrains.annotations.Contract;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class JSQualifiedNameImpl implements JSQualifiedName {
  /**
   * Per-thread scratch buffer used by create and the public getQualifiedName; each user resets it
   * in a finally block, so the next caller on the thread starts from an empty buffer.
   */
  private static final ThreadLocal<StringBuilder> BUILDER = new ThreadLocal<>();
  /**
   * Values are held weakly, so an entry can vanish once nothing else references that node;
   * identity is therefore not guaranteed over time, which is why equals and hashCode compare
   * structure.
   */
  private static final ConcurrentMap<String, JSQualifiedNameImpl> NAMESPACES = ContainerUtil.createConcurrentWeakValueMap();

  /**
   * Must stay below BUILDER and NAMESPACES, because create reads both during static
   * initialization; it registers the root under the key "".
   */
  public static final JSQualifiedNameImpl EMPTY = create("", null);
  private final JSQualifiedNameImpl myParent;
  @NotNull private final String myName;

  private JSQualifiedNameImpl(@NotNull String name, @Nullable JSQualifiedName parent) {
    myName = name;
    // The cast means any parent passed in must be a JSQualifiedNameImpl, or a ClassCastException
    // is thrown.
    myParent = (JSQualifiedNameImpl)parent;
  }

  @NotNull
  public static JSQualifiedNameImpl create(@NotNull String name, final @Nullable JSQualifiedName parent) {
    // Key example: create("c", a.b) writes "a.b", then ".", then "c", giving the key "a.b.c".
    final StringBuilder builder = getBuilder();
    try {
      if (parent != null) {
        ((JSQualifiedNameImpl)parent).getQualifiedName(builder);
        builder.append(".");
      }
      builder.append(name);
      final String fqn = builder.toString();
      JSQualifiedNameImpl oldValue = NAMESPACES.get(fqn);
      if (oldValue != null) return oldValue;
      JSQualifiedNameImpl newName = new JSQualifiedNameImpl(name, parent);
      // If another thread registered the same key between the get and this call, putIfAbsent
      // returns that thread's instance, and it is used so that callers share one node.
      oldValue = NAMESPACES.putIfAbsent(fqn, newName);
      newName = oldValue != null ? oldValue : newName;
      return newName;
    }
    finally {
      clearBuilder(builder);
    }
  }

  @Nullable
  public static JSQualifiedNameImpl fromComponents(@NotNull final List<String> components) {
    // Builds outermost first, so ["a", "b"] becomes create("a", null) and then create("b", a); an
    // empty list returns null, not EMPTY.
    JSQualifiedNameImpl result = null;
    for (String component : components) {
      result = create(component, result);
    }
    return result;
  }
  
  @Nullable
  public static JSQualifiedNameImpl fromComponents(String... components) {
    JSQualifiedNameImpl result = null;
    for (String component : components) {
      result = create(component, result);
    }
    return result;
  }
  
  @NotNull
  public static JSQualifiedNameImpl fromQualifiedName(@NotNull final String qualifiedName) {
    final JSQualifiedNameImpl cached = NAMESPACES.get(qualifiedName);
    if (cached != null) return cached;
    // The map lookup above covers names already built; otherwise the text is split on dots that
    // are outside quotes, and an empty split yields EMPTY.
    final List<String> split = StringUtil.splitHonorQuotes(qualifiedName, '.');
    return split.isEmpty() ? EMPTY : fromComponents(split);
  }

  /**
   * Concatenates qualifier and tail. Either of them can be null.
   */
  @Contract("null, null -> null; !null, _ -> !null; _, !null -> !null")
  public static @Nullable JSQualifiedName concat(@Nullable JSQualifiedName qualifier, @Nullable JSQualifiedName tail) {
    if (qualifier == null) return tail;
    if (tail == null) return qualifier;
    final List<String> components = new SmartList<>();
    // Collects the tail's components innermost first and then re-creates them on top of qualifier
    // in reverse; for qualifier a and tail b.c, the list is [c, b], which gives a.b and then
    // a.b.c.
    for (JSQualifiedName parent = tail; parent != null; parent = parent.getParent()) {
      components.add(parent.getName());
    }
    JSQualifiedName result = qualifier;
    for (int i = components.size() - 1; i >= 0; i--) {
      result = create(components.get(i), result);
    }
    return result;
  }

  @NotNull
  public static JSQualifiedNameImpl fromNamepath(@NotNull final String namepath) {
    // Interned keys are dot-joined, so the direct lookup is tried only when the text contains
    // neither '#' nor '~'.
    if (StringUtil.indexOfAny(namepath, "#~") == -1) {
      JSQualifiedNameImpl cached = NAMESPACES.get(namepath);
      if (cached != null) {
        return cached;
      }
    }

    JSQualifiedNameImpl result = null;
    int pos = 0;
    while (pos < namepath.length()) {
      int separatorPos = JSDocumentationUtils.findNextNamepathSeparator(namepath, pos);
      if (separatorPos == -1) {
        separatorPos = namepath.length();
      }
      // Empty segments, such as those from a leading separator or two separators in a row, are
      // skipped rather than becoming empty components.
      if (separatorPos > pos) {
        final String component = namepath.substring(pos, separatorPos);
        result = create(component, result);
      }
      pos = separatorPos + 1;
    }
    return result != null ? result : EMPTY;
  }

  @Override
  @NotNull
  public String getName() {
    return myName;
  }

  @Override
  @NotNull
  public String getQualifiedName() {
    final StringBuilder name = getBuilder();
    try {
      getQualifiedName(name);
      return name.toString();
    } finally {
      clearBuilder(name);
    }
  }

  /**
   * Recurses to the root first, so components come out outermost first; the recursion depth equals
   * the number of components.
   */
  private void getQualifiedName(StringBuilder name) {
    if (myParent != null) {
      myParent.getQualifiedName(name);
      name.append(".");
    }
    name.append(myName);
  }

  @Override
  @Nullable
  public JSQualifiedName getParent() {
    return myParent;
  }

  @Override
  public String toString() {
    return getQualifiedName();
  }

  @Override
  public boolean equals(final Object obj) {
    if (!(obj instanceof JSQualifiedNameImpl)) {
      return false;
    }
    // Rejects the case where exactly one side has a parent, before the recursive comparison of the
    // parents.
    if ((myParent == null) ^ (((JSQualifiedNameImpl)obj).myParent == null)) {
      return false;
    }
    return myName.equals(((JSQualifiedNameImpl)obj).myName) && (myParent == null ? ((JSQualifiedNameImpl)obj).myParent == null : myParent.equals(((JSQualifiedNameImpl)obj).myParent));
  }

  @Override
  public int hashCode() {
    // Consistent with equals: for a.b the value is 31 * hash("a") + hash("b"), because the root
    // contributes 0 before its own name.
    int result = myParent == null ? 0 :  myParent.hashCode();
    result = 31 * result + myName.hashCode();
    return result;
  }

  @Nullable
  public static JSQualifiedNameImpl fromQualifiedNamedElement(@NotNull final com.intellij.lang.javascript.psi.JSNamedElement element) {
    final String name = element.getName();
    if (name == null) {
      return null;
    }
    if (element instanceof JSElementBase) {
      return create(name, ((JSElementBase)element).getNamespace());
    }
    // Other named declarations: the namespace is what precedes the name in the qualified name.
    String qualifiedName = element instanceof com.intellij.lang.javascript.psi.ecmal4.JSQualifiedNamedElement
                           ? ((com.intellij.lang.javascript.psi.ecmal4.JSQualifiedNamedElement)element).getQualifiedName() : null;
    // For the qualified name "x.y.Foo" and name "Foo", the substring drops ".Foo" and the parent
    // is built from "x.y"; without that suffix the name becomes a root.
    if (qualifiedName != null && qualifiedName.endsWith("." + name)) {
      return create(name, fromQualifiedName(qualifiedName.substring(0, qualifiedName.length() - name.length() - 1)));
    }
    return create(name, null);
  }

  @Nullable
  public static JSQualifiedName buildProvidedNamespace(@NotNull final JSElementBase element) {
    JSNamespace namespace = JSNamedTypeFactory.buildProvidedNamespace(element, true, null);
    // Local namespaces are treated as having no provided name.
    return namespace != null && !namespace.isLocal() ? namespace.getQualifiedName() : null;
  }

  public static void serialize(@Nullable final JSQualifiedName qualifiedName, final StubOutputStream dataStream) throws IOException {
    if (qualifiedName == null) {
      // A null name writes a count of 0, which deserialize turns back into null.
      DataInputOutputUtil.writeINT(dataStream, 0);
      return;
    }
    final List<String> components = qualifiedName.toComponents();
    DataInputOutputUtil.writeINT(dataStream, components.size());
    for (String component : components) {
      // Uses the stub stream's name table, so it must be read with the StubInputStream overload.
      dataStream.writeName(component);
    }
  }

  @Nullable
  public static JSQualifiedNameImpl deserialize(final StubInputStream dataStream) throws IOException {
    int componentsCount = DataInputOutputUtil.readINT(dataStream);
    assert componentsCount >= 0 : componentsCount;
    JSQualifiedNameImpl result = null;
    // Each component becomes the child of the previous one, which rebuilds the chain in the
    // outermost-first order that serialize wrote.
    while (componentsCount-- > 0) {
      final String ref = dataStream.readNameString();
      assert ref != null : result;
      result = create(ref, result);
    }
    return result;
  }

  public static void serialize(@Nullable final JSQualifiedName qualifiedName, final DataOutput dataStream) throws IOException {
    if (qualifiedName == null) {
      DataInputOutputUtil.writeINT(dataStream, 0);
      return;
    }
    final List<String> components = qualifiedName.toComponents();
    DataInputOutputUtil.writeINT(dataStream, components.size());
    for (String component : components) {
      // Writes plain UTF strings; the counterpart is the DataInput overload, which reads them with
      // IOUtil.readUTF.
      IOUtil.writeUTF(dataStream, component);
    }
  }

  @Nullable
  public static JSQualifiedNameImpl deserialize(final DataInput dataStream) throws IOException {
    int componentsCount = DataInputOutputUtil.readINT(dataStream);
    assert componentsCount >= 0 : componentsCount;
    JSQualifiedNameImpl result = null;
    while (componentsCount-- > 0) {
      final String name = IOUtil.readUTF(dataStream);
      result = create(name, result);
    }
    return result;
  }

  @Nullable
  public JSQualifiedName withoutInnermostComponent(@Nullable String innermostNameToRemove) {
    List<String> components = new SmartList<>();
    JSQualifiedName element = this;
    // Collects the name of every node except the topmost, and leaves element on the topmost node.
    for (JSQualifiedName parent = element.getParent(); parent != null; parent=parent.getParent()) {
      components.add(element.getName());
      element = parent;
    }
    // When the topmost name matches, or when no name is given, the chain is rebuilt without it;
    // for a.b.c and "a" this gives b.c, and a one-component name gives null. Otherwise this is
    // returned unchanged.
    if (innermostNameToRemove == null || innermostNameToRemove.equals(element.getName())) {
      JSQualifiedName result = null;
      for (int i = components.size()-1; i>=0; i--) {
        result = create(components.get(i), result);
      }
      return result;
    }
    return this;
  }

  @Override
  public @NotNull List<String> toComponents() {
    return toComponents(this);
  }

  public boolean matches(final String... components) {
    JSQualifiedName current = this;
    // Compares from the innermost component outward, so a.b.c matches ("b", "c"). Passing more
    // components than the name has fails once current becomes null, and passing no components
    // returns true.
    for (int i = components.length - 1; i >= 0; i--) {
      if (current == null || !components[i].equals(current.getName())) {
        return false;
      }
      current = current.getParent();
    }
    return true;
  }
  
  @NotNull
  static List<String> toComponents(final JSQualifiedName qName) {
    final List<String> components = new ArrayList<>();
    JSQualifiedName current = qName;
    while (current != null) {
      // Prepending puts the outermost component first; a null argument gives an empty list.
      components.add(0, current.getName());
      current = current.getParent();
    }
    return components;
  }

  @NotNull
  public static String getTopmostParent(@NotNull JSQualifiedName qualifiedName) {
    while (true) {
      JSQualifiedName parent = qualifiedName.getParent();
      if (parent == null) {
        return qualifiedName.getName();
      }
      qualifiedName = parent;
    }
  }

  @Nullable
  @Contract("null -> null; !null -> !null")
  public static String toString(@Nullable JSQualifiedName name) {
    return name != null ? name.getQualifiedName() : null;
  }

  private static void clearBuilder(final StringBuilder builder) {
    builder.setLength(0);
  }

  @NotNull
  private static StringBuilder getBuilder() {
    // Creates the buffer lazily, once per thread.
    if (BUILDER.get() == null) {
      BUILDER.set(new StringBuilder());
    }
    return BUILDER.get();
  }
}

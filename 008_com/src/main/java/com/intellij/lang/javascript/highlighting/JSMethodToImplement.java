package com.intellij.lang.javascript.highlighting;

import com.intellij.lang.javascript.psi.JSFunction;

import java.util.Objects;

/** A method that a class has to implement, with the key that makes each such method appear once. */
public class JSMethodToImplement {
  public final JSFunction myFunction;
  public final boolean myStatic;
  public final String myNamespace;

  public JSMethodToImplement(JSFunction function, boolean isStatic, String namespace) {
    myFunction = function;
    myStatic = isStatic;
    myNamespace = namespace;
  }

  /**
   * The key leaves out the function itself, so two functions with the same name, staticness and
   * namespace give equal keys. A null name or namespace still compares, through Objects.equals.
   */
  public MethodKey getKey() {
    return new MethodKey(myFunction.getName(), myStatic, myNamespace);
  }

  /** A method is identified by its name, staticness and namespace. */
  public static final class MethodKey {
    private final String myName;
    private final boolean myStatic;
    private final String myNamespace;

    public MethodKey(String name, boolean isStatic, String namespace) {
      myName = name;
      myStatic = isStatic;
      myNamespace = namespace;
    }

    @Override
    public boolean equals(Object o) {
      return o instanceof MethodKey && Objects.equals(myName, ((MethodKey)o).myName) && myStatic == ((MethodKey)o).myStatic &&
             Objects.equals(myNamespace, ((MethodKey)o).myNamespace);
    }

    @Override
    public int hashCode() {
      // This hashes the same three fields that equals compares, so equal keys land alike in hash
      // sets and maps.
      return Objects.hash(myName, myStatic, myNamespace);
    }
  }
}

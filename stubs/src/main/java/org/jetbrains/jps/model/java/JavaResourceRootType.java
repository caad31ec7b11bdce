// Stand-in for the host IDE's project model: the kinds of resource roots of a Java module.
package org.jetbrains.jps.model.java;

public final class JavaResourceRootType {
  public static final JavaResourceRootType RESOURCE = new JavaResourceRootType(false);
  public static final JavaResourceRootType TEST_RESOURCE = new JavaResourceRootType(true);

  private final boolean myForTests;

  private JavaResourceRootType(boolean forTests) { myForTests = forTests; }

  public boolean isForTests() { return myForTests; }
}

package com.intellij.lang.javascript.psi;

import com.intellij.lang.javascript.psi.types.JSRecursiveTypeVisitor;
import com.intellij.openapi.util.UserDataHolderBase;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;

class JSTypeAndStatementsWalkTest {
  private static List<String> visit(JSType type, boolean checkResolved) {
    List<String> visited = new ArrayList<>();
    // With checkResolved, a type whose resolved id equals one already seen is skipped.
    type.accept(new JSRecursiveTypeVisitor(checkResolved) {
      @Override
      public void visitJSType(@NotNull JSType type) {
        visited.add(type.toString());
        // Without the super call the walk would not go on into the type's children.
        super.visitJSType(type);
      }
    });
    return visited;
  }

  @Test
  void walksATypeVisitingEachTypeOnceThroughCycles() {
    BoxType number = new BoxType("number");
    BoxType a = new BoxType("A", number);
    BoxType b = new BoxType("record", number, a);
    // Adding b to a's arguments after construction makes the cycle a → record → a. The walk must
    // still end, listing each type once.
    a.args.add(b);
    assertEquals(List.of("A", "number", "record"), visit(a, false));
  }

  @Test
  void checkingResolvedCountsTypesThatResolveAlikeOnce() {
    JSType pair = new BoxType("Pair", new BoxType("number"), new BoxType("number"));
    assertEquals(List.of("Pair", "number", "number"), visit(pair, false));
    // Both number leaves resolve to equal ids, so the second is skipped when resolved ids are
    // checked.
    assertEquals(List.of("Pair", "number"), visit(pair, true));
  }

  static class Statement extends UserDataHolderBase implements JSStatement {
    final String name;
    Statement(String name) { this.name = name; }
    @Override public String toString() { return name; }
  }

  @Test
  void aFileRangesOverItsStatements() {
    JSSourceElement[] statements = {new Statement("s1"), new Statement("s2")};
    // Default methods run their real code, getStatements returns the array, and every other method
    // returns null. The test therefore checks getStatementsInRange as built on getStatements
    // alone.
    InvocationHandler handler = (proxy, method, args) ->
      method.isDefault() ? InvocationHandler.invokeDefault(proxy, method, args)
                         : method.getName().equals("getStatements") ? statements : null;
    JSStatementsRange file = (JSFile)Proxy.newProxyInstance(JSFile.class.getClassLoader(), new Class<?>[]{JSFile.class}, handler);
    assertArrayEquals(statements, file.getStatementsInRange());
  }
}

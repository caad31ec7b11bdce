package com.intellij.lang.javascript.psi;

import com.intellij.lang.javascript.psi.types.JSRecursiveTypeVisitor;
import com.intellij.openapi.util.UserDataHolderBase;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;

class JSTypeAndStatementsWalkTest {
  private static List<String> visit(JSType type, boolean checkResolved) {
    List<String> visited = new ArrayList<>();
    type.accept(new JSRecursiveTypeVisitor(checkResolved) {
      @Override
      public void visitJSType(@NotNull JSType type) {
        visited.add(type.toString());
        super.visitJSType(type);
      }
    });
    return visited;
  }

  @Test
  void walksATypeVisitingEachTypeOnceThroughCycles() {
    BoxType number = new BoxType("number");
    BoxType a = new BoxType("A", number);
    BoxType b = new BoxType("B", number, a);
    a.args.add(b);
    assertEquals(List.of("A", "number", "B"), visit(a, false));
  }

  @Test
  void checkingResolvedCountsTypesThatResolveAlikeOnce() {
    JSType pair = new BoxType("Pair", new BoxType("number"), new BoxType("number"));
    assertEquals(List.of("Pair", "number", "number"), visit(pair, false));
    assertEquals(List.of("Pair", "number"), visit(pair, true));
  }

  static class Statement extends UserDataHolderBase implements JSStatement {
    final String name;
    Statement(String name) { this.name = name; }
    @Override public String toString() { return name; }
  }

  static class Block extends Statement implements JSBlockStatement {
    final JSStatement[] statements;
    Block(JSStatement... statements) { super("block"); this.statements = statements; }
    @NotNull @Override public JSStatement[] getStatements() { return statements; }
    @Override public JSSourceElement[] getStatementsInRange() { return getStatements(); }
  }

  private static void walk(JSStatementsRange range, List<String> out) {
    for (JSSourceElement element : range.getStatementsInRange()) {
      out.add(element.toString());
      if (element instanceof JSStatementsRange) walk((JSStatementsRange)element, out);
    }
  }

  @Test
  void walksTheStatementsOfAFileAndItsBlocks() {
    JSSourceElement[] statements = {new Statement("s1"), new Block(new Statement("s2"), new Statement("s3")), new Statement("s4")};
    InvocationHandler handler = (proxy, method, args) ->
      method.isDefault() ? InvocationHandler.invokeDefault(proxy, method, args)
                         : method.getName().equals("getStatements") ? statements : null;
    JSFile file = (JSFile)Proxy.newProxyInstance(JSFile.class.getClassLoader(), new Class<?>[]{JSFile.class}, handler);

    List<String> walked = new ArrayList<>();
    walk(file, walked);
    assertEquals(List.of("s1", "block", "s2", "s3", "s4"), walked);
  }
}

package com.intellij.lang.javascript.psi;

import com.intellij.lang.javascript.psi.JSType.TypeTextFormat;

import java.util.Collections;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.*;

class JSTypeTextBuilderTest {
  @Test
  void buildsTheWholeTextOfAWideTypeSinceTheLimitsCountDepth() {
    // twelve generic arguments side by side are only two levels deep
    JSType[] args = new JSType[12];
    // Each nested(1) prints as "Box<number>", so twelve of them side by side stay two levels deep
    // and nothing is cut.
    for (int i = 0; i < args.length; i++) args[i] = BoxType.nested(1);
    JSType wide = new BoxType("Box", args);
    assertEquals("Box<" + String.join(", ", Collections.nCopies(12, "Box<number>")) + ">",
                 wide.getTypeText(TypeTextFormat.PRESENTABLE));
    assertEquals("lib.Box<" + String.join(", ", Collections.nCopies(12, "lib.Box<number>")) + ">",
                 wide.getTypeText(TypeTextFormat.CODE));
  }

  @Test
  void presentableTextCutsBelowTheEleventhNestedType() {
    // Eleven nested types print in full; at twelve the innermost type becomes "..." while the
    // eleven outer brackets stay.
    assertEquals("Box<".repeat(11) + "number" + ">".repeat(11), BoxType.nested(11).getTypeText(TypeTextFormat.PRESENTABLE));
    assertEquals("Box<".repeat(11) + "..." + ">".repeat(11), BoxType.nested(12).getTypeText(TypeTextFormat.PRESENTABLE));
  }

  @Test
  void overflowGivesAnyAndRefusesFurtherTypes() {
    assertEquals("lib.Box<".repeat(11) + "number" + ">".repeat(11), BoxType.nested(11).getTypeText(TypeTextFormat.CODE));

    JSOverflowTypeTextStringBuilder builder = new JSOverflowTypeTextStringBuilder();
    // Appending null leaves the text as it was.
    assertEquals("Box", builder.append("Box").append(null).getResult());
    // Twelve levels in CODE format overflow the builder, which then replaces its whole result with
    // "any".
    BoxType.nested(12).buildTypeText(TypeTextFormat.CODE, builder);
    assertEquals("any", builder.getResult());
    // Once overflowed, the builder refuses any further type and ignores later appends.
    assertFalse(builder.startProcessType(new BoxType("Box")));
    builder.append("more");
    assertEquals("any", builder.getResult());
  }
}

package com.intellij.lang.javascript.psi;

import com.intellij.lang.javascript.psi.JSType.TypeTextFormat;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.*;

class JSTypeTextBuilderTest {
  @Test
  void buildsTypeTextInEachFormat() {
    JSType type = new BoxType("Box", new BoxType("Box", new BoxType("number")), new BoxType("number"));
    assertEquals("Box<Box<number>, number>", type.getTypeText(TypeTextFormat.SIMPLE));
    assertEquals("lib.Box<lib.Box<number>, number>", type.getTypeText(TypeTextFormat.RESOLVED));
    assertEquals("Box<Box<number>, number>", type.getTypeText(TypeTextFormat.PRESENTABLE));
    assertEquals("lib.Box<lib.Box<number>, number>", type.getTypeText(TypeTextFormat.CODE));
  }

  @Test
  void presentableTextCutsBelowTheEleventhNestedType() {
    assertEquals("Box<".repeat(11) + "number" + ">".repeat(11), BoxType.nested(11).getTypeText(TypeTextFormat.PRESENTABLE));
    assertEquals("Box<".repeat(11) + "..." + ">".repeat(11), BoxType.nested(12).getTypeText(TypeTextFormat.PRESENTABLE));
  }

  @Test
  void overflowGivesAnyAndRefusesFurtherTypes() {
    assertEquals("lib.Box<".repeat(11) + "number" + ">".repeat(11), BoxType.nested(11).getTypeText(TypeTextFormat.CODE));

    JSOverflowTypeTextStringBuilder builder = new JSOverflowTypeTextStringBuilder();
    BoxType.nested(12).buildTypeText(TypeTextFormat.CODE, builder);
    assertEquals("any", builder.getResult());
    assertFalse(builder.startProcessType(new BoxType("Box")));
    builder.append("more");
    assertEquals("any", builder.getResult());
  }
}

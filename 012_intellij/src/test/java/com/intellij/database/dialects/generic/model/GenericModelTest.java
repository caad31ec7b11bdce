package com.intellij.database.dialects.generic.model;

import com.intellij.database.Dbms;
import com.intellij.database.model.Branch;
import com.intellij.database.model.ObjectKind;
import com.intellij.database.model.basic.BasicNamespace;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.*;

class GenericModelTest {
  @Test
  void anyDatabaseTakesTheGenericModelWithTheCasingItsRootIsGiven() {
    // The array carries the root out of the modify lambda.
    GenericModRoot[] r = new GenericModRoot[1];
    GenericImplModel model = new GenericImplModel();
    model.modify(x -> r[0] = x);
    GenericModRoot root = r[0];
    assertEquals(Dbms.UNKNOWN, root.getDbms());
    GenericModSchema app = root.getDatabases().createOrGet("main").getSchemas().createOrGet("APP");
    GenericModTable items = app.getTables().createOrGet("ITEMS");
    items.getColumns().createOrGet("ID");
    GenericModPackage util = app.getPackages().createOrGet("UTIL");
    GenericModPackageRoutine fmt = util.getRoutines().createOrGet("FMT");
    fmt.getArguments().createOrGet("VAL");

    // While the root's default casing is unset, a schema reports UNKNOWN casing. Setting the
    // root's default changes what the schema reports.
    assertSame(BasicNamespace.UNKNOWN_CASING, app.getCasing(ObjectKind.TABLE, null));
    root.setDefaultCasing(BasicNamespace.UPPER_CASING);
    root.setDbms(Dbms.EXASOL);
    assertSame(BasicNamespace.UPPER_CASING, app.getCasing(ObjectKind.TABLE, null));
    Map<String, String> props = new HashMap<>();
    root.exportProperties(props::put);
    assertEquals(Map.of("Dbms", "EXASOL", "DefaultCasing", "upper/exact"), props);
    // Importing an empty map resets both the DBMS and the default casing to their defaults.
    root.importProperties(Map.of());
    assertEquals(Dbms.UNKNOWN, root.getDbms());
    assertSame(BasicNamespace.UNKNOWN_CASING, root.getDefaultCasing());

    assertEquals(List.of(ObjectKind.SEQUENCE, ObjectKind.TABLE, ObjectKind.VIEW, ObjectKind.ROUTINE, ObjectKind.PACKAGE), app.getFamilyKinds());
    assertSame(util, app.findChild(ObjectKind.PACKAGE, "UTIL", GenericPackage.class));
    // Package routines are children of their package, not of the schema, so they are found only
    // through the package.
    assertNull(app.findChild(ObjectKind.ROUTINE, "FMT", GenericRoutine.class));
    assertSame(fmt, util.findChild(ObjectKind.ROUTINE, "FMT", GenericPackageRoutine.class));
    assertSame(app, fmt.getSchema());
    Branch branch = new Branch(fmt.getArguments().get("VAL"));
    // Six levels: root, database, schema, package, routine, argument.
    assertEquals(6, branch.getLength());
    assertSame(app, branch.getSchema());
    assertSame(model, fmt.getModel());
  }
}

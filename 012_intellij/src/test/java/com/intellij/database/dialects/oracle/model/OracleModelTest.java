package com.intellij.database.dialects.oracle.model;

import com.intellij.database.model.Branch;
import com.intellij.database.model.DasColumn;
import com.intellij.database.model.ObjectKind;
import com.intellij.database.model.TrigEvent;
import com.intellij.database.model.TrigTurn;
import com.intellij.database.model.basic.BasicElement;
import com.intellij.database.model.basic.BasicModElement;
import com.intellij.database.model.families.Family;
import com.intellij.database.model.families.ModFamily;
import com.intellij.database.model.meta.BasicMetaUtils;
import com.intellij.database.model.properties.SourceError;

import java.util.EnumSet;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.*;

class OracleModelTest {
  /**
   * The callback's root is kept in an array and used after modify returns; hr() builds the whole
   * tree through it.
   */
  static OraModRoot modRoot(OraImplModel model) {
    OraModRoot[] root = new OraModRoot[1];
    model.modify(r -> root[0] = r);
    return root[0];
  }

  /** HR.DEPT(ID), HR.EMP(ID, DEPT_ID -> DEPT.ID) and the package HR.PAY with its body and PAY.RAISE(AMOUNT). */
  static OraImplModel hr() {
    OraImplModel model = new OraImplModel();
    OraModSchema hr = modRoot(model).getSchemas().createOrGet("HR");
    OraModTable dept = hr.getTables().createOrGet("DEPT");
    dept.getColumns().createOrGet("ID");
    OraModKey deptPk = dept.getKeys().createOrGet("DEPT_PK");
    deptPk.setPrimary(true);
    deptPk.setColNames("ID");
    OraModTable emp = hr.getTables().createOrGet("EMP");
    emp.getColumns().createOrGet("ID");
    emp.getColumns().createOrGet("DEPT_ID");
    OraModForeignKey fk = emp.getForeignKeys().createOrGet("EMP_DEPT_FK");
    fk.setColNames("DEPT_ID");
    // Only the table name is set, no schema; getRefTable below still finds DEPT in the same
    // schema.
    fk.setRefTableName("DEPT");
    fk.setRefColNames(List.of("ID"));
    OraModPackage pay = hr.getPackages().createOrGet("PAY");
    pay.getBodies().createNewOne();
    pay.getRoutines().createOrGet("RAISE").getArguments().createOrGet("AMOUNT");
    return model;
  }

  @Test
  void packagesHoldOneBodyAndTheirMembersReachTheSchemaThroughThePackage() {
    OraImplModel model = hr();
    OraModSchema hr = modRoot(model).getSchemas().get("HR");
    OraModPackage pay = hr.getPackages().get("PAY");
    OraModPackageBody body = pay.getBodies().get();
    // createNewOne on a package's bodies hands back the existing body, so a package holds at most
    // one.
    assertSame(body, pay.getBodies().createNewOne());
    assertEquals(1, pay.getBodies().size());
    assertSame(pay, body.getPackage());
    assertSame(hr, body.getSchema());

    OraModPackageRoutine raise = pay.getRoutines().get("RAISE");
    OraModArgument amount = raise.getArguments().get("AMOUNT");
    assertSame(raise, amount.getRoutine());
    assertSame(hr, amount.getSchema());
    assertSame(hr, raise.getSchema());
    // The list is compared in order, so the family kinds keep this order.
    assertEquals(List.of(ObjectKind.BODY, ObjectKind.ROUTINE, ObjectKind.VARIABLE, ObjectKind.EXCEPTION, ObjectKind.COLLECTION_TYPE,
                         ObjectKind.ALIAS_TYPE), pay.getFamilyKinds());

    assertSame(pay, hr.findChild(ObjectKind.PACKAGE, "PAY", OraPackage.class));
    // findChild filters by kind as well as name: PAY exists only as a package.
    assertNull(hr.findChild(ObjectKind.TABLE, "PAY", OraTable.class));
    OraTable emp = hr.getTables().get("EMP");
    OraTable dept = hr.getTables().get("DEPT");
    assertSame(dept, emp.getForeignKeys().get("EMP_DEPT_FK").getRefTable());
    assertSame(dept.getKeys().get("DEPT_PK"), dept.getPrimaryKey());
    assertNull(emp.getPrimaryKey());
    // DEPT_ID is only in the foreign key, so that is its one attribute.
    assertEquals(EnumSet.of(DasColumn.Attribute.FOREIGN_KEY), emp.getColumnAttrs(emp.getColumns().get("DEPT_ID")));

    Branch branch = new Branch(amount);
    // 5 matches the nesting root, HR, PAY, RAISE, AMOUNT; parentBranch drops the last, leaving
    // RAISE as target.
    assertEquals(5, branch.getLength());
    assertSame(hr, branch.getSchema());
    assertSame(raise, branch.parentBranch().getTarget());

    // a table keeps at most one materialized view log
    OraModTable modEmp = hr.getTables().get("EMP");
    OraModMatLog log = modEmp.getMatLogs().createNewOne();
    // Like a package body, createNewOne hands back the log that is already there.
    assertSame(log, modEmp.getMatLogs().createNewOne());
    assertSame(modEmp, log.getParent());
  }

  @Test
  void triggersWriteWhatIsSetListTheirErrorsAndReadBackTheirDefaults() {
    OraImplModel model = hr();
    OraModTable emp = modRoot(model).getSchemas().get("HR").getTables().get("EMP");
    OraModTableTrigger audit = emp.getTriggers().createOrGet("EMP_AUDIT");
    audit.setObjectId(42);
    audit.setEvents(EnumSet.of(TrigEvent.INSERT, TrigEvent.UPDATE));
    audit.setTurn(TrigTurn.AFTER_ROW);
    audit.setErrors(new SourceError(3, 7, "PLS-00201"));

    Map<String, String> props = new HashMap<>();
    audit.exportProperties(props::put);
    // Only properties that were set are exported: Errors is a known property yet stays out of the
    // map, as does the unset Condition.
    assertEquals(Set.of("ObjectId", "Name", "Events", "Turn"), props.keySet());
    assertTrue(audit.getPropertyNames().contains("Errors"));
    assertEquals(1, audit.getErrors().size());

    OraModTableTrigger copy = emp.getTriggers().createNewOne();
    // Condition is set before the import, which resets it to null as it is not in the map.
    copy.setCondition("new.ID > 0");
    copy.importProperties(props);
    assertEquals("EMP_AUDIT", copy.getName());
    assertEquals(42, copy.getObjectId());
    assertEquals(EnumSet.of(TrigEvent.INSERT, TrigEvent.UPDATE), copy.getEvents());
    assertEquals(TrigTurn.AFTER_ROW, copy.getTurn());
    assertNull(copy.getCondition());
  }

  @Test
  void copiesASchemaIntoAnotherModelAndRenamesInTheCopyOnly() {
    OraImplModel source = hr();
    OraImplModel copy = new OraImplModel();
    copyTree(source.getRoot(), modRoot(copy));

    OraSchema hr = copy.getRoot().getSchemas().get("HR");
    OraPackage pay = hr.getPackages().get("PAY");
    assertNotSame(source.getRoot().getSchemas().get("HR").getPackages().get("PAY"), pay);
    assertSame(copy, pay.getModel());
    assertSame(pay, pay.getBodies().iterator().next().getParent());
    // The copied foreign key resolves to the copy's DEPT by name, not to the source's.
    assertSame(hr.getTables().get("DEPT"), hr.getTables().get("EMP").getForeignKeys().get("EMP_DEPT_FK").getRefTable());

    OraModPackage modPay = (OraModPackage)pay;
    modPay.setName("PAYROLL");
    // After the rename, lookup finds the package by its new name only; the source model keeps PAY.
    assertSame(pay, hr.getPackages().get("PAYROLL"));
    assertNull(hr.getPackages().get("PAY"));
    assertNotNull(source.getRoot().getSchemas().get("HR").getPackages().get("PAY"));
    assertTrue(((OraModSchema)hr).getPackages().remove(modPay));
    assertTrue(hr.getPackages().isEmpty());
  }

  @SuppressWarnings("unchecked")
  static void copyTree(BasicElement from, BasicModElement to) {
    BasicMetaUtils.copyProperties(from, to, true);
    for (ObjectKind kind : from.getFamilyKinds()) {
      Family<? extends BasicElement> source = from.familyOf(kind);
      // Unchecked cast: familyOf on a mod element is typed as a read family.
      ModFamily<? extends BasicModElement> target = (ModFamily<? extends BasicModElement>)to.familyOf(kind);
      for (BasicElement e : source) copyTree(e, target.createNewOne());
    }
  }
}

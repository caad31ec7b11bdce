/*
 * Provides the MariaDB dialect on top of the shared MySQL dialect base. It reports MariaDB as its
 * database kind and widens name resolution so that a cursor is a valid target wherever a routine
 * is expected. Every other resolution case is left to the base class.
 */
package com.intellij.sql.dialects.mariadb;

import com.intellij.database.Dbms;
import com.intellij.database.model.ObjectKind;
import com.intellij.psi.PsiElement;
import com.intellij.sql.dialects.mysql.MysqlDialectBase;
import com.intellij.sql.psi.SqlDbElementType;

import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class MariaDialect extends MysqlDialectBase {
  public static final MariaDialect INSTANCE = new MariaDialect();

  public MariaDialect() {
    super("MariaDB");
  }

  @Override
  @NotNull
  public Dbms getDbms() {
    return Dbms.MARIADB;
  }


  @Override
  public boolean isResolveTargetAccepted(@Nullable PsiElement target,
                                         ObjectKind targetKind,
                                         @NotNull Set<ObjectKind> expectedKinds,
                                         @Nullable PsiElement reference,
                                         boolean strict, boolean isCompletion) {
    // cursors are accepted where routines are expected
    if (targetKind == SqlDbElementType.CURSOR && expectedKinds.contains(ObjectKind.ROUTINE)) {
      return true;
    }
    // Any other pairing of target kind and expected kinds is decided by the MySQL base rules.
    return super.isResolveTargetAccepted(target, targetKind, expectedKinds, reference, strict, isCompletion);
  }
}

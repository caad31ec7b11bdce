/*
 * Configures the shared ImportManager for Greenplum, passing TEXT, a set of flags and two type
 * mergers named INT and NUMERIC.
 */
package com.intellij.database.dialects.greenplum;

import com.intellij.database.Dbms;
import com.intellij.database.dbimport.ImportManager;
import com.intellij.database.dbimport.TypeMerger;

public class GPlumImportManager extends ImportManager {
  public GPlumImportManager() {
    super(Dbms.GREENPLUM, "TEXT", 1, true, true, true, true,
          new TypeMerger[]{new TypeMerger.IntegerMerger("INT"), new TypeMerger.DoubleMerger("NUMERIC")});
  }
}

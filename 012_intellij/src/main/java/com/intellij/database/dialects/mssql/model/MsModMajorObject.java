package com.intellij.database.dialects.mssql.model;

import com.intellij.database.model.basic.BasicModMajorObject;

/**
 * What the ModMajorObject kinds share.
 */
public interface MsModMajorObject extends MsMajorObject, MsModSchemaObject, BasicModMajorObject {
}

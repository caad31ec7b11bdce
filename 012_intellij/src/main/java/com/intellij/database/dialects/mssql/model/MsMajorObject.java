package com.intellij.database.dialects.mssql.model;

import com.intellij.database.model.basic.BasicMajorObject;

/**
 * What the MajorObject kinds share.
 */
public interface MsMajorObject extends MsSchemaObject, BasicMajorObject {
}

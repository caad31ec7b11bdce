/*
 * Joins the read-only model with the basic mutable model and adds no members.
 */
package com.intellij.database.dialects.mysqlbase.model;

import com.intellij.database.model.basic.BasicModModel;

public interface MysqlBaseModModel extends MysqlBaseModel, BasicModModel {
}

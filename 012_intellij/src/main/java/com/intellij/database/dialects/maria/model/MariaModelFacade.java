/*
 * Supplies the MariaDB pieces of a database model: the Dbms tag passed to the base facade, the
 * static Maria meta-model, a fresh MariaImplModel as the model implementation, and description and
 * helper services taken from the MySQL-family code.
 */
package com.intellij.database.dialects.maria.model;

import com.intellij.database.Dbms;
import com.intellij.database.dialects.mysql.model.MysqlModelHelper;
import com.intellij.database.dialects.mysqlbase.model.MysqlBaseDescriptionService;
import com.intellij.database.model.DescriptionService;
import com.intellij.database.model.MetaModel;
import com.intellij.database.model.ModelFacade;
import com.intellij.database.model.ModelHelper;
import com.intellij.database.model.basic.BasicModModel;

import org.jetbrains.annotations.NotNull;

public class MariaModelFacade extends ModelFacade {
  public MariaModelFacade() {
    super(Dbms.MARIADB);
  }

  @NotNull
  @Override
  public MetaModel getMetaModel() {
    return MariaMetaModel.MODEL;
  }

  @NotNull
  @Override
  protected BasicModModel createModelImpl() {
    return new MariaImplModel();
  }

  /**
   * Each call builds a new service instance; nothing here caches it.
   */
  @NotNull
  @Override
  public DescriptionService getDescriptionService() {
    return new MysqlBaseDescriptionService();
  }

  @NotNull
  @Override
  public ModelHelper getModelHelper() {
    return new MysqlModelHelper();
  }
}

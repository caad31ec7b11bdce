package com.intellij.database.model;

import com.intellij.database.Dbms;
import com.intellij.database.DbmsExtension;
import com.intellij.database.introspection.IntrospectionModels;
import com.intellij.database.model.basic.BasicModModel;

import org.jetbrains.annotations.NotNull;

/**
 * What the model of one DBMS is made of: its meta model, its empty models, how its elements are described and the
 * helper of its elements. A DBMS with a facade of its own registers it on {@link #EP}; the others get one built on
 * the model their introspector fills.
 */
public abstract class ModelFacade {
  public static final DbmsExtension<ModelFacade> EP = new DbmsExtension<>("com.intellij.database.modelFacade");

  private final Dbms myDbms;

  protected ModelFacade(@NotNull Dbms dbms) {
    myDbms = dbms;
  }

  /**
   * A registered facade wins; otherwise a new IntrospectionFacade is built on every call, not
   * cached.
   */
  public static @NotNull ModelFacade forDbms(@NotNull Dbms dbms) {
    ModelFacade facade = EP.forDbms(dbms);
    return facade != null ? facade : new IntrospectionFacade(dbms);
  }

  public @NotNull Dbms getDbms() {
    return myDbms;
  }

  public abstract @NotNull MetaModel getMetaModel();

  protected abstract @NotNull BasicModModel createModelImpl();

  public @NotNull DescriptionService getDescriptionService() {
    // A new plain service is made on every call.
    return new DescriptionService();
  }

  public @NotNull ModelHelper getModelHelper() {
    return ModelHelper.DUMMY;
  }

  private static class IntrospectionFacade extends ModelFacade {
    IntrospectionFacade(@NotNull Dbms dbms) {
      super(dbms);
    }

    @Override
    public @NotNull MetaModel getMetaModel() {
      // Each call builds a whole new model just to take its meta model.
      return createModelImpl().getMetaModel();
    }

    @Override
    protected @NotNull BasicModModel createModelImpl() {
      return IntrospectionModels.createModel(getDbms());
    }
  }
}

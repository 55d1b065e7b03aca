package com.raizlabs.android.dbflow.config;

/**
 * DBFlow holder of every database of the app. FlowManager.init loads this class by name; each
 * database definition registers itself and its model adapters here.
 */
public final class GeneratedDatabaseHolder extends DatabaseHolder {

  public GeneratedDatabaseHolder() {
    new EBookDatabaseebook_Database(this);
  }
}

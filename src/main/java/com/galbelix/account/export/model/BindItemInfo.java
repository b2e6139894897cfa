/*
 * Holds no fields; its nested Type annotation is source-only and is dropped at compile time.
 */
package com.galbelix.account.export.model;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class BindItemInfo {
  @Retention(RetentionPolicy.SOURCE)
  public @interface Type {
  }
}

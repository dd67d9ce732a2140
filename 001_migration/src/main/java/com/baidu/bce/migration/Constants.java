/*
 * Holds shared constants: a BOS user-metadata key prefix and a zero success code.
 */
package com.baidu.bce.migration;

public class Constants {
  public static final String BOS_USER_META_PREFIX = "__bos_user_meta__";

  public static final class ErrorCode {
    public static final int SUCCESS = 0;
  }
}

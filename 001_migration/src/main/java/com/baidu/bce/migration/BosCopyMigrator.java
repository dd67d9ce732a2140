package com.baidu.bce.migration;

/**
 * 对象复制功能，校验与重命名相同：目的对象存在即成功.
 */
public class BosCopyMigrator extends BosRenameMigrator {
}

package com.baidu.bce.migration;

/**
 * 百度对象存储复制任务数据源接口，与重命名相同，只读取源对象元数据.
 */
public class BosCopyDataSource extends BosRenameDataSource {
}

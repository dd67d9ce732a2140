/*
 * Four named strategy constants, with no fields or behavior of their own.
 */
package com.baidu.bce.migration;

public enum MigrationStrategy{
	FORCE_OVERWRITE, 
	KEEP_NEWER, 
	KEEP_DESTINATION, 
	META_FORCE_OVERWRITE
}

/*
 * Holds a BosClientConfiguration for a data destination behind a plain getter and setter.
 */
package com.baidu.bce.migration;

import com.baidubce.services.bos.BosClientConfiguration;

public class BosDataDestinationConfiguration {
	
	/**
	 * Stays null until the setter runs, so the getter can return null.
	 */
	private BosClientConfiguration bosClientConfig = null;

	public BosClientConfiguration getBosClientConfig() {
		return bosClientConfig;
	}

	public void setBosClientConfig(BosClientConfiguration bosClientConfig) {
		this.bosClientConfig = bosClientConfig;
	}
}

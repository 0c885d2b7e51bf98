/*
 * Checks that Plugin.start registers an XMLableRegistry factory under each of four element names,
 * and that stop removes every one of them again.
 */
package com.sytalin.datapush.core.internal;

import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;

import com.subx.general.core.iapi.xml.XMLableRegistry;

import java.util.List;

import org.junit.jupiter.api.Test;

class PluginTest
{
	/**
	 * These qualified names are the registry keys. Each assertion passes the name as its failure
	 * message, so the one that fails is named.
	 */
	private static final List<String> cNames = List.of("com.sytalin.datapush.core.DataPushConfig", "com.sytalin.datapush.core.DataPushMatrixConfig",
			"com.sytalin.datapush.core.DataPushConfiguration", "com.sytalin.datapush.core.ColumnConfiguration");

	@Test
	void startRegistersTheFourElementNamesAndStopRemovesThem() throws Exception
	{
		Plugin plugin = new Plugin();
		plugin.start();
		for (String name : cNames)
			assertNotNull(XMLableRegistry.instance().getFactory(name), name);
		plugin.stop();
		for (String name : cNames)
			assertNull(XMLableRegistry.instance().getFactory(name), name);
	}
}

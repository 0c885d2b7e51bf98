/*
 * Plugin lifecycle hook that registers the data-push XML factories in the global XMLableRegistry
 * on start and removes them on stop, so these types can be read from and written to XML only while
 * the plugin runs. The two legacy type names stay registered beside the current ones, so older
 * documents still load and DataPushOldConfig can convert them.
 */
package com.sytalin.datapush.core.internal;

import com.sytalin.datapush.core.iapi.ColumnConfiguration;
import com.sytalin.datapush.core.iapi.DataPushConfig;
import com.sytalin.datapush.core.internal.legacy.DataPushMatrixConfig;
import com.sytalin.datapush.core.internal.legacy.DataPushOldConfig;
import com.subx.framework.IPlugin;
import com.subx.general.core.iapi.xml.XMLableRegistry;

public class Plugin extends IPlugin.Adapter
{
	public static final String PLUGIN_ID = "com.sytalin.datapush.core";

	public void start() throws Exception
	{
		XMLableRegistry xmlRegistry = XMLableRegistry.instance();
		
		xmlRegistry.register("com.sytalin.datapush.core.DataPushConfig", DataPushOldConfig.class, DataPushOldConfig.cFactory);
		xmlRegistry.register("com.sytalin.datapush.core.DataPushMatrixConfig", DataPushMatrixConfig.class, DataPushMatrixConfig.cFactory);
	
		
		xmlRegistry.register("com.sytalin.datapush.core.DataPushConfiguration", DataPushConfig.class, DataPushConfig.cFactory);
		
		xmlRegistry.register("com.sytalin.datapush.core.ColumnConfiguration", ColumnConfiguration.class, ColumnConfiguration.cFactory);

	}

	public void stop() throws Exception
	{
		XMLableRegistry xmlRegistry = XMLableRegistry.instance();
		// Each name must match the one registered in start exactly, or its entry stays in the
		// registry.
		xmlRegistry.unregister("com.sytalin.datapush.core.DataPushConfig");
		xmlRegistry.unregister("com.sytalin.datapush.core.DataPushMatrixConfig");
		xmlRegistry.unregister("com.sytalin.datapush.core.DataPushConfiguration");
		xmlRegistry.unregister("com.sytalin.datapush.core.ColumnConfiguration");

	}

	public String getId()
	{
		return PLUGIN_ID;
	}
}

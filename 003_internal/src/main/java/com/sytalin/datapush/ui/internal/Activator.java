/*
 * Runs the data push UI plugin. On start it calls the base start, attaches the document listener
 * and registers the push context action. On stop it detaches the listener before the base stop.
 */
package com.sytalin.datapush.ui.internal;

import com.sytalin.ui.internal.general.TabWindowActionRegistry;
import com.subx.framework.IPlugin;
import com.subx.general.core.api.plugin.IPluginReferencable;

public class Activator extends IPlugin.Adapter implements IPluginReferencable {
	@Override
	public void start() throws Exception {
		super.start();
		DataPushListener.attach();

		// register the push as a tab window context action
		TabWindowActionRegistry.getInstance().registerContextAction("DataPushPush");
	}

	@Override
	public void stop() throws Exception {
		DataPushListener.detach();
		super.stop();
	}

	@Override
	public String getId() {
		return "com.sytalin.datapush.ui";
	}

}

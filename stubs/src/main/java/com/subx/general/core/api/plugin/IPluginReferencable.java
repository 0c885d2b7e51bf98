// Stand-in for the host framework's marker for objects a plug-in contributes to a document.
package com.subx.general.core.api.plugin;

public interface IPluginReferencable
{
}

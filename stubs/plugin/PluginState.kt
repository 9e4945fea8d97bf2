// Stand-in for a Flutter plugin's state; nothing is called on it.
package plugin

class PluginState

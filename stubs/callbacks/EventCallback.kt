// Stand-in for an outside callback interface; nothing is called on it.
package callbacks

interface EventCallback

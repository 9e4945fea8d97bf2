// Stand-in for a media player's callback interface; nothing is called on it.
package media

interface MediaCallback

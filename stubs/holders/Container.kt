// Stand-in for an outside holder, ScannerHolder's default target; nothing is called on it.
package holders

class Container(val value: Int)

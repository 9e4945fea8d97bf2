// Stand-in for a Flutter view callback interface; nothing is called on it.
package io.flutter.view

interface u_2

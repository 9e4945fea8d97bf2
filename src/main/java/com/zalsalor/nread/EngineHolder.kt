package com.zalsalor.nread

import m4.FlutterEngine

object EngineHolder {
    var engine: FlutterEngine? = null
}

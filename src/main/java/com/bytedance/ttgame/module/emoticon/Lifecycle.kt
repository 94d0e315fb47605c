/*
 * Keeps the ModuleContext received at init in a shared static field for later reads.
 */
package com.bytedance.ttgame.module.emoticon

import com.bytedance.ttgame.framework.module.spi.ModuleLifecycle
import core.base.ModuleContext
import kotlin.jvm.JvmField

class Lifecycle: ModuleLifecycle {
    override fun onInit(subModuleContext: ModuleContext) {
        moduleContext = subModuleContext
    }

    companion object {
        /**
         * Null until onInit runs; each later call replaces it.
         */
        @JvmField
        var moduleContext: ModuleContext? = null
    }
}

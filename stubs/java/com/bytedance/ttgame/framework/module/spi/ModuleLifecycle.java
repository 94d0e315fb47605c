/* Stand-in for the host framework's module lifecycle, which no registry serves. */
package com.bytedance.ttgame.framework.module.spi;

import core.base.ModuleContext;

/** The host calls onInit once when it loads a module. */
public interface ModuleLifecycle {
    void onInit(ModuleContext context);
}

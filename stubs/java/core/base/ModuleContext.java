/* Stand-in for the host framework's module context, which no registry serves. */
package core.base;

/** What the host hands a module at onInit; the module keeps it and reads nothing from it. */
public class ModuleContext {
}

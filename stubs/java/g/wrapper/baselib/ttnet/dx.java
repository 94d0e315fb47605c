/* Stand-in for the host's network library (g.wrapper.baselib.ttnet), which no registry serves. */
package g.wrapper.baselib.ttnet;

/** An extra request item for the host's interceptors; the stand-in reads none. */
public class dx {
}

/* Stand-in for the host's network library (g.wrapper.baselib.ttnet), which no registry serves. */
package g.wrapper.baselib.ttnet;

import java.io.IOException;

/** A request ready to run; execute sends it and returns the answer, or throws on a non-2xx status. */
public interface cw<T> {
    T execute() throws IOException;
}

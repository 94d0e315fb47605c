/* Stand-in for the host's network library (g.wrapper.baselib.ttnet), which no registry serves. */
package g.wrapper.baselib.ttnet;

import java.io.InputStream;

/** A raw answer body; the reader closes it. */
public class fs {
    public final InputStream in;

    public fs(InputStream in) {
        this.in = in;
    }
}

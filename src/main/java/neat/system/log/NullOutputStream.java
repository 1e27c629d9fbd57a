package neat.system.log;

import java.io.OutputStream;

/**
 * Null stream class used when log writer is disabled.
 */
class NullOutputStream
    extends OutputStream
{

    public void write(int b) {}

    NullOutputStream() {
        init();
    }

    private final void init() {}
}

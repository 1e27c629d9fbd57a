package neat.reporting;

/**
 * Helper class associated with a ReportSender.
 */
class SenderHelper {

    /** The ReportSender that owns this helper. */
    private final ReportSender owner;

    /** Creates a new helper associated with the given ReportSender.  */
    SenderHelper(ReportSender owner) {
        this.owner = owner;
        attach(owner);
    }
    
    /**
     * Hook called from the constructor; does nothing.
     */
    private final void attach(final ReportSender owner) {
        // do nothing here.
    }
}

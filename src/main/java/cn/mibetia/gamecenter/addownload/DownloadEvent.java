/*
 * Value object with getters only, which DownloadTask2 sends to its listener to tie a state to a
 * download's reference number and, for DOWNLOADING, a 0 to 100 percentage.
 */
package cn.mibetia.gamecenter.addownload;

public class DownloadEvent {

    private int reference;
    private DownloadState state;
    private int progress;

    /**
     * Leaves state null and reference and progress at 0.
     */
    public DownloadEvent() {
        super();
    }

    /**
     * Used for states that carry no percentage, so progress is fixed at 0.
     */
    public DownloadEvent(int reference, DownloadState state) {
        this.reference = reference;
        this.state = state;
        this.progress = 0;
    }

    public DownloadEvent(int reference, DownloadState state, int progress) {
        this.reference = reference;
        this.state = state;
        this.progress = progress;
    }

    public int getReference() {
        return reference;
    }

    public DownloadState getState() {
        return state;
    }

    public int getProgress() {
        return progress;
    }

    @Override
    public String toString() {
        final StringBuilder sb = new StringBuilder();
        sb.append("DownloadEvent");
        sb.append("{reference=").append(reference);
        sb.append(", state=").append(state);
        sb.append(", progress=").append(progress);
        sb.append('}');
        return sb.toString();
    }
}

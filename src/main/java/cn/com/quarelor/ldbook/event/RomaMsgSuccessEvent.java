package cn.com.quarelor.ldbook.event;

/**
 * A page of roaming (history) messages of the open conversation was stored: whether it is a
 * fresh load, how many came and how many there are in all.
 */
public class RomaMsgSuccessEvent extends BaseEvent {

    private final boolean reload;
    private final int size;
    private final int total;

    public RomaMsgSuccessEvent(boolean reload, int size, int total) {
        this.reload = reload;
        this.size = size;
        this.total = total;
    }

    public boolean isReload() {
        return reload;
    }

    public int getSize() {
        return size;
    }

    public int getTotal() {
        return total;
    }
}

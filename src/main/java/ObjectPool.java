/**
 * Hands out the entries of a fixed array of actors. Live entries are linked through the actors
 * themselves, so the array may be reordered while they are in use.
 */
public final class ObjectPool {
    private final Actor[] items;
    /**
     * The most recently acquired live entry; null when none are live.
     */
    private Actor head;
    private int count;

    public ObjectPool(Actor[] items) {
        this.items = items;
        for (int i = 0; i < items.length; i++) {
            items[i].pool = this;
        }
    }

    /** A free entry, now live; null only when every entry is in use. */
    public Actor acquire() {
        // A linear scan for the first entry that is not live, so the cost grows with the array.
        // The new entry goes to the head of the live chain.
        for (int i = 0; i < items.length; i++) {
            Actor a = items[i];
            if (!a.live) {
                a.live = true;
                a.nextLive = head;
                head = a;
                count++;
                return a;
            }
        }
        return null;
    }

    /** Frees the entry. Its own link is kept, so a walk that is on it can go on to the next. */
    public void release(Actor a) {
        // Releasing an entry that is not live changes nothing, so count never drops twice for one
        // entry.
        if (!a.live) {
            return;
        }
        a.live = false;
        count--;
        if (head == a) {
            head = a.nextLive;
            return;
        }
        // Unlinking walks the chain from head to find the entry just before a.
        for (Actor p = head; p != null; p = p.nextLive) {
            if (p.nextLive == a) {
                p.nextLive = a.nextLive;
                return;
            }
        }
    }

    public Actor first() {
        return head;
    }

    /** The number of live entries. */
    public int size() {
        return count;
    }
}

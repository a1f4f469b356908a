package unnamed;

import java.util.Iterator;

/** Stand-in for the Wear data layer's event buffer iterator. */
public final class gk0 implements Iterator<Object> {

    private final kk0 buffer;
    private int next;

    public gk0(kk0 buffer) {
        this.buffer = buffer;
    }

    @Override
    public boolean hasNext() {
        return next < buffer.getCount();
    }

    @Override
    public Object next() {
        return buffer.get(next++);
    }
}

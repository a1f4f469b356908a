package unnamed;

import java.util.Iterator;

/** Stand-in for Play services' data buffer iterator. */
public final class DataBufferIterator implements Iterator<Object> {

    private final DataEventBuffer buffer;
    private int next;

    public DataBufferIterator(DataEventBuffer buffer) {
        this.buffer = buffer;
    }

    @Override
    public boolean hasNext() {
        return next < buffer.getCount();
    }

    @Override
    public Object next() {
        // Throws no NoSuchElementException past the end, unlike Play services.
        return buffer.get(next++);
    }
}

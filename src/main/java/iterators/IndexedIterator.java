package iterators;

import java.util.Iterator;
import java.util.NoSuchElementException;

import K0.a_2;

import iterators.f_2;
import iterators.g_2;

/**
 * Walks its source by position. size is set at construction and changes only through remove(), so
 * hasNext() does not see other changes to the source.
 */
public final class IndexedIterator implements Iterator, a_2 {
    public int index;
    public boolean canRemove;
    public int size;
    public Object source;
    // 0 and 1 read from an f_2 source, any other kind reads from a g_2 source.
    public int kind;

    public IndexedIterator(int size) {
        this.size = size;
    }

    public IndexedIterator(g_2 set) {
        this(set.d);
        kind = 2;
        source = set;
    }

    @Override // java.util.Iterator
    public final boolean hasNext() {
        return this.index < this.size;
    }

    public IndexedIterator(f_2 map, int i) {
        this(map.d);
        kind = i;
        source = map;
    }

    @Override // java.util.Iterator
    public final Object next() {
        if (!hasNext()) {
            throw new NoSuchElementException();
        }
        int i = this.index;
        Object element;
        switch (kind) {
            case 0:
                element = ((f_2) this.source).g(i);
                break;
            case 1:
                element = ((f_2) this.source).k(i);
                break;
            default:
                element = ((g_2) this.source).c[i];
                break;
        }
        this.index++;
        this.canRemove = true;
        return element;
    }

    @Override // java.util.Iterator
    public final void remove() {
        if (!this.canRemove) {
            throw new IllegalStateException("Call next() before removing an element.");
        }
        // Steps back to the position just returned and removes there; e.g. after next() returned
        // position 2, index becomes 2, so the following next() reads position 2 again.
        this.index--;
        switch (kind) {
            case 0:
                ((f_2) this.source).i(this.index);
                break;
            case 1:
                ((f_2) this.source).i(this.index);
                break;
            default:
                ((g_2) this.source).b(this.index);
                break;
        }
        this.size--;
        // Cleared so a second remove() without next() throws.
        this.canRemove = false;
    }
}

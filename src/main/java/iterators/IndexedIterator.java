/*
 * Walks an ArraySet's values, or a SimpleArrayMap's keys or values, by position and can remove the
 * element just returned. The size is captured at construction and lowered only by remove, so
 * changes made to the source any other way are not seen. The canRemove flag allows one remove per
 * call to next.
 */
package iterators;

import java.util.Iterator;
import java.util.NoSuchElementException;

import kotlin.jvm.internal.markers.KMappedMarker;

import androidx.collection.SimpleArrayMap;
import androidx.collection.ArraySet;

public final class IndexedIterator implements Iterator, KMappedMarker {
    public int index;
    public boolean canRemove;
    public int size;
    public Object source;
    // 0 and 1 read from a SimpleArrayMap source, any other kind reads from an ArraySet source.
    public int kind;

    /**
     * Leaves source null and kind 0, so next only works after the other constructors, or a caller,
     * set the source.
     */
    public IndexedIterator(int size) {
        this.size = size;
    }

    public IndexedIterator(ArraySet set) {
        this(set.size());
        kind = 2;
        source = set;
    }

    @Override // java.util.Iterator
    public final boolean hasNext() {
        return this.index < this.size;
    }

    public IndexedIterator(SimpleArrayMap map, int kind) {
        this(map.size());
        this.kind = kind;
        source = map;
    }

    @Override // java.util.Iterator
    public final Object next() {
        if (!hasNext()) {
            throw new NoSuchElementException();
        }
        Object element;
        switch (kind) {
            case 0:
                element = ((SimpleArrayMap) this.source).keyAt(this.index);
                break;
            case 1:
                element = ((SimpleArrayMap) this.source).valueAt(this.index);
                break;
            default:
                element = ((ArraySet) this.source).valueAt(this.index);
                break;
        }
        // Moves past the element just returned and allows one removal of it.
        this.index++;
        this.canRemove = true;
        return element;
    }

    @Override // java.util.Iterator
    public final void remove() {
        if (!this.canRemove) {
            throw new IllegalStateException("Call next() before removing an element.");
        }
        // Steps back to the element just returned. After removeAt shifts later entries down, that
        // same index points at the next unread element. For example, with size 3 and two calls to
        // next, index is 2; remove deletes position 1, leaving index 1 and size 2, so one element
        // remains.
        this.index--;
        switch (kind) {
            case 0:
                ((SimpleArrayMap) this.source).removeAt(this.index);
                break;
            case 1:
                ((SimpleArrayMap) this.source).removeAt(this.index);
                break;
            default:
                ((ArraySet) this.source).removeAt(this.index);
                break;
        }
        this.size--;
        this.canRemove = false;
    }
}

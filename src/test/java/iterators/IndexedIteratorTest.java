/*
 * Checks IndexedIterator over androidx array collections: a SimpleArrayMap walked by keys with 0
 * or by values with 1, and an ArraySet. It checks that each walk follows index order, that remove
 * takes out the last returned item while the walk goes on, and that misuse throws.
 */
package iterators;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;

import androidx.collection.ArraySet;
import androidx.collection.SimpleArrayMap;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.NoSuchElementException;

import org.junit.Test;

public class IndexedIteratorTest {
    /**
     * Keys go in as 3, 1, 2, but the map keeps them sorted by hash code, and an Integer's hash is
     * its own value, so index order is 1, 2, 3 whatever the insertion order.
     */
    private static SimpleArrayMap<Integer, String> map() {
        SimpleArrayMap<Integer, String> map = new SimpleArrayMap<>();
        map.put(3, "c");
        map.put(1, "a");
        map.put(2, "b");
        return map;
    }

    private static ArraySet<Integer> set() {
        return new ArraySet<>(Arrays.asList(3, 1, 2));
    }

    private static List<Object> rest(Iterator<?> iterator) {
        List<Object> items = new ArrayList<>();
        iterator.forEachRemaining(items::add);
        return items;
    }

    @Test
    public void walksKeysValuesAndElementsInOrder() {
        assertEquals(Arrays.asList(1, 2, 3), rest(new IndexedIterator(map(), 0)));
        assertEquals(Arrays.asList("a", "b", "c"), rest(new IndexedIterator(map(), 1)));
        assertEquals(Arrays.asList(1, 2, 3), rest(new IndexedIterator(set())));
    }

    @Test
    public void removeTakesOutTheLastReturnedItemAndGoesOn() {
        SimpleArrayMap<Integer, String> map = map();
        IndexedIterator values = new IndexedIterator(map, 1);
        values.next();
        assertEquals("b", values.next());
        // After "b" (key 2) is removed the iterator still returns "c" next, so its index steps
        // back with the removal, and the map keeps two entries.
        values.remove();
        assertEquals(Arrays.asList("c"), rest(values));
        assertFalse(map.containsKey(2));
        assertEquals(2, map.size());

        ArraySet<Integer> set = set();
        IndexedIterator elements = new IndexedIterator(set);
        elements.next();
        elements.next();
        elements.next();
        // Removing the last element ends the walk and leaves the set holding 1 and 2.
        elements.remove();
        assertFalse(elements.hasNext());
        assertEquals(new ArraySet<>(Arrays.asList(1, 2)), set);
    }

    @Test
    public void misuseThrows() {
        IndexedIterator iterator = new IndexedIterator(set());
        // remove throws before any next and again right after a remove, and next throws once the
        // walk is over.
        assertThrows(IllegalStateException.class, iterator::remove);
        iterator.next();
        iterator.remove();
        assertThrows(IllegalStateException.class, iterator::remove);
        rest(iterator);
        assertThrows(NoSuchElementException.class, iterator::next);
    }
}

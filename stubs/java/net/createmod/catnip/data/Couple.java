// Stand-in for catnip's (Create's library) net.createmod.catnip.data.Couple: two values of one type, iterable in order.
package net.createmod.catnip.data;

import java.util.Arrays;
import java.util.Iterator;

public final class Couple<T> implements Iterable<T> {
    private final T first;
    private final T second;

    private Couple(T first, T second) {
        this.first = first;
        this.second = second;
    }

    public static <T> Couple<T> create(T first, T second) {
        return new Couple<>(first, second);
    }

    public T get(boolean first) {
        return first ? this.first : second;
    }

    @Override
    public Iterator<T> iterator() {
        return Arrays.asList(first, second).iterator();
    }
}

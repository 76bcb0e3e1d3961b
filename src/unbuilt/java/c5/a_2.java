/*
 * Exposes an array of enum constants as an indexed, read-only collection. The size and get come
 * straight from the array. contains, indexOf and lastIndexOf assume each constant sits at the slot
 * equal to its ordinal. They look up only that slot and compare by identity, so a lookup never
 * scans the array.
 */
package c5;

import X4.d_2;

import j5.g_2;

import java.io.Serializable;

public final class a_2 extends d_2 implements Serializable {

    /**
     * Each element is expected at the index given by its ordinal. A constant stored elsewhere is
     * reported as absent.
     */
    public final Enum[] n;

    public a_2(Enum[] enumArr) {
        super(0);
        this.n = enumArr;
    }

    @Override
    public final int b() {
        return this.n.length;
    }

    @Override
    public final boolean contains(Object obj) {
        if (!(obj instanceof Enum)) {
            return false;
        }
        Enum element = (Enum) obj;
        g_2.e(element, "element");
        int ordinal = element.ordinal();
        Enum[] enumArr = this.n;
        // For a constant with ordinal 2 and a 3-element array, n[2] is checked. An ordinal of 5 is
        // out of range, gives null and so yields false.
        Enum entry = (ordinal >= 0 && ordinal < enumArr.length) ? enumArr[ordinal] : null;
        // The identity check rejects a constant of another enum that has the same ordinal.
        return entry == element;
    }

    @Override
    public final Object get(int index) {
        Enum[] enumArr = this.n;
        int length = enumArr.length;
        if (index < 0 || index >= length) {
            // The message reports both the bad index and the size.
            throw new IndexOutOfBoundsException(A0.a_2.g(index, length, "index: ", ", size: "));
        }
        return enumArr[index];
    }

    @Override
    public final int indexOf(Object obj) {
        if (!(obj instanceof Enum)) {
            return -1;
        }
        Enum element = (Enum) obj;
        g_2.e(element, "element");
        int ordinal = element.ordinal();
        Enum[] enumArr = this.n;
        Enum entry = (ordinal >= 0 && ordinal < enumArr.length) ? enumArr[ordinal] : null;
        if (entry == element) {
            return ordinal;
        }
        return -1;
    }

    @Override
    public final int lastIndexOf(Object obj) {
        // The answer matches indexOf, since only the ordinal slot is examined.
        if (!(obj instanceof Enum)) {
            return -1;
        }
        Enum element = (Enum) obj;
        g_2.e(element, "element");
        int ordinal = element.ordinal();
        Enum[] enumArr = this.n;
        Enum entry = (ordinal >= 0 && ordinal < enumArr.length) ? enumArr[ordinal] : null;
        if (entry == element) {
            return ordinal;
        }
        return -1;
    }
}

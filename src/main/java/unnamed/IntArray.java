/*
 * A growable int array: size counts the entries in use, while data's length is the capacity, which
 * grows by at least growth entries at a time.
 */
package unnamed;

public final class IntArray {
    public int size;
    public int[] data = null;
    public int growth;

    public IntArray() {
        this.growth = 32;
    }

    public IntArray(int size, int growth) {
        this.growth = growth;
        if (size != 0) {
            this.data = new int[size];
        }
    }

    private void ensureCapacity(int desired) {
        int cap = capacity();
        if (cap < desired) {
            // Small shortfalls grow by growth; larger ones grow to exactly the requested size.
            // With capacity 32 and growth 32, a request for 40 gives 64, and a request for 100
            // gives 100. Only the first size entries are copied.
            int newCap = desired - cap < this.growth ? cap + this.growth : desired;
            int[] newData = new int[newCap];
            for (int i = 0; i < this.size; i++) {
                newData[i] = this.data[i];
            }
            this.data = newData;
        }
    }

    public final int capacity() {
        return this.data == null ? 0 : this.data.length;
    }

    /**
     * Capacity only ever grows; a smaller n just lowers size and keeps the storage.
     */
    public final void setSize(int n) {
        ensureCapacity(n);
        this.size = n;
    }

    public final void setValue(int value, int idx) {
        this.data[idx] = value;
    }

    public final int getValue(int idx) {
        return this.data[idx];
    }
}

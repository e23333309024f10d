import java.util.ArrayList;
import java.util.IdentityHashMap;
import java.util.List;

/**
 * One resource (StreamReader.load): skip flag, skipped-short count, object count, pending count,
 * then the top-level objects. Every inline value takes the next pending index before its payload
 * (pre-order); writing a node a second time writes a back-reference to it instead. Back-reference
 * tags come after the top-level objects of the chained resources (TileCache.expandTileIds).
 */
final class Res {
    final int index;
    final int[] chain;
    final List<Node> objects = new ArrayList<>();

    private Out out;
    private IdentityHashMap<Node, Integer> written;
    private int refBase;

    Res(int index, int... chain) {
        this.index = index;
        this.chain = chain;
    }

    Res add(Node... nodes) {
        for (Node n : nodes) {
            objects.add(n);
        }
        return this;
    }

    /** Puts n at top-level index i, with null objects before it where nothing stands yet. */
    Res put(int i, Node n) {
        // Padded indices write tag 1 but still count as objects in the header.
        while (objects.size() <= i) {
            objects.add(null);
        }
        objects.set(i, n);
        return this;
    }

    /** refBase = the summed object counts of the chained resources. */
    byte[] bytes(int refBase) {
        this.refBase = refBase;
        out = new Out();
        // A fresh writer and map are made on each call, so bytes can run again with another
        // refBase.
        written = new IdentityHashMap<>();
        for (Node n : objects) {
            obj(n, true);
        }
        byte[] body = out.bytes();
        // The header is written last because the pending count, the number of nodes written in
        // full, is known only after the body.
        Out head = new Out();
        head.bool(false);
        head.i32(0);
        head.i32(objects.size());
        head.i32(written.size());
        head.raw(body);
        return head.bytes();
    }

    /** An object slot (StreamReader.readObject): tag 1 null, tag 0 [type] payload, tag k+2 reference k. */
    void obj(Node n, boolean explicitType) {
        if (n == null) {
            out.vs(1);
        } else if (written.containsKey(n)) {
            // For example, refBase 40 and the third node written (index 2) give tag 44.
            out.vs(written.get(n) + 2 + refBase);
        } else {
            out.vs(0);
            if (explicitType) {
                out.b(n.type);
            }
            // The index is taken before the payload, so a parent numbers below its children. A
            // node met again inside its own payload becomes a reference instead of recursing.
            written.put(n, written.size());
            n.write(this);
        }
    }

    void b(int v) {
        out.b(v);
    }

    void bool(boolean v) {
        out.bool(v);
    }

    void i32(int v) {
        out.i32(v);
    }

    void vs(int v) {
        out.vs(v);
    }

    void raw(byte[] bytes) {
        out.raw(bytes);
    }
}

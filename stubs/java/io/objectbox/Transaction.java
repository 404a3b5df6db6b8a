// Stand-in for ObjectBox's Transaction: the store a cursor writes to (the stand-in store applies
// each put at once).
package io.objectbox;

public class Transaction {
    final BoxStore store;

    Transaction(BoxStore store) {
        this.store = store;
    }
}

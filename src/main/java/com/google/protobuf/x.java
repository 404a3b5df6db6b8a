/*
 * Keeps lists stored in an object at a raw offset, reading and writing them only through
 * FieldAccess.getObject and putObject. a() and b() return the two shared strategies: e() yields a
 * list with room to grow, d() merges a source object's list into the target's field at the same
 * offset, and c() freezes the stored list. Each of these may store a different list object at the
 * offset, so callers should use the returned list or reread the field rather than keep an older
 * reference.
 */
package com.google.protobuf;

import java.util.AbstractList;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import unnamed.FieldAccess;
import unnamed.SpecializedList;
import unnamed.UnmodifiableLazyList;
import unnamed.ViewableList;

/**
 * Reads, merges and freezes list fields stored at a raw field offset. {@link b} accepts any
 * list type, {@link c} works on {@link t.j} lists only.
 */
public abstract class x {
    /**
     * Field a holds a b instance and field b holds a c instance, so the field names and class
     * names do not line up.
     */
    public static final x a = new b();
    public static final x b = new c();

    public abstract <L> void d(Object target, Object source, long offset);

    public abstract void c(Object target, long offset);

    public abstract <L> List<L> e(Object target, long offset);

    public static final class b extends x {
        /**
         * The class Collections.unmodifiableList returns for an empty list; g() and c() compare
         * against it to spot lists that are already wrapped.
         */
        public static final Class<?> c = Collections.unmodifiableList(Collections.emptyList()).getClass();

        // Returns a list at the offset that can take extraCapacity more elements, replacing frozen lists with copies.
        public static <L> List<L> g(Object target, long offset, int extraCapacity) {
            List<L> listAt = f(target, offset);
            // An empty list is always replaced, whatever its kind, by a new list of the matching
            // family with capacity extraCapacity. The new list is stored before it is returned.
            if (listAt.isEmpty()) {
                if (listAt instanceof ViewableList) {
                    listAt = new w(extraCapacity);
                } else if ((listAt instanceof SpecializedList) && (listAt instanceof t.j)) {
                    listAt = ((t.j) listAt).a(extraCapacity);
                } else {
                    listAt = new ArrayList(extraCapacity);
                }
                FieldAccess.putObject(target, offset, listAt);
                return listAt;
            }
            // A non-empty list is copied only when it has the wrapper class, is an
            // UnmodifiableLazyList, or is a t.j whose l0() returns false. Copies get size +
            // extraCapacity room: 3 elements and extraCapacity 5 give an ArrayList of capacity 8
            // holding those 3.
            if (c.isAssignableFrom(listAt.getClass())) {
                ArrayList arrayList = new ArrayList(listAt.size() + extraCapacity);
                arrayList.addAll(listAt);
                FieldAccess.putObject(target, offset, arrayList);
                listAt = arrayList;
            } else if (listAt instanceof UnmodifiableLazyList) {
                w lazyList = new w(listAt.size() + extraCapacity);
                lazyList.addAll((UnmodifiableLazyList) listAt);
                FieldAccess.putObject(target, offset, lazyList);
                listAt = lazyList;
            } else if ((listAt instanceof SpecializedList) && (listAt instanceof t.j)) {
                t.j typedList = (t.j) listAt;
                if (!typedList.l0()) {
                    listAt = typedList.a(listAt.size() + extraCapacity);
                    FieldAccess.putObject(target, offset, listAt);
                }
            }
            return listAt;
        }

        public b() {
            super();
        }

        /**
         * A ViewableList is swapped for its unmodifiable view, and any list not both
         * SpecializedList and t.j is wrapped with Collections.unmodifiableList. A t.j list stays
         * in place, with k() called only when l0() returns true. A list that already has the
         * wrapper class returns early, so it is never wrapped twice.
         */
        @Override
        public void c(Object target, long offset) {
            List list = (List) FieldAccess.getObject(target, offset);
            List unmodifiableList;
            if (list instanceof ViewableList) {
                unmodifiableList = ((ViewableList) list).getUnmodifiableView();
            } else if (c.isAssignableFrom(list.getClass())) {
                return;
            } else {
                if (!(list instanceof SpecializedList) || !(list instanceof t.j)) {
                    unmodifiableList = Collections.unmodifiableList(list);
                } else if (((t.j) list).l0()) {
                    ((t.j) list).k();
                    return;
                } else {
                    return;
                }
            }
            FieldAccess.putObject(target, offset, unmodifiableList);
        }

        /**
         * g() first sizes target's list for source's elements, and the elements are appended only
         * when both lists are non-empty. When target's list is empty, the field is set to source's
         * list object itself, so both objects then share one list instance.
         */
        @Override
        public <E> void d(Object target, Object source, long offset) {
            List listAt = f(source, offset);
            List mutableListWithCapacity = g(target, offset, listAt.size());
            int size = mutableListWithCapacity.size();
            int size2 = listAt.size();
            if (size > 0 && size2 > 0) {
                mutableListWithCapacity.addAll(listAt);
            }
            if (size > 0) {
                listAt = mutableListWithCapacity;
            }
            FieldAccess.putObject(target, offset, listAt);
        }

        @Override
        public <L> List<L> e(Object target, long offset) {
            return g(target, offset, 10);
        }

        public static <E> List<E> f(Object target, long offset) {
            return (List) FieldAccess.getObject(target, offset);
        }
    }

    public static final class c extends x {
        public c() {
            super();
        }

        @Override
        public void c(Object target, long offset) {
            f(target, offset).k();
        }

        /**
         * With both lists non-empty, source's elements go into target's list when l0() is true,
         * otherwise into the list returned by a(size + size2). If only target has elements it is
         * kept; otherwise source's list, which may be empty, is stored in target.
         */
        @Override
        public <L> void d(Object target, Object source, long offset) {
            t.j listAt = f(target, offset);
            t.j listAt2 = f(source, offset);
            int size = listAt.size();
            int size2 = listAt2.size();
            if (size > 0 && size2 > 0) {
                t.j merged = listAt;
                if (!listAt.l0()) {
                    merged = listAt.a(size + size2);
                }
                merged.addAll(listAt2);
                listAt2 = merged;
            } else if (size > 0) {
                listAt2 = listAt;
            }
            FieldAccess.putObject(target, offset, listAt2);
        }

        /**
         * When l0() is false, the list is swapped for a(n), where n is twice the size, or 10 when
         * the list is empty; 4 elements give a(8).
         */
        @Override
        public <L> List<L> e(Object target, long offset) {
            t.j listAt = f(target, offset);
            if (listAt.l0()) {
                return listAt;
            }
            int size = listAt.size();
            t.j copy = listAt.a(size == 0 ? 10 : size * 2);
            FieldAccess.putObject(target, offset, copy);
            return copy;
        }

        public static <E> t.j<E> f(Object target, long offset) {
            return (t.j) FieldAccess.getObject(target, offset);
        }
    }

    public x() {
    }

    public static x a() {
        return a;
    }

    public static x b() {
        return b;
    }
}

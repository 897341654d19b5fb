/*
 * Static helpers that build read-only lists and maps from varargs, merge and regroup maps of
 * collections, join character sequences, and supply a comparator and a shared empty ConcurrentMap.
 * constMap forwards to checkedConstMap with Object as both classes, and the String form of join
 * sizes a StringBuilder before handing it to the Appendable form. The read-only results wrap fresh
 * top-level copies, while mergeMap and putAll change the map that is passed in.
 */
package com.zenrator.util;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

/**
 * コレクションクラスなどを簡易に構成するためのユーティリティクラス.
 * すべてのメソッドは static で公開されているが、直接アプリケーションで利用すべきものではない.
 */
public class ZenraTorCollections {

    /**
     * Compares UTF-16 units one by one, then length, so a prefix sorts first, e.g. "ab" before
     * "abc"; char values lie in 0..65535, so the subtraction cannot overflow.
     */
    public static final Comparator<CharSequence> CHARACTER_COMPARATOR = new Comparator<CharSequence>() {
        @Override
        public int compare(final CharSequence o1, final CharSequence o2) {
            final int len1 = o1.length();
            final int len2 = o2.length();
            int c1, c2;
            final int lim = Math.min(len1, len2);
            for (int k = 0; k < lim; ++k) {
                c1 = o1.charAt(k);
                c2 = o2.charAt(k);
                if (c1 != c2) {
                    return c1 - c2;
                }
            }
            return len1 - len2;
        }

        @Override
        public boolean equals(final Object obj) {
            return this == obj;
        }
    };

    /**
     * このクラスは、ライブラリ内で使う static メソッドのみ公開するためのクラス.
     */
    private ZenraTorCollections() {
    }

    /**
     * List が持つ要素を [e1, ..., en] 形式の String に変換して返す.
     */
    public static String listToString(final List<?> list) {
        final StringBuilder sb = new StringBuilder("[");
        // String.valueOf and append(Object) both print null as "null", e.g. [1, null]; an empty
        // list gives [].
        if (false == list.isEmpty()) {
            final Iterator<?> itr = list.iterator();
            sb.append(String.valueOf(itr.next()));
            while (itr.hasNext()) {
                sb.append(", ");
                sb.append(itr.next());
            }
        }
        sb.append("]");
        return sb.toString();
    }

    /**
     * 定数と見なされる List の構成メソッド。 与えられたオブジェクトリストから、読み込み専用のリストを構成して返す.
     * 通常は定数とその他の区別は難しいが、"const"という表記を見た場合はこのメソッドが利用されたものと解釈すること.
     * なお、引数を指定しない場合は Collections.emptyList() が返される.
     * 一方、引数が1以上ある場合はその引数から要素を追加したリストを構成する.
     * なお、このメソッドの特徴は常に toString() が指定されたリストの中身を表す String を返す点にある.
     */
    public static <T, U extends T> List<T> constList(final U... arg) {
        // A zero-argument call returns the shared empty list, not the subclass with the cached
        // string.
        if (arg.length == 0) {
            return Collections.emptyList();
        }
        return Collections.unmodifiableList(new ArrayList<T>(Arrays.asList(arg)) {
            private static final long serialVersionUID = 5279547251033924991L;
            // Field initializers run after the ArrayList constructor has copied the elements, so
            // this captures the full contents once; unmodifiableList forwards toString to this
            // list, and since no one can change it, the string stays accurate.
            private final String strVal = ZenraTorCollections.listToString(this);

            @Override
            public String toString() {
                return strVal;
            }
        });
    }

    /**
     * 定数と見なされる Map の構成メソッド。 キー、値の順に並んだ引数から、読み込み専用のマップを構成して返す.
     * 通常は定数とその他の区別は難しいが、"const"という表記を見た場合はこのメソッドが利用されたものと解釈すること.
     * なお、引数を指定しない場合は Collections.EMPTY_MAP が返される.
     * 一方、引数が1以上ある場合はその引数から要素を追加したマップを構成する.
     */
    @SuppressWarnings("unchecked")
    public static <K, V> Map<K, V> constMap(final Object... arg) {
        if (arg.length == 0) {
            return Collections.EMPTY_MAP;
        }
        // With Object as both classes every cast succeeds, so keys and values go unchecked.
        final Class<K> keyClass = (Class<K>) (Class<?>) Object.class;
        final Class<V> valClass = (Class<V>) (Class<?>) Object.class;
        return checkedConstMap(keyClass, valClass, arg);
    }

    /**
     * 定数と見なされる Map の構成メソッド。 キー、値の順に並んだ引数から、読み込み専用のマップを構成して返す.
     * 通常は定数とその他の区別は難しいが、"const"という表記を見た場合はこのメソッドが利用されたものと解釈すること.
     * なお、引数を指定しない場合は Collections.EMPTY_MAP が返される.
     * 一方、引数が1以上ある場合はその引数から要素を追加したマップを構成する.
     */
    public static <K, V> Map<K, V> checkedConstMap(final Class<K> keyClass,
            final Class<V> valClass, final Object... arg) {
        if (arg.length == 0) {
            return Collections.EMPTY_MAP;
        }
        // Sized at 1.5 times the argument count, e.g. 6 arguments (3 pairs) give 9, which is above
        // 3/0.75 = 4, so the map never resizes while filling.
        final HashMap<K, V> m = new HashMap<K, V>((int) Math.ceil(arg.length * 1.5));
        // Steps by two, pairing arg[i-1] as key with arg[i] as value; an odd last argument is
        // dropped, a repeated key keeps its later value, and a value of the wrong class throws
        // ClassCastException.
        for (int i = 1; i < arg.length; i += 2) {
            m.put(keyClass.cast(arg[i - 1]), valClass.cast(arg[i]));
        }
        return Collections.unmodifiableMap(m);
    }

    /**
     * キーとコレクション構造を持つ2つのマップを融合させる.
     */
    public static <K, V, D extends Collection<V>> void mergeMap(final Map<K, D> dst,
            final Map<K, D> src) {
        // Loops over a copy of the combined keys because dst is changed inside the loop.
        final Set<K> keys = new HashSet<K>(dst.keySet());
        keys.addAll(src.keySet());
        for (final K k : keys) {
            final Collection<V> value = dst.get(k);
            if (value == null) {
                // A key missing from dst, or mapped there to null, gets src's own collection
                // object, not a copy, so later changes through either map show in both.
                dst.put(k, src.get(k));
            }
            else {
                final Collection<V> sval = src.get(k);
                if (sval != null) {
                    // Existing dst collections grow in place; a Set drops duplicates, a List keeps
                    // them.
                    value.addAll(sval);
                }
            }
        }
    }

    /**
     * Copies each list and makes both the lists and the map read-only, so later changes to in are
     * not seen; a null list value makes the ArrayList copy throw NullPointerException.
     */
    public static <K, V> Map<K, List<V>> constListMap(Map<K, List<V>> in) {
        Map<K, List<V>> out = new HashMap<K, List<V>>((int) (in.size() * 1.5));
        for (Map.Entry<K, List<V>> e : in.entrySet()) {
            out.put(e.getKey(), Collections.unmodifiableList(new ArrayList<V>(e.getValue())));
        }
        return Collections.unmodifiableMap(out);
    }

    /**
     * ポリモーフィズムに対応したリスト構成メソッド.
     */
    public static <V, W extends V> List<V> listOf(final W... values) {
        // Returns a growable ArrayList copy, unlike the read-only constList.
        return new ArrayList<V>(Arrays.asList(values));
    }

    /**
     * put 系の操作を禁止した空の ConcurrentMap.
     */
    public static ConcurrentMap EMPTY_MAP = new ConcurrentHashMap<Object, Object>() {
        private static final long serialVersionUID = -2205429597713050844L;

        // This and the three overrides below throw UnsupportedOperationException, so none of these
        // four calls can add an entry.
        @Override
        public Object put(Object key, Object value) {
            throw new UnsupportedOperationException();
        }

        @Override
        public Object putIfAbsent(Object key, Object value) {
            throw new UnsupportedOperationException();
        }

        @Override
        public boolean replace(Object key, Object oldValue, Object newValue) {
            throw new UnsupportedOperationException();
        }

        @Override
        public Object replace(Object key, Object value) {
            throw new UnsupportedOperationException();
        }

    };

    public static String join(final String delim, final CharSequence... list) {
        if (list.length == 0) {
            return "";
        }
        // Presizes the builder exactly: one delimiter between each pair of items plus every item's
        // length, e.g. "-" over "ab" and "c" gives 1 + 3 = 4.
        int len = (list.length - 1) * delim.length();
        for (final CharSequence s : list) {
            len += s.length();
        }
        final StringBuilder sb = new StringBuilder(len);
        try {
            join(sb, delim, list);
        }
        catch (final IOException e) {// StringBuilder は IOException を発行しない.
            throw new RuntimeException(e);
        }
        return sb.toString();
    }

    public static void join(final Appendable dst, final String delim,
            final CharSequence... list) throws IOException {
        // Needs at least one item; an empty list throws ArrayIndexOutOfBoundsException here.
        dst.append(list[0]);
        for (int i = 1; i < list.length; ++i) {
            dst.append(delim);
            dst.append(list[i]);
        }
    }

    /**
     * KEYごとのCATとVALから、CATごとにVALをまとめたマップへ変換する
     */
    public static <KEY, CAT, VAL> Map<CAT, Collection<VAL>> groupValueByCategory(
            Map<KEY, CAT> categories, Map<KEY, VAL> values) {
        // イメージとしてはselect group_concat(regexp) group by Category
        // みたいな感じ
        Map<CAT, Collection<VAL>> result = new HashMap<CAT, Collection<VAL>>();
        // Each key adds its value to its category's bucket, e.g. categories {a=X, b=X, c=Y} with
        // values {a=1, b=2, c=3} give {X=[1, 2], Y=[3]}; a key missing from values adds null.
        for (Map.Entry<KEY, CAT> e : categories.entrySet()) {
            Collection<VAL> bucket = result.get(e.getValue());
            if (null == bucket) {
                bucket = new ArrayList<VAL>();
                result.put(e.getValue(), bucket);
            }
            bucket.add(values.get(e.getKey()));
        }
        return result;
    }

    /**
     * 同じキーにたいして連続するputを許容し、そのコレクションをSETとする。
     * 値が変更されたかどうかを返す
     */
    public static <KEY, SET extends Set<VAL>, VAL> boolean putAll(Map<KEY, SET> map,
            KEY key, SET val) {
        // For a new key, val itself is stored without copying, and true comes back even if val is
        // empty; otherwise the result is whether addAll added anything new.
        SET bucket = map.get(key);
        if (null == bucket) {
            bucket = val;
            map.put(key, bucket);
            return true;
        }
        else {
            return bucket.addAll(val);
        }
    }
}

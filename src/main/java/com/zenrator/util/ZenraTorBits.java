/*
 * Converts between EnumSet and packed bit forms: a BitSet indexed by ordinal, or a byte stream in
 * which each byte carries eight consecutive constants, the lowest ordinal in the lowest bit.
 * writeEnumSet and readEnumSet do the stream work, toBytes and fromBytes run them over in-memory
 * streams, and union packs eight booleans the same way by hand. The full set of constants of an
 * enum type is recovered from any set by adding the set to its complement, so even an empty set
 * yields the full constant count.
 */
package com.zenrator.util;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.BitSet;
import java.util.EnumSet;

/**
 * ビットの操作関係のユーティリティ.
 * ZenraTorCollections と同様に、これらのメソッドをアプリケーション側から利用することは推奨されないため、
 * 直接利用できないようにこのクラスはオーバライドできず、コンストラクタはprivateになっている.
 *
 */
public class ZenraTorBits {
    /**
     * このクラスのコンストラクタは隠蔽されている.
     */
    private ZenraTorBits() {};

    /**
     * このクラス内で使われるだけの空列挙型.
     */
    public static enum EMPTY_ENUM {
        /**
         * Has no constants, so EMPTY_ENUM_SET can hold nothing.
         */
        ;
    };

    /**
     * 空の EnumSet.
     */
    public static final EnumSet<?> EMPTY_ENUM_SET = EnumSet.noneOf(EMPTY_ENUM.class);

    /**
     * 空の列挙型セットを返す.
     */
    public static final <T extends Enum<T>>EnumSet<T> emptyEnumSet() {
        // Every caller gets the same instance cast to its own type; its element type stays
        // EMPTY_ENUM, so adding a real enum constant throws ClassCastException.
        return (EnumSet<T>) EMPTY_ENUM_SET;
    }

    /**
     * 与えられた列挙型コレクションから、それをビットで保持するBitSetを生成して返却する.
     */
    public static <T extends Enum<T>>BitSet toBitSet(final EnumSet<T> set) {
        // complementOf plus addAll gives every constant of T, so universe.size() is the constant
        // count even when set is empty; the BitSet uses it only as an initial size.
        final EnumSet<T> universe = EnumSet.complementOf(set);
        universe.addAll(set);
        final BitSet bset = new BitSet(universe.size());
        for (final T i : set) {
            bset.set(i.ordinal());
        }
        return bset;
    }

    /**
     * 列挙型コレクションでビット集合を表現することを前提として、指定された列挙型コレクションにどのような情報が含まれているかを
     * バイト形式で返す.
     * 列挙型を8つシーケンシャルに読み込み、コレクションとして含む場合は当該ビットを立てる. byteは符号付整数なので、
     * 符号桁も情報量の一部として使われるよう工夫している.
     */
    public static <T extends Enum<T>> byte[] toBytes(final EnumSet<T> set) {
        final ByteArrayOutputStream baos = new ByteArrayOutputStream();
        try {
            writeEnumSet(set, baos);
        }
        catch (final IOException e) {// ByteArrayOutputStream は IOException を発行しない.
            throw new RuntimeException(e);
        }

        // Length is ceil(n/8) for an enum with n constants, e.g. 10 constants give 2 bytes.
        return baos.toByteArray();
    }

    /**
     * 列挙型コレクションでビット集合を表現することを前提として、指定されたコレクションから列挙型コレクションを構成する.
     * なお、元の列挙型コレクションを構成する列挙型ではなく、結果として得られる列挙型は全てtypeが保持する。
     * なお b に与えられる最初の byte の最下位ビットが表現するのは type の 0 番目の列挙型.
     */
    public static <T extends Enum<T>> EnumSet<T> fromBytes(final Class<T> type, final byte[] b) {
        try {
            // b.length caps the read at the array's end; constants past b.length*8 stay absent
            // from the result.
            return readEnumSet(type, new ByteArrayInputStream(b), b.length);
        }
        catch (final IOException e) {// ByteArrayInputStream は IOException を発行しない.
            throw new RuntimeException(e);
        }
    }

    /**
     * in から最大 blength バイトを読み込み、各ビットに対応する列挙型を含む EnumSet を構成する.
     * blength が負の場合は長さを制限しない.
     */
    public static <T extends Enum<T>> EnumSet<T> readEnumSet(final Class<T> type, final InputStream in, int blength)
                    throws IOException {
        // Constants in ordinal order, so universe[k] belongs to bit k mod 8 of byte k/8.
        final Object[] universe = EnumSet.allOf(type).toArray();
        if (0 > blength) {
            blength = Integer.MAX_VALUE;
        }
        // Number of bits to decode is the smaller of the constant count and 8 per allowed byte,
        // computed in long so that blength*8 cannot overflow, e.g. 10 constants with blength 1
        // give 8.
        int ilen = (int) Math.min(universe.length, blength * 8L);
        // An enum with no constants, or blength 0, gives an empty set without reading the stream.
        if (0 >= ilen) {
            return EnumSet.noneOf(type);
        }
        final EnumSet<T> eset = EnumSet.noneOf(type);
        int ioffset = 0;
        while (ioffset < ilen) {
            final int b = in.read();
            // The cases have no break and fall through, so the count left selects how many low
            // bits of this byte are tested, e.g. 3 left tests only 0x04, 0x02 and 0x01, while 8 or
            // more takes default and tests all eight.
            switch (ilen - ioffset) {
                default: // 8以上がある場合.
                    if (0 != (b & 0x80)) {
                        eset.add((T)universe[ioffset + 7]);
                    }
                case 7:
                    if (0 != (b & 0x40)) {
                        eset.add((T)universe[ioffset + 6]);
                    }
                case 6:
                    if (0 != (b & 0x20)) {
                        eset.add((T)universe[ioffset + 5]);
                    }
                case 5:
                    if (0 != (b & 0x10)) {
                        eset.add((T)universe[ioffset + 4]);
                    }
                case 4:
                    if (0 != (b & 0x08)) {
                        eset.add((T)universe[ioffset + 3]);
                    }
                case 3:
                    if (0 != (b & 0x04)) {
                        eset.add((T)universe[ioffset + 2]);
                    }
                case 2:
                    if (0 != (b & 0x02)) {
                        eset.add((T)universe[ioffset + 1]);
                    }
                case 1:
                    if (0 != (b & 0x01)) {
                        eset.add((T)universe[ioffset + 0]);
                    }
            }
            ioffset += 8;
        }
        return eset;
    }

    /**
     * 列挙型コレクションをビット列として out に書き込む.
     * さらに、書き込んだバイト数を返す.
     */
    public static <T extends Enum<T>> int writeEnumSet(final EnumSet<T> set, final OutputStream out) throws IOException {
        // A null set writes nothing and reports 0 bytes.
        if (null == set) {
            return 0;
        }
        EnumSet<T> universe = EnumSet.complementOf(set);
        universe.addAll(set);
        // One flag per constant, indexed by ordinal and sized by the whole enum, so absent
        // constants at the end still take up bits.
        boolean[] u = new boolean[universe.size()];
        universe = null;
        for (final T e : set) {
            u[e.ordinal()] = true;
        }
        final int size = u.length;
        // Rounds up to whole bytes, e.g. 10 constants give (10+7)/8 = 2, which matches the number
        // of writes in the loop.
        final int bytes = (size + 7) / 8;
        int i, offset = 0;
        while (offset < size) {
            i = 0;
            // Same fall-through layout as readEnumSet, so unused high bits of the last byte stay
            // zero; with 10 constants the second byte can only hold 0x02 and 0x01.
            switch (size - offset) {
                default: // 8以上がある場合.
                    if (u[offset + 7]) {
                        i |= 0x80;
                    }
                case 7:
                    if (u[offset + 6]) {
                        i |= 0x40;
                    }
                case 6:
                    if (u[offset + 5]) {
                        i |= 0x20;
                    }
                case 5:
                    if (u[offset + 4]) {
                        i |= 0x10;
                    }
                case 4:
                    if (u[offset + 3]) {
                        i |= 0x08;
                    }
                case 3:
                    if (u[offset + 2]) {
                        i |= 0x04;
                    }
                case 2:
                    if (u[offset + 1]) {
                        i |= 0x02;
                    }
                case 1:
                    if (u[offset + 0]) {
                        i |= 0x01;
                    }
            }
            offset += 8;
            // write takes an int and sends its low eight bits, so 0x80 goes out as one byte.
            out.write(i);
        }
        return bytes;
    }

    /**
     * 指定された BitSet から、立っているビットに対応する列挙型を含む EnumSet を構成して返す。
     */
    public <T extends Enum<T>>EnumSet<T> toEnumSet(final Class<T> type, final BitSet set) {
        final EnumSet<T> eset = EnumSet.noneOf(type);
        final Object[] universe = EnumSet.allOf(type).toArray();
        // Starts from the smaller of the BitSet's capacity in bits and the constant count, so set
        // bits beyond the last ordinal are ignored.
        for (int i = Math.min(set.size(), universe.length) - 1; i >= 0; --i) {
            if (set.get(i)) {
                eset.add((T)universe[i]);
            }
        }
        return eset;
    }

    /**
     * 8つの boolean 値を元に、byte の各ビットの on/off をセットして返す.
     * b7が byteの最上位ビット, b0が最下位ビット.
     */
    public static byte union(final boolean b0, final boolean b1, final boolean b2, final boolean b3, final boolean b4, final boolean b5, final boolean b6, final boolean b7) {
        // Builds the value in an int and narrows it at the end, so b7 makes the byte negative,
        // e.g. only b7 and b0 give 0x81, which is -127.
        int i = 0;
        if (b7) {
            i |= 0x80;
        }
        if (b6) {
            i |= 0x40;
        }
        if (b5) {
            i |= 0x20;
        }
        if (b4) {
            i |= 0x10;
        }
        if (b3) {
            i |= 0x08;
        }
        if (b2) {
            i |= 0x04;
        }
        if (b1) {
            i |= 0x02;
        }
        if (b0) {
            i |= 0x01;
        }
        return (byte)i;
    }
}

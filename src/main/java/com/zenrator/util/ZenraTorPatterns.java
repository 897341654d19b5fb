/*
 * Shared do-nothing instances: a Callable that returns null, and a decorator and a filter that
 * hand back their input unchanged, together with generic accessors that cast these raw singletons
 * to the caller's types.
 */
package com.zenrator.util;

import java.util.concurrent.Callable;

/**
 * 何もしない Callable、デコレータ、フィルタなどの定数を集めたクラス.
 */
public final class ZenraTorPatterns {

    /**
     * 何もせず null を返す Callable.
     */
    public static final Callable NOP = new Callable<Object>() {
        @Override
        public Object call() throws Exception {
            return null;
        }
    };

    /**
     * 引数のクラスにかかわらず、渡された object がそのまま返されるイミない decorator パターンを構成するためのクラス.
     */
    public static final DecoratorFactory NOP_DECORATOR = new DecoratorFactory<Object, Object>() {
        @Override
        public Object decorate(final Object target) {
            return target;
        }
    };

    /**
     * クラスで型指定された、入力されたものをそのまま返すデコレータを取得する.
     */
    public static final <T> DecoratorFactory<T, T> nopDecorator() {
        // One shared instance serves every T because decorate returns the very object it was
        // given.
        return NOP_DECORATOR;
    }

    /**
     * 型指定されて、入力されたものと出力されるものが同一になるフィルタ.
     * NOP_DECORATOR も同様の動作をするが、このクラスはフィルターであるため、可変長引数パラメータを持っている.
     */
    public static final Filter<?, ?> NOP_FILTER = new Filter<Object, Object>() {
        @Override
        public Object filter(final Object target, final Object... parameters) {
            return target;
        }
    };

    /**
     * 入力をそのまま出力にする NOP_FILTER を型指定して返す.
     * なお、このフィルタは可変長の引数を持つが、渡された parameters は利用しない.
     */
    @SuppressWarnings("unchecked")
    public static final <T, U> Filter<T, U> nopFilter() {
        // The same instance is returned for every T and U; since filter returns target itself, the
        // result's runtime type is always that of the input.
        return (Filter<T, U>) NOP_FILTER;
    }

    /**
     * このクラスはデータを保持するのが目的ではなく、単に static 変数としての代用.
     */
    private ZenraTorPatterns() {
    }
}

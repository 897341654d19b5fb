/*
 * Threads built through these constructors are placed in the thread group returned by
 * ThreadCenter.getInstance(). The static helpers wrap sleep, join and yield, reporting an
 * interruption as a false result instead of throwing InterruptedException.
 */
package com.zenrator.util;

import com.zenrator.util.core.ThreadCenter;

public class ZenraTorThread extends Thread {

    /**
     * コンストラクタ: 名前を指定して生成する.
     *
     * @param name
     */
    public ZenraTorThread(final String name) {
        super(ThreadCenter.getInstance(), name);
    }

    /**
     * コンストラクタ: ランナブルを設定して生成する.
     *
     * @param runnable
     */
    public ZenraTorThread(final Runnable runnable) {
        super(ThreadCenter.getInstance(), runnable);
    }

    /**
     * コンストラクタ: ランナブルと名前を設定して生成する.
     *
     * @param runnable
     * @param name
     */
    public ZenraTorThread(final Runnable runnable, final String name) {
        super(ThreadCenter.getInstance(), runnable, name);
    }

    /**
     * sleep する.
     *
     * @param interval
     * @throws InterruptedException
     */
    public static void sleep(final long interval) throws InterruptedException {
        Thread.sleep(interval);
    }

    /**
     * スレッドを一時停止する.
     */
    public static boolean canSleep(final long interval) {
        boolean returnValue = false;

        try {
            sleep(interval);
            // Reached only when the sleep ran its full time; Thread.sleep clears the interrupted
            // status when it throws and it is not set again here, so false is the only trace of
            // the interruption.
            returnValue = true;
        } catch (final InterruptedException e) {
            // InterruptedException はスレッドがもつ割り込みフラグがセットされている場合に発生する.
            // このメソッドは割り込まれた場合は false を返す.
        }

        return returnValue;
    }

    /**
     * 停止したスレッドの終了を待つ. null か現在のスレッドなら待たない.
     * 割り込まれた場合は割り込みフラグを戻して false を返す.
     */
    public static boolean canJoin(final Thread thread) {
        // Joining the current thread would wait forever, so that case, like null, returns true at
        // once.
        if (thread == null || thread == Thread.currentThread()) {
            return true;
        }
        try {
            thread.join();
            return true;
        } catch (final InterruptedException e) {
            // Sets the flag again, since join cleared it when it threw, so code further up can
            // still see the interruption.
            Thread.currentThread().interrupt();
            return false;
        }
    }

    /**
     * 他のスレッドに実行を譲る.
     */
    public static void yield() {
        Thread.yield();
    }

    /**
     * 継承に際して、スーパークラスのメソッドをオーバライドすることを禁止する.
     */
    @Override
    public final void run() {
        // Because run is final, a subclass cannot replace it, so work can only come from the
        // Runnable given to a constructor; without one, run does nothing.
        super.run();
    }
}

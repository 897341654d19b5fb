/*
 * Runs one command line through cmd.exe /C and captures its standard output and standard error on
 * two ZenraTorThread workers. It waits for the process and records the outcome both in public
 * fields and in the results Udl. The constructor seeds results with placeholder attributes, and
 * each call to process overwrites them, so results reflects the latest call. Each MyStreamHandler
 * reads one stream to its end into its own Udl, which process reads back only after both threads
 * have been joined.
 */
package com.zenrator.util;

import com.zenrator.util.udl.Udl;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

/**
 * cmd.exe /C で OS コマンドを外部プロセスとして実行し、その出力や終了コードを Udl にまとめる.
 *
 */
public class WinNTExecute {
    /**
     * Holds -1 only until the first call to process.
     */
    public int exitCode = -1;
    private MyStreamHandler output;
    private MyStreamHandler error;
    public String commandString;
    public boolean finished = false;
    public String errorString;
    public String outputString;
    public Udl results = null;
    /**
     * Set only in the catch blocks, so a later successful run leaves the earlier exception in
     * place for getError.
     */
    private Object errorData = null;

    public WinNTExecute() {
        results = new Udl("Results");
        results.addAttribute("output", null);
        results.addAttribute("error", null);
        results.addAttribute("CommandLine", null);
        results.addAttribute("exitCode", null);
        results.addAttribute("finished", finished);
    }

    public Udl getResults() {
        return results;
    }

    /**
     * Windows マシンで使用できる MSDOS コマンド等を実行する.
     * コマンドの終了まで待機し、終了コードを返す.
     * IOException の場合は -2、割り込まれた場合は -3 を返す.
     */
    public int process(final String arg) {
        final String[] cmd = new String[3];
        this.finished = false;

        try {
            cmd[0] = "cmd.exe";
            cmd[1] = "/C";
            // The whole argument is wrapped in double quotes as one token for cmd /C, e.g. echo hi
            // becomes "echo hi".
            cmd[2] = "\"" + arg + "\"";

            final Runtime rt = Runtime.getRuntime();

            final Process proc = rt.exec(cmd);
            error = new MyStreamHandler(proc.getErrorStream(), "error");
            output = new MyStreamHandler(proc.getInputStream(), "output");

            // start the capture for error/output
            final ZenraTorThread tError = new ZenraTorThread(error, "WinNTExecute:ErrorStream");
            tError.start();
            final ZenraTorThread tOutput = new ZenraTorThread(output, "WinNTExecute:OutputStream");
            tOutput.start();

            // ストリームの読み込みが終わるまで待つ.
            tError.join();
            tOutput.join();
            // ストリームの読み込みが終了したら、外部プロセスの終了を待つ.
            exitCode = proc.waitFor();
            // プロセスの終了を待ったら、プロセスを破棄する.
            proc.destroy();

            // GCを動作させる.
            rt.gc();

            finished = true;
        }
        catch (final IOException e) {
            errorData = e;
            exitCode = -2;
        }
        catch (final InterruptedException e) {
            errorData = e;
            exitCode = -3;
        }

        // 標準出力の内容を指定のメンバ変数に入れる.
        if (output != null) {
            if (output.data != null) {
                outputString = output.data.getDataAsString();
                results.addAttribute("output", outputString.getBytes());
            }
        }

        // 標準エラー出力の内容を指定のメンバ変数に入れる.
        if (output != null) {
            if (error.data != null) {
                errorString = error.data.getDataAsString();
                results.addAttribute("error", errorString.getBytes());
            }
        }
        if (cmd != null) {
            // Records the three parts joined by spaces, e.g. cmd.exe /C "dir"; cmd is filled
            // before anything can throw, so this runs even for a failed run.
            final String args = cmd[0] + " " + cmd[1] + " " + cmd[2];
            commandString = args;
            results.addAttribute("CommandLine", args.getBytes());
        }
        // exitCode and finished are stored as plain values, while output, error and CommandLine
        // are stored as byte arrays in the platform default charset.
        results.addAttribute("exitCode", exitCode);
        results.addAttribute("finished", finished);
        return exitCode;
    }

    public Object getError() {
        return this.errorData;
    }

    /**
     * ストリームの内容を最後まで読み込み、data に格納する.
     *
     */
    class MyStreamHandler implements Runnable {
        InputStream is = null;
        String desc = null;
        /**
         * Udl named by desc, "output" or "error", that receives the whole captured text when run
         * ends.
         */
        public Udl data = null;

        protected MyStreamHandler(final InputStream i, final String idesc) {
            is = i;
            desc = idesc;
            data = new Udl(idesc);
        }

        @Override
        public void run() {
            String line = null;
            String totalData = "";
            try {
                final InputStreamReader isr = new InputStreamReader(is);
                final BufferedReader br = new BufferedReader(isr);
                // Each line gets a \n appended, so CRLF endings become LF and a last line without
                // a line break gains one.
                while ((line = br.readLine()) != null) {
                    totalData += (line + "\n");
                }
            }
            catch (final IOException ioe) {
            }
            // Runs even after an IOException, so data holds whatever text was read before the
            // error.
            data.setData(totalData.getBytes());
        }
    }
}

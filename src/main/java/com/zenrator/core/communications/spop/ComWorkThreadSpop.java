/*
 * Loops on its own ZenraTorThread until stop clears the running flag, then drops its thread
 * reference and logs that it has stopped.
 */
package com.zenrator.core.communications.spop;

import com.zenrator.util.Log;
import com.zenrator.util.ZenraTorThread;

public class ComWorkThreadSpop implements Runnable
{
    public ComWorkThreadSpop(ComModuleSpop comModuleSpopIn)
    {
        running    = false;
        comModuleSpop = comModuleSpopIn;
    }
    
    
    public void run()
    {
        running = true;
        while (running)
        {
        }
        threadRunner = null;
        running = false;
        Log.status("Communications", "ComWorkThreadSpop.run: Thread is stopped.");
    }
    
    public void start()
    {
        // Calling start again while a thread reference is held does nothing. The reference is
        // cleared only when run exits, and after that start can launch a new thread.
        if (threadRunner == null) {
            threadRunner = new ZenraTorThread(this,"ComWorkThreadSpop");
            threadRunner.start();
        }
    }
    
    public void stop() {
        running = false;
    }
    
    public boolean isRunning() { return running; }
    
    private ZenraTorThread    threadRunner = null;
    private volatile boolean         running;
    private ComModuleSpop comModuleSpop;
}

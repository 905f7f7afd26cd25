/*
 * Provides the app's executors: a main-thread executor that posts each command through one Handler
 * bound to the main Looper, and a SerialExecutor built around the executor passed to the
 * constructor.
 */
package app.threading;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.Executor;

import concurrency.SerialExecutor;

public class DefaultAppExecutors implements AppExecutors {
    public final Handler mainHandler = new Handler(Looper.getMainLooper());

    public final Executor mainExecutor = new Executor() {
        @Override
        public void execute(Runnable command) {
            // Posting always queues the command, so it runs later on the main thread even when
            // execute is called from the main thread itself.
            postToMainThread(command);
        }
    };


    public final SerialExecutor serialExecutor;

    public DefaultAppExecutors(Executor executor){
        serialExecutor = new SerialExecutor(executor);
    }
    /**
     * Get the main executor to call function in the main thread.
     */
    @Override
    public Executor getMainExecutor() {
        return mainExecutor;
    }

    /**
     * Execute the runnable on the serial executor.
     */
    @Override
    public void executeSerial(Runnable runnable) {
        serialExecutor.execute(runnable);
    }

    /**
     * Get the serial executor.
     */
    @Override
    public SerialExecutor getSerialExecutor(){
        return serialExecutor;
    }

    /**
     * Post the runnable in the main thread directly.
     */
    public void postToMainThread(Runnable runnable){
        // Handler.post returns a success flag that is ignored here, so a failed post is silent.
        mainHandler.post(runnable);
    }
}

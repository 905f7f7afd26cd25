/*
 * Declares the executors the app uses: a main-thread executor and a serial one.
 */
package app.threading;

import java.util.concurrent.Executor;

import concurrency.SerialExecutor;

public interface AppExecutors {
    Executor getMainExecutor();
    void executeSerial(Runnable runnable);
    SerialExecutor getSerialExecutor();
}

/*
 * Holds one process-wide blocking queue of AsyncTask jobs, created on first use under the class
 * lock so concurrent callers share one instance. On API 9 and later the queue is a deque: add
 * appends at the tail, put inserts at the head and take removes from the head, so put tasks come
 * out before earlier ones. Older platforms get a plain FIFO queue. take blocks until a task exists
 * and returns null if interrupted or on any other failure.
 */
package com.alrilor.android.customview.imageview;

import android.annotation.TargetApi;
import android.os.AsyncTask;
import android.os.Build;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingDeque;
import java.util.concurrent.LinkedBlockingQueue;

public class QueueManager
{
    private static BlockingQueue<AsyncTask<Void, Void, TaskResult>> queue;

    /**
     * Synchronized so two first callers cannot each create a queue.
     */
    public static synchronized BlockingQueue<AsyncTask<Void, Void, TaskResult>> getQueue()
    {        
        if (queue == null)
        {
            queue = createQueue();
        }
        return queue;
    }

    @TargetApi(9)
    private static BlockingQueue<AsyncTask<Void, Void, TaskResult>> createQueue()
    {
        BlockingQueue<AsyncTask<Void, Void, TaskResult>> q;

        try
        {
            // Any Exception or Error while choosing falls back to a plain LinkedBlockingQueue.
            if (Build.VERSION.SDK_INT >= 9)
            {
                q = new LinkedBlockingDeque<AsyncTask<Void, Void, TaskResult>>();
            }
            else
            {
                q = new LinkedBlockingQueue<AsyncTask<Void, Void, TaskResult>>();
            }
        }
        catch (Exception e)
        {
            q = new LinkedBlockingQueue<AsyncTask<Void, Void, TaskResult>>();
        }
        catch (Error e)
        {
            q = new LinkedBlockingQueue<AsyncTask<Void, Void, TaskResult>>();
        }

        return q;
    }

    public static void add(AsyncTask<Void, Void, TaskResult> task)
    {
        getQueue().add(task);
    }

    @TargetApi(9)
    public static AsyncTask<Void, Void, TaskResult> take()
    {
        try
        {
            if (Build.VERSION.SDK_INT >= 9)
            {
                // The cast matches the deque createQueue builds on the same API level; takeFirst
                // waits until a task is available.
                return ((LinkedBlockingDeque<AsyncTask<Void, Void, TaskResult>>)getQueue()).takeFirst();
            }
            else
            {
                return getQueue().take();
            }
        }
        catch (InterruptedException e)
        {
            e.printStackTrace();
        }
        catch (Exception e)
        {

        }
        catch (Error e)
        {

        }

        return null;
    }

    public static void clear()
    {
        getQueue().clear();
    }

    @TargetApi(9)
    public static void put(AsyncTask<Void, Void, TaskResult> task)
    {
        try
        {
            // putFirst makes this task the next one take returns; on older platforms put appends
            // at the tail like add.
            if (Build.VERSION.SDK_INT >= 9)
            {
                ((LinkedBlockingDeque<AsyncTask<Void, Void, TaskResult>>)getQueue()).putFirst(task);
            }
            else
            {
                getQueue().put(task);
            }
        }
        catch (InterruptedException e)
        {
            e.printStackTrace();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        catch (Error e)
        {
            e.printStackTrace();
        }
    }
}

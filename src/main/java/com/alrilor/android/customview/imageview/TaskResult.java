package com.alrilor.android.customview.imageview;

/**
 * Result type of the tasks that QueueManager holds.
 */
public class TaskResult {
}

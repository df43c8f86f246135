/*
 * Records a successful open under the tag "onComplete" and stores the returned result in the
 * fragment's lastOpenResult.
 */
package com.torbedor.iReader.read.ui;

class CompleteLogTask implements Runnable
{
    final OpenBookCallback task;
    final String data;

    CompleteLogTask(OpenBookCallback task, String data)
    {
        this.task = task;
        this.data = data;
    }

    @Override
    public void run()
    {
        task.fragment.lastOpenResult = task.fragment.recordOpenResult(data, "onComplete");
    }
}

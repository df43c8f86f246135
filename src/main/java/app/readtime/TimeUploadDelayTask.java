/*
 * Posted through Util.runOnUiThread after a successful time upload; sets the owner's
 * nextTimeUploadTime to 600000 past the listener's startTime.
 */
package app.readtime;

class TimeUploadDelayTask implements Runnable {
    final TimeUploadListener parent;

    TimeUploadDelayTask(TimeUploadListener parent) {
        this.parent = parent;
    }

    @Override
    public void run() {
        parent.owner.nextTimeUploadTime = parent.startTime + 600000;
        parent.owner.logMessage(true, "上传成功, 下次上传间隔：600000");
    }
}

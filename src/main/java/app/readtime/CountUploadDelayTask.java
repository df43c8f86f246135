/*
 * Posted through Util.runOnUiThread after a successful count upload; sets the owner's
 * nextCountUploadTime to 600000 past the listener's startTime.
 */
package app.readtime;

class CountUploadDelayTask implements Runnable {
    final CountUploadListener parent;

    CountUploadDelayTask(CountUploadListener parent) {
        this.parent = parent;
    }

    @Override
    public void run() {
        parent.owner.nextCountUploadTime = parent.startTime + 600000;
        parent.owner.logMessage(false, "上传成功, 下次上传间隔：600000");
    }
}

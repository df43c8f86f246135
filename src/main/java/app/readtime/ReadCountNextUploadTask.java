/*
 * Runs on the UI thread after a successful count upload, setting the next count upload 600000
 * after the listener's startTime and logging it.
 */
package app.readtime;

class ReadCountNextUploadTask implements Runnable {
    final ReadCountUploadListener listener;

    ReadCountNextUploadTask(ReadCountUploadListener l) {
        listener = l;
    }

    @Override
    public void run() {
        listener.owner.nextCountUploadTime = listener.startTime + 600000;
        listener.owner.logAutoUpload(false, "上传成功, 下次上传间隔：600000");
    }
}

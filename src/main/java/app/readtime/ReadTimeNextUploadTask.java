/*
 * Runs on the UI thread after a successful time upload, setting the tracker's next time upload
 * 600000 after the listener's startTime and logging it.
 */
package app.readtime;

class ReadTimeNextUploadTask implements Runnable {
    final ReadTimeUploadListener listener;

    ReadTimeNextUploadTask(ReadTimeUploadListener listener) {
        this.listener = listener;
    }

    @Override
    public void run() {
        listener.owner.nextTimeUploadTime = listener.startTime + 600000;
        listener.owner.logAutoUpload(true, "上传成功, 下次上传间隔：600000");
    }
}

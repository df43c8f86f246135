/*
 * Uploads one note change. The builder is wrapped in a single-entry NoteChangeEvent, turned into
 * JSON, encoded as UTF-8 and then by ByteUtil.encode, and posted to url on the inherited
 * httpChannel. A BackupHttpListener passes the reply back to handleResponse.
 */
package note.sync;

import com.torbedor.iReader.tools.ByteUtil;
import com.torbedor.iReader.tools.StringUtil;
import com.torbedor.net.OnHttpEventListener;

import java.util.ArrayList;

import notemodel.NoteChangeEvent;
import notemodel.NoteChangeEvent.NoteChangeEventBuilder;

/**
 * 将笔记的修改同步到服务端，任务
 */
public class CloudBackupTask extends SyncRequestBase {
	private String extra;
	private NoteChangeEventBuilder note;

	protected CloudBackupTask(NoteChangeEventBuilder note, String uid, String postPostUrl, String cachePath, String extra){
		super(null, uid, null, postPostUrl);
		this.note = note;
		this.extra = extra;
	}
	
	@Override
	protected void run() {
		uploadNotes();
	}

	private void uploadNotes() {
		try {
			// A null builder ends the task without any request.
			if (note == null) {
				return;
			}
			ArrayList<NoteChangeEventBuilder> builders = new ArrayList<NoteChangeEventBuilder>();
			builders.add(note);
			
			NoteChangeEvent evt = new NoteChangeEvent();
			evt.setBuilders(builders);
			
			String jsonStr = evt.getJSONObject().toString();
			postBackup(jsonStr);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void postBackup(String jsonStr) {
		// An empty URL or JSON string sends nothing.
		if (StringUtil.isEmpty(url) || StringUtil.isEmpty(jsonStr)) {
			return;
		}
		try {

			byte[] postData = jsonStr.getBytes("UTF-8");
			postData = ByteUtil.encode(postData);

			OnHttpEventListener listener = new BackupHttpListener(this);
			httpChannel.setCallback(listener);
			httpChannel.postData(url, postData);

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	void handleResponse(Object obj) {
		// Replies are ignored once isValid() is false, and the payload is expected to be a byte
		// array.
		if (!isValid()) {
			return;
		}

		byte[] json = (byte[]) obj;

		if (json == null || json.length <= 0) {
			return;
		}

		try {
			new String(json, "UTF-8");
		} catch (Exception e) {

		}
	}
}

/*
 * Keeps the editor's sticker packs in step with the server: it fetches changed packs, stores them
 * and their stickers through the pack and sticker DAOs, downloads and unpacks each pack's icon
 * zip, and refreshes per-user ownership. After each database write, the in-memory list
 * sEmotPackLst is rebuilt from the database, and the listener in sHttListener hears of outcomes
 * through runOnUiThread. The flags sIsInNetRequest and sIsInNetRequestAsset stop a second request
 * of each kind from starting until its finish notifier clears them. sCountDownloadZip tracks
 * outstanding zip downloads so the update callback fires when the last one ends.
 */
package com.torbedor.iReader.ui.view.widget.editor;

import com.alibaba.fastjson.JSON;
import com.torbedor.iReader.app.IreaderApplication;
import com.torbedor.iReader.app.PATH;
import com.torbedor.iReader.app.URL;
import com.torbedor.iReader.tools.FILE;
import com.torbedor.iReader.tools.STR;
import com.torbedor.iReader.tools.ZYJSON;
import com.torbedor.iReader.tools.Zip;
import com.torbedor.iReader.ui.view.widget.editor.bean.EmotInfo;
import com.torbedor.iReader.ui.view.widget.editor.bean.EmotPackInfo;
import com.torbedor.iReader.ui.view.widget.editor.db.ZyEditorEmotDAO;
import com.torbedor.iReader.ui.view.widget.editor.db.ZyEditorPackDAO;
import com.torbedor.net.AbsHttpChannel;
import com.torbedor.net.HttpChannel;
import com.torbedor.net.OnHttpEventListener;

import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class ZyeditorFetcher
{
	/**
	 * Set when a sticker-list request starts and cleared only inside notifyHttpFinish, so each
	 * path of requestEmot has to reach that notifier or later requests are skipped.
	 */
	public static boolean sIsInNetRequest;
	/**
	 * Number of icon zip downloads started but not yet finished; it is reset to zero before each
	 * batch in requestEmot and compared against 1 to decide when to notify.
	 */
	private static int sCountDownloadZip;
	private static boolean sIsInNetRequestAsset;
	/**
	 * Set to true only after a successful ownership refresh; nothing in this class resets it.
	 */
	public static volatile boolean sIsAssetUpdated;
	private static final String FILE_TEMP_SUFFIX = ".tmp";

	/**
	 * Packs read from the database that have at least one sticker, or null when the pack table is
	 * empty; it is replaced as a whole by getLstEmotPackFromDB.
	 */
	public static volatile List<EmotPackInfo> sEmotPackLst;

	// 注意该监听是软引用
	public static SoftReference<HttpFinishListener> sHttListener;

	public static interface HttpFinishListener
	{
		public void update(boolean isChanged);

		public void updateAfterFee(int id);

		public void updateAsset(List<EmotPackInfo> lstPackInfo);
	}

	public static void initEmot()
	{
	}

	protected static void updateCurUsrAsset()
	{
	}

	/** 购买贴图包后刷新 */
	public static void handleEmotOrderFinish(int packId)
	{
		// packId : 购买贴图包的id，取该id查本地数据库做刷新
		if (packId > -1)
		{
			// Without a loaded list there is nothing to match, so the purchase is not written to
			// the database here.
			if (sEmotPackLst == null || sEmotPackLst.size() == 0)
			{
				return;
			}

			// 更新 own 之后，刷新内存库
			for (EmotPackInfo item : sEmotPackLst)
			{
				if (packId == item.id)
				{
					// The pack is marked owned, saved, and the list rebuilt; the for-each keeps
					// walking the list it started with, because its iterator belongs to the old
					// list object.
					item.own = 1;
					ZyEditorPackDAO.getInstance().update(item);
					sEmotPackLst = getLstEmotPackFromDB();

					if (sHttListener != null && sHttListener.get() != null)
					{
						sHttListener.get().updateAfterFee(packId);
					}
				}
			}
		}
	}

	/** 组装贴图列表 */
	private static ArrayList<EmotPackInfo> getLstEmotPackFromDB()
	{
		// Returns null rather than an empty list when no packs exist, so readers of sEmotPackLst
		// must check for null.
		ArrayList<EmotPackInfo> lstPackInfo = ZyEditorPackDAO.getInstance().queryAll();
		if (lstPackInfo == null || lstPackInfo.size() == 0)
		{
			return null;
		}

		ArrayList<EmotInfo> lstEmotInfo = ZyEditorEmotDAO.getInstance().queryAll();
		if (lstEmotInfo != null && lstEmotInfo.size() > 0)
		{
			// Each sticker is appended to every pack whose id equals its pack_id; with P packs and
			// S stickers this takes P×S comparisons.
			for (EmotInfo emotInfo : lstEmotInfo)
			{
				for (EmotPackInfo packInfo : lstPackInfo)
				{
					if (emotInfo.pack_id == packInfo.id)
					{
						if (packInfo.sticker_info == null)
						{
							packInfo.sticker_info = new ArrayList<>();
						}
						packInfo.sticker_info.add(emotInfo);
					}
				}
			}
		}

		// 删除贴图列表为空的数据
		for (int i = lstPackInfo.size() - 1; i >= 0; i--)
		{
			// Walking from the end means remove(i) shifts only elements already checked, so no
			// pack is skipped; packs left without stickers are dropped.
			if (lstPackInfo.get(i).sticker_info == null || lstPackInfo.get(i).sticker_info.size() == 0)
			{
				lstPackInfo.remove(i);
			}
		}

		return lstPackInfo;
	}

	/** 请求更新的贴图列表 */
	private static void requestEmot(long lastUpdatedTime)
	{
		if (sIsInNetRequest)
		{
			return;
		}

		sIsInNetRequest = true;

		String url = URL.URL_EDITOR_EMOT + "&ts=" + lastUpdatedTime;

		HttpChannel ch = new HttpChannel();
		ch.setOnHttpEventListener(new OnHttpEventListener()
		{
			@Override
			public void onHttpEvent(AbsHttpChannel channel, int event, Object obj)
			{
				switch (event)
				{
					// 返回结果
					case 5:
						try
						{
							String json = ZYJSON.getBodyObject((String) obj);

							final JSONObject jsonObject = new JSONObject(json);
							final List<EmotPackInfo> tempLstPackInfo = JSON.parseArray((jsonObject.optJSONArray("list")).toString(), EmotPackInfo.class);

							// 1.处理icon变更
							handleIconChange(tempLstPackInfo);

							// Icon changes are handled before the runnable stores the new data,
							// because handleIconChange compares against sEmotPackLst and
							// mergePackInfo replaces that list with the new values, after which no
							// difference would be found.
							IreaderApplication.getInstance().runOnUiThread(new Runnable()
							{
								@Override
								public void run()
								{
									try
									{
										// 2.数据入库
										mergePackInfo((ArrayList<EmotPackInfo>) tempLstPackInfo);
									} catch (Exception e)
									{

									}

									// 3.有更新，下载icon
									sCountDownloadZip = 0;
									// A storage exception is caught above and ignored, so
									// downloads and notification still run. handleIconZip raises
									// sCountDownloadZip once per download started; if it stays 0,
									// the finish is reported here as changed only for a non-empty
									// list, e.g. an empty list gives update(false).
									handleIconZip(tempLstPackInfo);

									if (sCountDownloadZip <= 0)
									{
										notifyHttpFinish(tempLstPackInfo != null && tempLstPackInfo.size() > 0);
									}
								}
							});
						} catch (Exception e)
						{
							// A parse failure reports no change and, through notifyHttpFinish,
							// clears sIsInNetRequest.
							notifyHttpFinish(false);
						}

						break;

					// 出错
					case 0:
						notifyHttpFinish(false);
						break;
				}
			}
		});
		ch.getUrlString(URL.appendURLParam(url));
	}

	/** 请求个人贴图状态 */
	private static void requestUsrAsset(final List<EmotPackInfo> lstPackInfo)
	{
		if (lstPackInfo == null || lstPackInfo.size() == 0)
		{
			return;
		}

		if (sIsInNetRequestAsset)
		{
			return;
		}

		sIsInNetRequestAsset = true;

		StringBuilder packIdBuiler = new StringBuilder();
		for (EmotPackInfo item : lstPackInfo)
		{
			packIdBuiler.append(item.id).append(",");
		}

		String packIds = packIdBuiler.toString();
		// Drops the trailing comma: ids 3 and 7 build "3,7," and become "3,7"; the empty-list
		// check above keeps this from running on an empty string.
		packIds = packIds.substring(0, packIds.length() - 1);

		String url = URL.URL_EDITOR_EMOT_ASSET + packIds;

		HttpChannel ch = new HttpChannel();
		ch.setOnHttpEventListener(new OnHttpEventListener()
		{
			@Override
			public void onHttpEvent(AbsHttpChannel channel, int event, Object obj)
			{
				switch (event)
				{
					// 返回结果
					case 5:
						try
						{
							String json =  ZYJSON.getBodyObject((String) obj);

							final JSONObject jsonObject = new JSONObject(json);
							IreaderApplication.getInstance().runOnUiThread(new Runnable()
							{
								@Override
								public void run()
								{
									// 更新各贴图包的 own 状态
									for (EmotPackInfo packInfo : lstPackInfo)
									{
										// Ownership is looked up with the pack id as a string key;
										// packs absent from the response keep their current own
										// value.
										JSONObject jsonPackAsset = jsonObject.optJSONObject(String.valueOf(packInfo.id));
										if (jsonPackAsset != null)
										{
											packInfo.own = jsonPackAsset.optInt("own");
											ZyEditorPackDAO.getInstance().update(packInfo);
										}
									}

									// The database rows are updated first, so the rebuilt
									// sEmotPackLst carries the new own values before listeners are
									// told.
									ZyEditorHelper.updateAssetFinish();
									sEmotPackLst = getLstEmotPackFromDB();
									notifyAssetHttpFinish(lstPackInfo);
								}
							});
						} catch (Exception e)
						{
							// Passing null tells notifyAssetHttpFinish the request failed, so it
							// only clears the in-progress flag.
							notifyAssetHttpFinish(null);
						}

						break;

					// 出错
					case 0:
						notifyAssetHttpFinish(null);
						break;
				}
			}
		});
		ch.getUrlString(URL.appendURLParam(url));
	}

	/** 记录下变更的pack，然后循环删除这些packId路径下的文件 */
	private static void handleIconChange(List<EmotPackInfo> lstPackInfo)
	{
		// 1.非空检验
		if (lstPackInfo == null || lstPackInfo.size() <= 0)
		{
			return;
		}

		// With no previous list there are no cached icons to compare against, so nothing is
		// deleted.
		if (sEmotPackLst == null || sEmotPackLst.size() <= 0)
		{
			return;
		}

		// 2.处理变更 1) 遍历找出更改的 2）相应删除
		List<EmotPackInfo> curLstPackInfo = sEmotPackLst;

		// 以更新的为基准搜索
		for (EmotPackInfo newPackInfo : lstPackInfo)
		{

			for (EmotPackInfo curPackInfo : curLstPackInfo)
			{
				if (curPackInfo.id == newPackInfo.id)
				{
					// 1.处理封面icon
					if (!curPackInfo.icon.equals(newPackInfo.icon))
					{
						// ① 删除
						String filePath = ZyEditorHelper.getPackIconPath(curPackInfo.id);
						FILE.deleteFileSafe(filePath);
					}

					// 2.处理单个贴图icon网址变更
					if (newPackInfo.sticker_info == null || newPackInfo.sticker_info.size() <= 0)
					{
						continue;
					}

					if (curPackInfo.sticker_info == null || curPackInfo.sticker_info.size() <= 0)
					{
						continue;
					}

					for (EmotInfo newEmotInfo : newPackInfo.sticker_info)
					{
						for (EmotInfo curEmotInfo : curPackInfo.sticker_info)
						{
							// Only stickers present in both lists are compared; a sticker id new
							// in this response has no cached file to remove.
							if (newEmotInfo.id == curEmotInfo.id)
							{
								if (!curEmotInfo.sticker_url.equals(newEmotInfo.sticker_url))
								{
									// ① 删除
									String filePath = ZyEditorHelper.getEmotIconPath(curEmotInfo.id);
									FILE.deleteFileSafe(filePath);
								}
							}
						}
					}
				}
			}
		}
	}

	/** 根据贴图列表-新，下载icon资源 */
	private static void handleIconZip(List<EmotPackInfo> lstPackInfo)
	{
		if (lstPackInfo == null || lstPackInfo.size() <= 0)
		{
			return;
		}

		for (EmotPackInfo item : lstPackInfo)
		{
			downloadIconZip(item);
		}
	}

	private static void downloadIconZip(final EmotPackInfo packInfo)
	{
		if (packInfo == null || STR.isEmptyNull(packInfo.pack_url))
		{
			return;
		}

		// 若本地已有该记录，且无更新，则不要重复下载
		if (sEmotPackLst != null && sEmotPackLst.contains(packInfo))
		{
			return;
		}

		sCountDownloadZip++;
		final HttpChannel ch = new HttpChannel();
		// The download is written under a .tmp name and renamed only after the finished event, so
		// a partial file never sits at the zip path that gets unpacked.
		final String filePathTmp = ZyEditorHelper.getPackIconZipPath(packInfo.id) + FILE_TEMP_SUFFIX;
		ch.setOnHttpEventListener(new OnHttpEventListener()
		{
			@Override
			public void onHttpEvent(AbsHttpChannel channel, int event, Object obj)
			{
				switch (event)
				{
					// 出错
					case 0:
						// Each download, failed or finished, decrements the counter, and the one
						// that ends last decides the reported result: if the first of two fails
						// and the second succeeds, the count goes 2 to 1 with no notice, then 1 to
						// 0 and update(true).
						sCountDownloadZip--;
						if (sCountDownloadZip < 1)
						{
							notifyHttpFinish(false);
						}
						break;

					// 文件下载完成
					case 7:
						sCountDownloadZip--;
						try
						{
							// 重命名为正式文件，然后解压到专门的文件夹，再删zip
							String filePath = ZyEditorHelper.getPackIconZipPath(packInfo.id);
							FILE.rename(filePathTmp, filePath);

							Zip zip = new Zip();
							// Unzips into the emoticon directory and then removes the zip; an
							// exception at any step here skips the remaining steps and is reported
							// as a failure if this was the last download.
							zip.unzip(filePath, PATH.getEmotDir(), true);
							FILE.delete(filePath);

							if (sCountDownloadZip < 1)
							{
								notifyHttpFinish(true);
							}
						} catch (Exception e)
						{
							if (sCountDownloadZip < 1)
							{
								notifyHttpFinish(false);
							}
						}
						break;
				}
			}
		});
		ch.getUrlFile(URL.appendURLParam(packInfo.pack_url), filePathTmp);
	}

	private static void notifyHttpFinish(final boolean isChanged)
	{
		IreaderApplication.getInstance().runOnUiThread(new Runnable()
		{
			@Override
			public void run()
			{
				// The flag is cleared even when no listener is set, so a later requestEmot call is
				// not skipped.
				sIsInNetRequest = false;
				if (sHttListener != null && sHttListener.get() != null)
				{
					sHttListener.get().update(isChanged);
				}
			}
		});
	}

	private static void notifyAssetHttpFinish(final List<EmotPackInfo> lstPackInfo)
	{
		IreaderApplication.getInstance().runOnUiThread(new Runnable()
		{
			@Override
			public void run()
			{
				sIsInNetRequestAsset = false;
				if (lstPackInfo != null)
				{
					if (sHttListener != null && sHttListener.get() != null)
					{
						sHttListener.get().updateAsset(lstPackInfo);
					}

					// sIsAssetUpdated becomes true only on success; a null list leaves it
					// unchanged.
					sIsAssetUpdated = true;
				}
			}
		});
	}

	/** 入库并刷新内存中的贴图列表 */
	private static void mergePackInfo(ArrayList<EmotPackInfo> packInfo)
	{
		if (packInfo == null || packInfo.size() <= 0)
		{
			return;
		}

		// Rows are written before the rebuild so that sEmotPackLst reflects the stored data, with
		// stickers grouped by pack_id.
		saveDb(packInfo);
		sEmotPackLst = getLstEmotPackFromDB();
	}

	private static void saveDb(ArrayList<EmotPackInfo> packInfo)
	{
		if (packInfo == null || packInfo.size() <= 0)
		{
			return;
		}

		// 入库
		ZyEditorPackDAO.getInstance().insert(packInfo);

		ArrayList<EmotInfo> lstEmotInfo = new ArrayList<>();
		for (EmotPackInfo item : packInfo)
		{
			if (item.sticker_info != null && item.sticker_info.size() > 0)
			{
				for (EmotInfo emotInfo : item.sticker_info)
				{
					// Each sticker is stamped with its pack's id, which getLstEmotPackFromDB later
					// uses to regroup stickers under their packs.
					emotInfo.pack_id = item.id;
				}

				lstEmotInfo.addAll(item.sticker_info);
			}
		}

		// All stickers are inserted in one call after the packs; packs without stickers add
		// nothing.
		ZyEditorEmotDAO.getInstance().insert(lstEmotInfo);
	}
}

/*
 * Builds a query naming the message tasks that are due, with their stored versions, sends it to
 * the task server, and turns the reply into Tasker objects submitted to AlarmChannelManager.
 * execute calls init, which takes its query from one of three sources in order: forced refresh
 * data in SPHelperTemp, MsgConfig's initial ids when MsgData holds no task files, or the due task
 * files plus the ids that have no file. The channel listener passes each entry of the reply's data
 * array through parser, which drops tasks whose stored version matches. The listener also records
 * the offset between the server clock and the device clock. Stored task files that cannot be read
 * are deleted while the query is built.
 */
package com.torbedor.iReader.Platform.msg.channel;

import android.text.TextUtils;

import com.torbedor.iReader.DB.SPHelperTemp;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.URL;
import com.torbedor.iReader.hotfix.Plug_Manifest;
import com.torbedor.iReader.plugin.PluginManager;
import com.torbedor.iReader.plugin.dync.DyncPluginDownloader;
import com.torbedor.iReader.tools.LOG;
import com.torbedor.iReader.tools.STR;
import com.torbedor.net.AbsHttpChannel;
import com.torbedor.net.HTTP;
import com.torbedor.net.HttpChannel;
import com.torbedor.net.OnHttpEventListener;

import java.io.File;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 任务配置项，拉取任务列表并提交需要执行的任务
 */
public class TaskerConfig extends Tasker
{
	// 实时拉取的json
	public static final String PUSH_REFRESH_PULL_SP = "push_refresh_pull";
	/**
	 * Key of the array inside the PUSH_REFRESH_PULL_SP value; getSPForceInfor turns the id and ver
	 * entries of that array into forced query parameters.
	 */
	public static final String JSON_KEY_PUSH_REFRESH = "refresh";
	/**
	 * Appended by initParam as the oldUsr parameter of every request.
	 */
	private String mOldUser;
	/**
	 * Created anew by each execute call, and only after init has produced a non-empty query, so
	 * its listener handles that call's reply.
	 */
	private HttpChannel mChannel;

	public TaskerConfig(int taskId, String oldUser)
	{
		super(taskId);
		mOldUser = oldUser;
		// Marks this config task as enabled on construction, independent of any server flag.
		isEnable = true;
	}

	@Override
	public void execute()
	{
		byte[] data = null;
		try
		{
			// An empty query means nothing needs fetching, so no channel is created and no request
			// is sent.
			String str = init();
			if (STR.isEmpty(str))
				return;
			// The body then reads, for example, tasks=3,7&versions=2,0&oldUsr= followed by
			// mOldUser.
			str += initParam();
			LOG.I("LOG", "Execute:" + str);
			mChannel = new HttpChannel();
			mChannel.setOnHttpEventListener(new OnHttpEventListener()
			{

				@Override
				public void onHttpEvent(AbsHttpChannel httpChannel, int msgType, Object obj)
				{
					// Type 6 carries the reply body as a byte array. The initialised flag is set
					// before parsing, so a malformed body still leaves it set.
					if (msgType == 6)
					{
						try
						{
							AlarmChannelManager.getInstance().setTaskInit(true);
							byte[] returnData = (byte[]) obj;
							String result = new String(returnData, "UTF-8");
							JSONObject res = new JSONObject(result);
							LOG.I("LOG", "result:" + result);
							JSONArray jsonArray = res.optJSONArray("data");
							// A reply without a data array submits nothing.
							int size = jsonArray == null ? 0 : jsonArray.length();
							for (int j = 0; j < size; j++)
							{
								JSONObject obj2 = jsonArray.getJSONObject(j);
								// parser returns null for tasks whose version is unchanged, so
								// only new or changed tasks are submitted.
								Tasker tasker = parser(obj2);
								if (tasker != null)
									AlarmChannelManager.getInstance().submit(tasker);
							}
						}
						catch (Exception e)
						{
							e.printStackTrace();
						}
					}
					else if (10 == msgType)
					{
						// Type 10 carries a string map whose date entry is used to measure how far
						// the server clock is from the device clock; parse errors are caught and
						// ignored.
						Map<String, String> head = (Map<String, String>) obj;
						try
						{
							if (head != null && !head.isEmpty())
							{
								String strDate = head.get("date");
								if (!STR.isEmpty(strDate))
								{
									Date date = new Date(strDate);

									long serverTime = date.getTime();
									// Positive when the server is ahead: a server time 1500 ms
									// past the local clock gives 1500. The offset is kept in HTTP
									// and also persisted under ServerDateLen.
									long lenDate = (serverTime - System.currentTimeMillis());
									HTTP.mRespServerDateLen = lenDate;
									// 存文件
									SPHelperTemp.getInstance().setLong("ServerDateLen", HTTP.mRespServerDateLen);
									LOG.I("LOG", "time:" + serverTime);
								}
							}
						}
						catch (Throwable e)
						{
							e.printStackTrace();
						}
					}
					else if (msgType == 0)
					{
						AlarmChannelManager.getInstance().isTaskInit();
					}
				}
			});
			// data stays null if any step above throws, and that skips the request below. For the
			// same reason mChannel has always been created by the time it is used.
			data = str.getBytes("UTF-8");

		}
		catch (Exception e)
		{
			e.printStackTrace();
		}

		if (data != null && data.length != 0)
		{
			StringBuilder sbURL = new StringBuilder(URL.URL_INIT_MSG_TASK);
			String packageName = APP.getAppContext().getPackageName();
			if (packageName != null)
			{
				// The package name goes first in the query string, before the URL is passed
				// through URL.appendURLParam.
				sbURL.append("?package=" + packageName);
			}
			else
			{
				sbURL.append("?package=");
			}
			mChannel.getUrlByteArray(URL.appendURLParam(sbURL.toString()), data);
		}

	}

	/**
	 * Turns one reply entry into a Tasker. It returns null when the entry is null or fails to
	 * parse, and also when its version matches, ignoring case, the version stored in MsgData for
	 * the same task id. A matching version only refreshes the stored file time and reports the old
	 * and new data to AlarmChannelManager.onEventVersion, so the task is not resubmitted. Missing
	 * fields fall back to 0, an empty string or a disabled flag; only a flag of Y or y enables the
	 * task.
	 */
	private Tasker parser(JSONObject obj)
	{
		Tasker tasker = null;
		if (obj == null)
			return null;
		try
		{
			int taskId = obj.optInt("task", 0);
			// interval is read as an int and widened to long.
			long interval = obj.optInt("interval", 0);
			String version = obj.optString("version", "");
			boolean isEnable = obj.optString("flag", "N").equalsIgnoreCase("Y") ? true : false;
			long preTime = obj.optLong("preTime", 0L);
			String info = obj.optString("data", "");
			int route = obj.optInt("route", 0);
			String oldJsonStr = MsgData.getInstance().open(String.valueOf(taskId));
			if (!STR.isEmptyNull(oldJsonStr))
			{
				JSONObject oldJson = new JSONObject(oldJsonStr);
				String oldVersion = oldJson.optString("version", "");
				String oldMsg = oldJson.optString("data", "");
				LOG.I("LOG", "TaskId:" + taskId + " Version:" + oldVersion + " equalsIgnoreCase:" + oldVersion.equalsIgnoreCase(version));
				if (oldVersion.equalsIgnoreCase(version))
				{
					MsgData.getInstance().updateTime(String.valueOf(taskId));
					AlarmChannelManager.getInstance().onEventVersion(taskId, version, MsgData.getInstance().getPath(String.valueOf(taskId)), oldMsg, info);
					return tasker;
				}
			}
			tasker = new Tasker(taskId);
			tasker.init(preTime, interval, isEnable, version, info, route);
			return tasker;
		}
		catch (Exception e)
		{
			e.printStackTrace();
			tasker = null;
		}
		return tasker;
	}

	private String initParam()
	{
		StringBuilder sb = new StringBuilder();
		sb.append("&oldUsr=" + mOldUser);

		return sb.toString();
	}

	/**
	 * Chooses the query parameters in priority order. Forced refresh data from preferences comes
	 * first. When MsgData has no task files, MsgConfig's initial ids are used. Otherwise the query
	 * lists every due task file plus the ids MsgConfig names as having no file, each of those with
	 * version 0. Returns an empty string when nothing qualifies.
	 */
	private String init()
	{
		String urlParams = "";
		List<File> tasklist = MsgData.getInstance().dbLists();
		int size = tasklist == null ? 0 : tasklist.size();
		LOG.I("LOG", "FileList:" + size);
		String forceInfor = getSPForceInfor();

		if (!STR.isEmpty(forceInfor))
		{
			LOG.I("LOG", "force:" + forceInfor);
			urlParams = forceInfor;
		}
		else if (size == 0)
		{
			LOG.I("LOG", "initTaskIds");
			urlParams = MsgConfig.initTaskIds();
		}
		else
		{

			StringBuilder taskId = new StringBuilder();
			StringBuilder version = new StringBuilder();

			for (int i = 0; i < size; i++)
			{
				File file = tasklist.get(i);
				String name = file.getName();
				// The task id is the part of the file name between the first and second
				// underscore; names without an underscore are skipped.
				String[] split = name.split("_");
				if (split == null || split.length < 2)
					continue;
				String jsonStr = MsgData.getInstance().open(split[1]);
				// Only a due task yields an id and version pair, and an empty stored version is
				// sent as 0.
				String[] tidLis = initTaskerVer(jsonStr, split[1]);
				if (tidLis != null && tidLis.length > 1)
				{
					taskId.append(tidLis[0]);
					taskId.append(",");
					version.append(STR.isEmpty(tidLis[1]) ? "0" : tidLis[1]);
					version.append(",");
				}
			}

			// For example, a due file for task 3 with version 2 and a no-file id 7 give tasks 3,7
			// and versions 2,0 once the trailing commas are cut.
			Integer[] ids = MsgConfig.initTaskNoFileIds();
			int idSize = ids == null ? 0 : ids.length;
			for (int i = 0; i < idSize; i++)
			{
				taskId.append(ids[i]);
				taskId.append(",");
				version.append("0");
				version.append(",");
			}
			
			int length = taskId.length();
			int length2 = version.length();
			// Both lists grow in step, so an empty list means no ids were collected and urlParams
			// stays empty.
			if (length != 0 && length2 != 0)
			{
				//去掉最后一个逗号
				taskId.deleteCharAt(length - 1);
				version.deleteCharAt(length2 - 1);
				
				String data = null;				//custom data

				try 
				{
					// When the joined id list contains the id 28, a plugin version report is attached
					// as data.
					if(("," + taskId + ",").indexOf("," + String.valueOf(28) + ",") >= 0)
					{
						// The commas wrapped around the list in the check above let only a whole
						// id 28 match, not 128 or 280. Versions start from the preinstalled list,
						// and an installed plugin replaces an entry only with a higher version.
						// For example, default 1.0 and installed 1.2 give 1.2, while default 1.5
						// and installed 1.0 keep 1.5.
						HashMap<String,Double> dataList = new HashMap<String, Double>();
						ConcurrentHashMap<String, Plug_Manifest> pluginInstalledList = PluginManager.getInstalledPlugin();
						HashMap<String, Double> defaultList = PluginManager.getDefaultPlugin();
						
						if(defaultList != null)		//预装放入
						{
							dataList.putAll(defaultList);
						}
						
						//更新插件列表然后轮训时进行上报
						if(pluginInstalledList != null)
						{
							for(String key : pluginInstalledList.keySet()) 
							{
								Double version2 = pluginInstalledList.get(key).getVersion();
								if(dataList.containsKey(key))
								{
									double curVersion = dataList.get(key);
									if(curVersion < version2)
									{
										dataList.put(key, version2);
									}
								}
								else
								{
									dataList.put(key, version2);
								}
							} 
						}
						
						// Plugins in the force-update list are left out of the report entirely.
						HashMap<String, Double> startUpdatePlugins = DyncPluginDownloader.getInstance().getForceUpdatePlugins();
						if(startUpdatePlugins != null)
						{
							for(String key : startUpdatePlugins.keySet())
							{
								if(dataList.containsKey(key))
								{
									dataList.remove(key);
								}
							}
						}
						
						if(dataList != null)
						{
							JSONObject dataObj = new JSONObject();
							JSONArray dataArrays = new JSONArray();
							for(String key : dataList.keySet())
							{
								JSONObject dataObject = new JSONObject();
								try 
								{
									dataObject.put("id", key);
									dataObject.put("version", dataList.get(key));
								} catch (JSONException e) 
								{
									e.printStackTrace();
								}
								
								dataArrays.put(dataObject);
							}
							
							// The result has the form {"28":[{"id":"a","version":1.2}]} and is
							// sent as the data parameter.
							dataObj.put(String.valueOf(28), dataArrays);
							data = dataObj.toString();
						}
					}
				} catch (Exception e) 
				{
					e.printStackTrace();
				}
				
				// data stays null when id 28 is absent or building the report throws, and
				// getURLParams then omits it.
				urlParams = getURLParams(taskId.toString(), version.toString(), data);
			}

		}
		return urlParams;
	}

	/**
	 * 初始化任务id 和 版本，用来请求任务列表
	 * 
	 * @param result
	 * @param fileId
	 * @return
	 */
	private String[] initTaskerVer(String result, String fileId)
	{
		// Returns the task id and version when the task is due, else null. Because && binds
		// tighter than ||, a task is due in two cases: its interval has passed and its flag is y,
		// or MsgConfig says it must be fetched on first entry and the task list is not yet
		// initialised. For example, an interval of 3600 needs more than 3,600,000 ms since
		// preTime. A missing preTime defaults to now, so the interval branch fails. Unparsable
		// JSON, or a missing task, version, interval or flag, throws, and the task file is then
		// deleted.
		String[] tidLis = null;

		try
		{
			JSONObject jObj = new JSONObject(result);

			int tid = jObj.getInt("task");
			String version = jObj.getString("version");
			long interval = jObj.getLong("interval");
			long preTime = jObj.optLong("preTime", System.currentTimeMillis());
			String flag = jObj.getString("flag");
			long currentTime = System.currentTimeMillis();
			// 判断是否更新时间，只有在指定时限后才更新
			if (interval > 0 && currentTime - preTime > 1000 * interval && flag.equalsIgnoreCase("y") || MsgConfig.isFirstEnterShouldGetMsg(tid) && !AlarmChannelManager.getInstance().isTaskInit())
			{
				tidLis = new String[] { String.valueOf(tid), version };
			}

		}
		catch (Exception e)
		{
			tidLis = null;
			MsgData.getInstance().deleteTaskFile(fileId);
		}
		return tidLis;
	}

	/**
	 * 获取强制更新的参数
	 * 
	 * @return
	 */
	private String getSPForceInfor()
	{
		// An empty or malformed stored value throws in the JSONObject constructor, and the
		// exception is swallowed, giving an empty result. A missing id or ver defaults to 0, so
		// {"refresh":[{"id":5,"ver":"3"}]} yields tasks=5&versions=3.
		String result = SPHelperTemp.getInstance().getString(PUSH_REFRESH_PULL_SP, "");
		try
		{
			JSONObject jsonObj = new JSONObject(result);
			JSONArray arrays = jsonObj.optJSONArray(JSON_KEY_PUSH_REFRESH);
			int size = arrays == null ? 0 : arrays.length();
			StringBuilder ids = new StringBuilder();
			StringBuilder vers = new StringBuilder();
			for (int i = 0; i < size; i++)
			{
				JSONObject obj = arrays.getJSONObject(i);
				String id = obj.optString("id", "0");
				String ver = obj.optString("ver", "0");
				ids.append(id + ",");
				vers.append(ver + ",");
			}
			if (ids.length() != 0 && vers.length() != 0)
			{
				//去掉最后一个逗号
				ids.deleteCharAt(ids.length() - 1);
				vers.deleteCharAt(vers.length() - 1);
				return getURLParams(ids.toString(), vers.toString(), null);
			}
		}
		catch (Exception e)
		{

		}
		return "";
	}

	/**
	 * 把taskid和version信息进行封装
	 * @param ids
	 * @param vers
	 * @param data 		
	 * @return
	 */
	private String getURLParams(String ids, String vers, String data)
	{
		// An empty id or version list yields no parameters at all, which execute treats as nothing
		// to fetch.
		if (STR.isEmpty(ids) || STR.isEmpty(vers))
		{
			return "";
		}
		StringBuilder sb = new StringBuilder();
		sb.append("tasks=" + ids);
		sb.append("&versions=" + vers);
		// data is optional and is appended only when non-empty.
		if(!TextUtils.isEmpty(data))
			sb.append("&data=" + data);
		return sb.toString();
	}

}

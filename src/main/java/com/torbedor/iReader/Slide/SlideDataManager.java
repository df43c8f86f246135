/*
 * Holds the side-menu data parsed from slide configuration XML and serves it to the UI. The
 * singleton's constructor loads the configuration, falling back to the bundled slide_config.xml
 * asset, and then initialises PointManager and PushRedMessageManager. Later XML passed to onParse
 * replaces the data and banner URL and is pushed to the registered SlideListener. It also uses a
 * per-user cached value to decide when to request the reading-experience ranking, then caches the
 * answer with the current date and reports it to the listener. A separate method queries account
 * info and logs out on one specific failure code.
 */
package com.torbedor.iReader.Slide;

import android.os.Bundle;
import android.os.Looper;
import android.text.TextUtils;

import com.torbedor.iReader.DB.SPHelper;
import com.torbedor.iReader.account.Account;
import com.torbedor.iReader.account.AccountQueryer;
import com.torbedor.iReader.account.IAccountQueryCallback;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.URL;
import com.torbedor.iReader.point.PointManager;
import com.torbedor.iReader.tools.DATE;
import com.torbedor.iReader.tools.FILE;
import com.torbedor.iReader.tools.STR;
import com.torbedor.net.AbsHttpChannel;
import com.torbedor.net.HttpChannel;
import com.torbedor.net.OnHttpEventListener;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 侧滑数据管理器
 * 
 * 
 */
public class SlideDataManager
{
	public static final String XML_NAME = "slide_config.xml";											// 读取assets资源
	public static final String EXPERIENCE_RANKING_KEY = "experience_ranking";							// 阅读体验排名
	private static volatile SlideDataManager mInstance;

	private AtomicBoolean mNeedUpdateAccount = new AtomicBoolean(true);									// 是否需要更新用户信息
	private String mBannerURL;																			// 拉取的banner
	/**
	 * Replaced wholesale by init, update and setData; getData hands it out only on the main
	 * thread.
	 */
	private ArrayList<SlideLine> mData;																	// 数据源

	/**
	 * Set through setSlideListener; update and the ranking reply call it only when it is non-null.
	 */
	private SlideListener mSlideListener;

	private SlideDataManager()
	{
		init();
	}

	public synchronized void setSlideListener(SlideListener listener)
	{
		this.mSlideListener = listener;
	}

	public static SlideDataManager getInstance()
	{
		if (mInstance == null)
		{
			if (mInstance != null)
				return mInstance;
			synchronized (SlideDataManager.class)
			{
				if (mInstance == null)
					mInstance = new SlideDataManager();
			}
		}
		return mInstance;
	}

	/**
	 * 检索插件类型的SlideRow
	 * 
	 * @return
	 */
	public SlideRow getPluginList()
	{
		// Reads mData directly, without the main-thread check that getData applies, and returns
		// the first plugin row in line order, or null.
		int size = mData == null ? 0 : mData.size();
		for (int i = 0; i < size; i++)
		{
			SlideLine line = mData.get(i);
			int childSize = line == null ? 0 : line.mArrayList.size();
			for (int j = 0; j < childSize; j++)
			{
				SlideRow row = line.mArrayList.get(j);
				if (row.isPlugin())
				{
					return row;
				}
			}
		}
		return null;
	}

	/**
	 * 仅供UI绘制使用，其余线程调用返回null
	 * 
	 * @return
	 */
	public synchronized ArrayList<SlideLine> getData()
	{
		// Off the main thread the caller gets null instead of the list.
		return Looper.getMainLooper() == Looper.myLooper() ? mData : null;
	}

	public synchronized void setData(ArrayList<SlideLine> data)
	{
		// Calls from other threads are ignored without notice.
		if (Looper.getMainLooper() == Looper.myLooper())
			mData = data;
	}

	public String getBannerURL()
	{
		return mBannerURL;
	}

	// 初始化文件数据
	private void init()
	{
		InputStream in = null;
		try
		{
			// 先取文件
			String file = "";
			// Text other than empty or ok is parsed first. Otherwise the parser gets a null
			// stream, and when it reports failure the bundled asset is parsed instead.
			if (!STR.isEmptyNull(file) && !file.equalsIgnoreCase("ok"))
				in = new ByteArrayInputStream(file.getBytes("UTF-8"));
			SlideParser xml = new SlideParser();
			if (xml.onParser(in, false))
			{
				mBannerURL = xml.getBannerURL();
				mData = xml.getArrayList();
				mBannerURL = xml.getBannerURL();
			}
			else
			{
				// 读取资源
				in = APP.getAppContext().getAssets().open(XML_NAME);
				if (xml.onParser(in, true))
				{
					mBannerURL = xml.getBannerURL();
					mData = xml.getArrayList();
					mBannerURL = xml.getBannerURL();
				}
			}
			// These managers are initialised only when nothing above throws.
			PointManager.getInstance().init();
			PushRedMessageManager.getInstance().init();
		}
		catch (Exception e)
		{
			try
			{
				if (in == null)
					in = APP.getAppContext().getAssets().open(XML_NAME);
			}
			catch (IOException e1)
			{
				e1.printStackTrace();
			}
			catch (Exception e1)
			{
				e1.printStackTrace();
			}
		}
		finally
		{
			FILE.close(in);
		}
	}

	private synchronized void update(String file)
	{
		InputStream in = null;
		try
		{
			// An empty string or ok leaves the current data untouched, and a parse failure is
			// ignored the same way.
			if (STR.isEmptyNull(file) || file.equalsIgnoreCase("ok"))
				return;
			in = new ByteArrayInputStream(file.getBytes("UTF-8"));
			SlideParser xml = new SlideParser();
			if (xml.onParser(in, false))
			{
				mBannerURL = xml.getBannerURL();
				mData = xml.getArrayList();
				// The listener is notified only after a successful parse.
				if (mSlideListener != null)
				{
					ArrayList<SlideLine> arrat = xml.getArrayList();
					mSlideListener.onSlide(arrat);
				}
			}
		}
		catch (Exception e)
		{

		}
		finally
		{
			FILE.close(in);
		}
	}

	/**
	 * 解析侧滑的配置文件
	 * 
	 * @param result
	 */
	public void onParse(String result)
	{
		if (!TextUtils.isEmpty(result))
		{
			update(result);
		}

	}

	/**
	 * 解析阅读体验排名的配置
	 * 
	 * @param result
	 */
	public void onParseExperienceConfig(String result)
	{
		if (!STR.isEmptyNull(result))
		{
			parseExperienceRanking(result);
		}
	}

	/**
	 * 阅读体验排名
	 * 
	 * @param result
	 */
	private void parseExperienceRanking(String result)
	{
		try
		{
			JSONObject jsonObject = new JSONObject(result);
			String time = jsonObject.optString("time", "0");
			String url = jsonObject.optString("url", "");
			String userName = Account.getInstance().getUserName();
			// The cached value has the form ranking.date and is stored per user name by the
			// ranking reply handler; an empty cache triggers a request at once.
			String ranking = SPHelper.getInstance().getString(EXPERIENCE_RANKING_KEY + "_" + userName, "");
			if (STR.isEmptyNull(ranking))
			{
				requestExperienceRanking(url);
			}
			else
			{
				if (ranking.contains("."))
				{
					String[] tempString = ranking.split("\\.");
					String dateString = tempString[1];
					// A cached value from another day is refreshed straight away.
					int dateCompare = DATE.compareYMD(DATE.getDateYMD(), dateString);
					if (dateCompare != 0)
					{
						requestExperienceRanking(url);
					}
					else
					{
						// 当前时间
						String curH = DATE.getDateH();
						// On the same day a new request is made only after the configured hour;
						// for example, time 9 requests at hour 10 but not at hour 9.
						int h = Integer.decode(curH);
						int hc = Integer.decode(time);
						if (h > hc)
						{
							requestExperienceRanking(url);
						}
					}
				}
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * 网络请求台湾排名
	 * 
	 * @param url
	 */
	public void requestExperienceRanking(String url)
	{
		if (!STR.isEmptyNull(url))
		{
			HttpChannel httpChannel = new HttpChannel();
			httpChannel.setOnHttpEventListener(new OnHttpEventListener()
			{

				@Override
				public void onHttpEvent(AbsHttpChannel httpChannel, int msgType, Object arg)
				{
					switch (msgType)
					{
					case 5:
						// Type 5 carries the reply as a string. Its rankingTW value, 0 if absent,
						// is cached as ranking.date for today and sent to the listener.
						String rankingResult = (String) arg;
						if (!STR.isEmptyNull(rankingResult))
						{
							try
							{
								JSONObject object = new JSONObject(rankingResult);
								long innershuRanking = object.optLong("rankingTW");
								String userName = Account.getInstance().getUserName();
								SPHelper.getInstance().setString(EXPERIENCE_RANKING_KEY + "_" + userName, innershuRanking + "." + DATE.getDateYMD());
								if (mSlideListener != null)
								{
									mSlideListener.onExperienceRanking(innershuRanking + "");
								}
							}
							catch (JSONException e)
							{
								e.printStackTrace();
							}
						}
						break;

					default:
						break;
					}
				}
			});
			httpChannel.getUrlString(URL.appendURLParamNoSign(url));
		}
	}

	/**
	 * 更新账户信息
	 */
	public void updateAccountExtInfo()
	{
		// Runs only with both an account and a token. A failed query whose jsonCode is 70001 logs
		// the account out; other failures and successes do nothing here.
		if (Account.getInstance().hasAccount() && Account.getInstance().hasToken())
		{
			AccountQueryer queryer = new AccountQueryer();
			queryer.setAccountQueryCallback(new IAccountQueryCallback()
			{

				@Override
				public void onStart()
				{
				}

				@Override
				public void onComplete(boolean success, Bundle info)
				{
					if (!success)
					{
						try
						{
							int code = info.getInt("jsonCode", -1);
							if (70001 == code)
								Account.getInstance().logout();

						}
						catch (Exception e)
						{
							e.printStackTrace();
						}
					}
				}

			});
			queryer.getAccountInfo();
		}
	}
}

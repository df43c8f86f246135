/*
 * Remembers, for up to about a dozen download URLs, whether each supports range requests, and
 * stores that map with Java serialization in PATH.getDownloadAtt(). The singleton loads the file
 * once on first use; setSupportRange changes only memory until write() saves it, and URLs never
 * recorded count as supporting ranges.
 */
package com.torbedor.iReader.core.download;

import com.torbedor.iReader.app.PATH;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.LinkedHashMap;

/**
 * 下载  是否支持断点续传
 */
public class DownloadAtt
{
	private static DownloadAtt instance;
	private LinkedHashMap<String, Boolean> mMap = new LinkedHashMap<String, Boolean>();

	private DownloadAtt()
	{
		mMap.putAll(read());
	}

	public static DownloadAtt instance()
	{
		if (instance == null)
		{
			synchronized (DownloadAtt.class)
			{
				if (instance == null)
				{
					instance = new DownloadAtt();
				}
			}
		}
		return instance;
	}

	@SuppressWarnings("unchecked")
	public LinkedHashMap<String, Boolean> read()
	{
		LinkedHashMap<String, Boolean> mapRead = null;
		ObjectInputStream in = null;
		FileInputStream fis = null;
		try
		{
			fis = new FileInputStream(PATH.getDownloadAtt());
			in = new ObjectInputStream(fis);
			mapRead = (LinkedHashMap<String, Boolean>) in.readObject();
		} catch (Exception e)
		{
			e.printStackTrace();
		} finally
		{
			try
			{
				// Closing the ObjectInputStream also closes the file stream, so the file stream is
				// closed directly only when the object stream was never created.
				if (in != null)
					in.close();
				else if (fis != null)
					fis.close();
			} catch (Exception e)
			{
			}
		}
		if (mapRead == null)
		{
			mapRead = new LinkedHashMap<String, Boolean>();
		}
		return mapRead;
	}

	public void write()
	{
		ObjectOutputStream out = null;
		try
		{
			out = new ObjectOutputStream(new FileOutputStream(PATH.getDownloadAtt()));
			out.writeObject(mMap);
		} catch (Exception e)
		{
			e.printStackTrace();
		} finally
		{
			try
			{
				if (out != null)
					out.close();
			} catch (Exception e)
			{
			}
		}
	}

	public void setSupportRange(String downloadURL, boolean isRange)
	{
		// Insertion order makes this a FIFO: at 11 entries the oldest is dropped before the put,
		// so the map holds at most 11. Updating a URL that is already present keeps its original
		// position.
		if (mMap.size() > 10)
		{
			// 移除最早加入的记录
			mMap.remove(mMap.keySet().iterator().next());
		}
		mMap.put(downloadURL, isRange);
	}

	public boolean supportRange(String downloadURL)
	{
		if (mMap.containsKey(downloadURL))
		{
			return mMap.get(downloadURL);
		}
		return true;
	}
}

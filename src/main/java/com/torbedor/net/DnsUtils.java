/*
 * An okhttp Dns that resolves a host from up to four sources in turn: one httpdns address, a
 * configured list, the system resolver, and, when the system resolver throws, a base list. The
 * three tables are static, replaced as whole maps by the setters and shared by every instance.
 */
package com.torbedor.net;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

import okhttp3.Dns;

/**
 * 域名解析表: httpdns 下发的地址, 防劫持配置(dns_config)与系统解析失败时的兜底地址(base_dns)
 */
public final class DnsUtils implements Dns {

	/**
	 * Volatile so a map set on one thread is seen by lookups on others.
	 */
	private static volatile ConcurrentHashMap<String, InetAddress> mHttpDNS;
	private static volatile ConcurrentHashMap<String, List<InetAddress>> mConfigDNS;
	private static volatile ConcurrentHashMap<String, List<InetAddress>> mBaseDNS;

	public static void setHttpDNS(ConcurrentHashMap<String, InetAddress> map) {
		mHttpDNS = map;
	}

	public static void setConfigDNS(ConcurrentHashMap<String, List<InetAddress>> map) {
		mConfigDNS = map;
	}

	public static void setBaseDNS(ConcurrentHashMap<String, List<InetAddress>> map) {
		mBaseDNS = map;
	}

	/**
	 * 先查 httpdns, 再查防劫持配置, 然后系统解析; 系统解析失败时用兜底地址
	 */
	@Override
	public List<InetAddress> lookup(String hostname) throws UnknownHostException {
		if (hostname == null) {
			throw new UnknownHostException("hostname == null");
		}
		// Each table is copied to a local first, so a setter running at the same time cannot swap
		// the map between the null check and the get.
		ConcurrentHashMap<String, InetAddress> httpDns = mHttpDNS;
		if (httpDns != null) {
			InetAddress address = httpDns.get(hostname);
			if (address != null) {
				// A single httpdns address is wrapped in a one-element list.
				List<InetAddress> list = new ArrayList<>();
				list.add(address);
				return list;
			}
		}
		ConcurrentHashMap<String, List<InetAddress>> configDns = mConfigDNS;
		if (configDns != null) {
			List<InetAddress> list = configDns.get(hostname);
			// An empty configured list counts as absent and falls through to the system resolver.
			if (list != null && !list.isEmpty()) {
				return list;
			}
		}
		try {
			return Dns.SYSTEM.lookup(hostname);
		} catch (UnknownHostException e) {
			// The base table is consulted only when the system lookup throws, never when it
			// returns.
			ConcurrentHashMap<String, List<InetAddress>> baseDns = mBaseDNS;
			if (baseDns != null) {
				List<InetAddress> list = baseDns.get(hostname);
				if (list != null && !list.isEmpty()) {
					HttpUtils.printLog(0, true, "use base dns:" + hostname);
					return list;
				}
			}
			// With no base entry the system resolver's own exception reaches okhttp.
			throw e;
		}
	}
}

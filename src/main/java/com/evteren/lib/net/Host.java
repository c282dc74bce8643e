package com.evteren.lib.net;

/**
 * 服务器
 * */
public final class Host {

	public static final String LocalHost = "127.0.0.1";

	private String hostAddress = LocalHost;
	private int hostPort = -1;
	private EnumHostType hostType = EnumHostType.BigEndian;
	
	// 私有化构造方法
	private Host(String address, int port, EnumHostType type) {
		hostAddress = address;
		hostPort = port;
		hostType = type;
	}

	public String getAddress() {
		return hostAddress;
	}

	public int getPort() {
		return hostPort;
	}
	
	public IConvertor getConvertor() {
		// Each call builds a new converter. Both enum constants have a case, so null remains only
		// if no case matches.
		IConvertor convertor = null;
		switch (hostType) {
		case BigEndian:
			convertor = new EndianB();
			break;
		case SmallEndian:
			convertor = new EndianS();
			break;
		}
		return convertor;
	}

	// 静态获取服务器方法
	public static Host getHost(String address, int port, EnumHostType type) {
		return new Host(address, port, type);
	}

	// 静态获取服务器方法
	public static Host getHost(String address, int port) {
		return new Host(address, port, EnumHostType.BigEndian);
	}

	// 静态获取服务器方法
	public static Host getHost(int port, EnumHostType type) {
		return new Host(LocalHost, port, type);
	}

	// 静态获取服务器方法
	public static Host getHost(int port) {
		return new Host(LocalHost, port, EnumHostType.BigEndian);
	}
	
}

/*
 * Routes calls on an IOperation proxy to two concrete implementations, Ads and Activities.
 * createInstance builds both objects and maps each public method signature to the object that has
 * it. It then wraps the map in a proxy whose invoke looks up the called method's signature and
 * forwards the call with the caller's arguments. The static mAds and mActivities fields let
 * setConfig push a key to the pair made by the most recent createInstance.
 */
package com.v2.clhttpclient.api.impl.operation;

import com.v2.clhttpclient.api.BaseConfiguration;
import com.v2.clhttpclient.api.interfaces.IDns;
import com.v2.clhttpclient.api.protocol.operation.IOperation;
import com.v2.clhttpclient.utils.ProxyUtils;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CLInvocationHandler implements InvocationHandler {

	private static final String TAG                         = "CLInvocationHandler";
	/**
	 * Hold the pair from the latest createInstance; setConfig dereferences them, so createInstance
	 * must run first.
	 */
	public static Activities       mActivities;
	public static Ads				mAds;
	
	/**
	 * sdkMap keeps entries from every call and feeds the no-argument constructor, while each proxy
	 * from createInstance gets its own fresh targets map.
	 */
	static List<Object> sdkList = new ArrayList<>();
	static Map<String, Object> sdkMap = new HashMap<>();
	
	/**
	 * Each call builds new Ads and Activities objects, stores them in the static fields and
	 * replaces the contents of sdkList with them; the returned proxy keeps its own targets.
	 */
	public static synchronized IOperation createInstance(Class<?> clz, IDns dns,BaseConfiguration cfg)
	{
		mAds = new Ads(dns, cfg);
		mActivities = new Activities(dns,cfg);
		
		sdkList.clear();
		sdkList.add(mAds);
		sdkList.add(mActivities);
		
		Map<String, Object> targets = new HashMap<>();
		// map each method signature to the implementation that handles it
		for(Object sdk : sdkList) {
			Method[] methods = sdk.getClass().getMethods();
			for(Method method : methods) {
				String map = ProxyUtils.getMethodSignature(method);
				targets.put(map, sdk);
				sdkMap.put(map, sdk);
			}
		}
		
		// The proxy implements the interfaces of clz, not clz itself, so calls on it are answered
		// by the mapped targets, never by clz's own method bodies.
		return (IOperation) Proxy.newProxyInstance(clz.getClassLoader(),
				clz.getInterfaces(), new CLInvocationHandler(targets));
	}
	
	private final Map<String, Object> mTargets;

	public CLInvocationHandler() {
		this(sdkMap);
	}

	private CLInvocationHandler(Map<String, Object> targets) {
		mTargets = targets;
	}

	@Override
	public Object invoke(Object proxy, Method method, Object[] args) throws Throwable 
	{
		try {
			return method.invoke(mTargets.get(ProxyUtils.getMethodSignature(method)), args);
		} 
		catch (Exception e) {
			e.printStackTrace();
			if(String.class == method.getReturnType()) {
				return "";
			} else if(int.class == method.getReturnType()) {
				return 0;
			} else if(boolean.class == method.getReturnType()) {
				return false;
			} else if(long.class == method.getReturnType()) {
				return 0;
			} else if(short.class == method.getReturnType()) {
				return 0;
			}
			return null;
		}
	}

	public static  boolean setConfig(String key, String value) {
		boolean ret = false;
		// Returns true only if both succeed; && short-circuits, so a false from Ads leaves
		// Activities unchanged.
		ret = mAds.setConfigParams(key, value);
		ret = ret && mActivities.setConfigParams(key, value);
		return ret;
	}
}

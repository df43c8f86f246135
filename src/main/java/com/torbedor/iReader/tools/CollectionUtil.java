package com.torbedor.iReader.tools;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

/**
 * 容器集合相关工具函数接口
 * 
 */
public class CollectionUtil {

    private CollectionUtil() {
        throw new AssertionError();
    }

    /**
     * 获取容器中不同的对象
     * <p>
     * <pre>
     * getDifferent([1,2,3,4],[2,3,4])=[1]
     * getDifferent([1,3,5],[2,4,6,8])=[1,3,5,2,4,6,8]
     * </pre>
     * 
     * @param a1 容器1
     * @param a2 容器2
     * @return 容器中不同的所有对象
     */
    public static <T> List<T> getDifferent(List<T> a1, List<T> a2) {
	List<T> returnList = null;
	//两个容器都不为空则找出不同的元素， a1或者a2中有null值则返回不为空的那个
	if (a1 != null && a1.size() != 0 && a2 != null && a2.size() != 0) {
	    returnList = new ArrayList<T>();
	    //用长度较长的容器
	    List<T> maxList = a1;
	    List<T> minList = a2;
	    if (a1.size() < a2.size()) {
		maxList = a2;
		minList = a1;
	    }
	    Map<T, Integer> map = new HashMap<T, Integer>(maxList.size());
	    for (T t : maxList) {
		map.put(t, 1);
	    }
	    for (T t : minList) {
		if (map.get(t) == null) {
		    returnList.add(t);
		} else
		    map.put(t, 2);
	    }
	    for (Map.Entry<T, Integer> entry : map.entrySet()) {
		if (entry.getValue() == 1) {
		    returnList.add(entry.getKey());
		}
	    }
	} else {
	    returnList = (a1 != null && a1.size() != 0) ? a1 : a2;
	}
	return returnList;
    }

    public static <E> HashSet<E> newHashSet(E... elements) {
	HashSet<E> set = new HashSet<E>(elements.length);
	Collections.addAll(set, elements);
	return set;
    }

    /**
     * 容器1中有、容器2中没有的对象
     * <pre>
     * difference([1,2,3,4],[2,3,5])=[1,4]
     * </pre>
     */
    public static <T> List<T> difference(List<T> a1, List<T> a2) {
	List<T> returnList = new ArrayList<T>();
	if (a1 == null) {
	    return returnList;
	}
	HashSet<T> other = a2 == null ? new HashSet<T>() : new HashSet<T>(a2);
	for (T t : a1) {
	    if (!other.contains(t)) {
		returnList.add(t);
	    }
	}
	return returnList;
    }

}

// Stand-in for the platform SDK's (com.obratix.android) hand-over of pay screen results by calling
// process id: the pay screen puts its result and notifies the lock the caller waits on.
package com.obratix.android.helper;

import java.util.Hashtable;
import java.util.Map;

public class PayResultCache {
    public static final Map<Integer, String> results = new Hashtable<>();
    public static final Map<Integer, Integer> locks = new Hashtable<>();
}

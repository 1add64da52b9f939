// Stand-in support, not an outside SDK: the stand-ins in stubs/ that stand for services this
// machine cannot reach record each call they receive here, as "Service.method(arg1, arg2)", so
// that tests can read what the SDK sent them.
package standin;

import android.os.Bundle;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public final class Recorder {
    private static final List<String> CALLS = new ArrayList<>();

    private Recorder() {
    }

    public static synchronized void record(String service, String method, Object... args) {
        for (int i = 0; i < args.length; i++) {
            if (args[i] instanceof Bundle) {
                Map<String, Object> map = new TreeMap<>();
                for (String key : ((Bundle) args[i]).keySet()) {
                    map.put(key, ((Bundle) args[i]).get(key));
                }
                args[i] = map;
            }
        }
        String joined = Arrays.deepToString(args);
        CALLS.add(service + "." + method + "(" + joined.substring(1, joined.length() - 1) + ")");
    }

    public static synchronized List<String> calls() {
        return new ArrayList<>(CALLS);
    }

    /** The recorded calls of one service whose text starts with service + "." + prefix. */
    public static synchronized List<String> calls(String service, String prefix) {
        List<String> found = new ArrayList<>();
        for (String call : CALLS) {
            if (call.startsWith(service + "." + prefix)) {
                found.add(call);
            }
        }
        return found;
    }

    public static synchronized void clear() {
        CALLS.clear();
    }
}

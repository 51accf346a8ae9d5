package com.valvizo.SexyAppFramework;

import java.util.ArrayList;
import java.util.List;

import org.robolectric.shadows.ShadowLog;

/** What the engine stand-in was told, one line a native call. */
public class EngineLog
{
    public static List<String> lines()
    {
        List<String> lines = new ArrayList<String>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Engine")) {
            lines.add(item.msg);
        }
        return lines;
    }

    public static String last()
    {
        List<String> lines = lines();
        return lines.get(lines.size() - 1);
    }
}

// Stand-in for the MSA (MIIT device id) SDK's JLibrary: records InitEntry as "MSA".
package com.bun.miitmdid.core;

import android.content.Context;

import standin.Recorder;

public class JLibrary {
    private JLibrary() {
    }

    public static void InitEntry(Context context) {
        Recorder.record("MSA", "InitEntry");
    }
}

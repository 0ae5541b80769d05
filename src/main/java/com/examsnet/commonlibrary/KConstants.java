/*
 * Process-wide static state shared by the library and the app. It holds flags and scoring values,
 * the list's groups and topics, and each paper's JSON text once it has been loaded from assets.
 */
package com.examsnet.commonlibrary;

import android.view.View;

import java.util.ArrayList;
import java.util.HashMap;

public class KConstants {

    public static boolean showads, showInAds, myapp, realscore, enableAllAds;
    public static char[] packer;
    /**
     * Handed unchanged to the test page through TestInterface's getPositive and getNegative.
     */
    public static double positive, negative;
    public static String PREV_RESULT_KEY, CURRENT_TEST_NAME;
    public static View currentSelectedView;
    public static final ArrayList<Group> GROUP_ITEMS = new ArrayList<>();
    // Each paper's JSON text by its fname
    public static final HashMap<String, String> JSON_DATA_MAP = new HashMap<>();

    public static class Group {
        public String title;
        public ArrayList<Topic> topics;

        public Group(String title, ArrayList<Topic> topics) {
            this.title = title;
            this.topics = topics;
        }
    }

    public static class Topic {
        public String title, fname, description, extra;

        public Topic(String title, String fname, String description, String extra) {
            this.title = title;
            this.fname = fname;
            this.description = description;
            this.extra = extra;
        }
    }
}

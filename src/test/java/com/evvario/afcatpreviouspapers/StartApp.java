/*
 * Test entry point that starts MainActivity under Robolectric and prints the app title and the
 * paper list, with each group's title followed by its topic titles indented below it.
 */
package com.evvario.afcatpreviouspapers;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.content.pm.SigningInfo;
import android.widget.ExpandableListAdapter;
import android.widget.TextView;

import com.examsnet.commonlibrary.KConstants;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Starts the app under Robolectric, its host here, and prints what the screen shows. */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    /** Does the host's part: signs the package, as an install would, and starts MainActivity. */
    public static MainActivity launch() {
        Context context = RuntimeEnvironment.getApplication();
        // Mutable package info lets the test attach signing data to the app's own package before
        // the activity starts.
        PackageInfo info = shadowOf(context.getPackageManager()).getInternalMutablePackageInfo(context.getPackageName());
        info.signingInfo = new SigningInfo();
        // One signature is set, and it must be in place before setup runs the activity through
        // create, start and resume.
        shadowOf(info.signingInfo).setSignatures(new Signature[] {new Signature("3082")});
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    @Test
    public void start() {
        MainActivity activity = launch();
        System.out.println(((TextView) activity.findViewById(R.id.appTitle)).getText());
        ExpandableListAdapter adapter = activity.groupListView.getExpandableListAdapter();
        // Walks the adapter rather than KConstants.GROUP_ITEMS, so the output is exactly what the
        // list view is given.
        for (int group = 0; group < adapter.getGroupCount(); group++) {
            System.out.println("  " + ((KConstants.Group) adapter.getGroup(group)).title);
            for (int child = 0; child < adapter.getChildrenCount(group); child++) {
                System.out.println("    " + ((KConstants.Topic) adapter.getChild(group, child)).title);
            }
        }
    }
}

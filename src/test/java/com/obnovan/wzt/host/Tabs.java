package com.obnovan.wzt.host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.LocalActivityManager;
import android.app.TabActivity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Window;
import android.widget.TabHost;

import java.util.LinkedHashMap;
import java.util.Map;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowActivityGroup;
import org.robolectric.shadows.ShadowViewGroup;
import org.robolectric.util.ReflectionHelpers;

/**
 * The host's part for the app's tab screens (MainActivity, ExampleActivity, DiagnoseMainActivity).
 * Robolectric's own TabHost stand-in only lists tabs and never starts their activities, so these
 * shadows (named in robolectric.properties) give back Android's real TabHost, TabSpec and
 * TabActivity, and start each tab's activity the way Robolectric starts activities, as a child of
 * its tab activity, where Android's LocalActivityManager would need a running system.
 */
public final class Tabs {
    private Tabs() {
    }

    /** Android's real TabHost: this shadow implements nothing. */
    @Implements(TabHost.class)
    public static class RealTabHost extends ShadowViewGroup {
    }

    /** Android's real TabSpec: indicators and contents as the app gives them. */
    @Implements(TabHost.TabSpec.class)
    public static class RealTabSpec {
    }

    /** Android's real TabActivity, which finds the TabHost of its layout. */
    @Implements(TabActivity.class)
    public static class RealTabActivity extends ShadowActivityGroup {
    }

    /** Starts, resumes and pauses the tab activities of one tab activity. */
    @Implements(LocalActivityManager.class)
    public static class ChildActivities {
        @RealObject
        private LocalActivityManager real;
        private final Map<String, ActivityController<? extends Activity>> started = new LinkedHashMap<>();
        private String currentId;
        private boolean resumed;

        @Implementation
        protected Window startActivity(String id, Intent intent) throws ClassNotFoundException {
            ActivityController<? extends Activity> child = started.get(id);
            if (child == null) {
                @SuppressWarnings("unchecked")
                Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
                child = Robolectric.buildActivity(cls, intent);
                Activity parent = ReflectionHelpers.getField(real, "mParent");
                shadowOf(child.get()).setParent(parent);
                child.create().start().postCreate(null);
                started.put(id, child);
            }
            if (!id.equals(currentId)) {
                if (resumed && currentId != null) {
                    started.get(currentId).pause();
                }
                currentId = id;
                if (resumed) {
                    child.resume().postResume();
                }
            }
            return child.get().getWindow();
        }

        @Implementation
        protected Activity getCurrentActivity() {
            return currentId == null ? null : started.get(currentId).get();
        }

        @Implementation
        protected String getCurrentId() {
            return currentId;
        }

        @Implementation
        protected Activity getActivity(String id) {
            ActivityController<? extends Activity> child = started.get(id);
            return child == null ? null : child.get();
        }

        @Implementation
        protected void dispatchCreate(Bundle state) {
        }

        @Implementation
        protected Bundle saveInstanceState() {
            return null;
        }

        @Implementation
        protected void dispatchResume() {
            resumed = true;
            if (currentId != null) {
                started.get(currentId).resume().postResume();
            }
        }

        @Implementation
        protected void dispatchPause(boolean finishing) {
            if (resumed && currentId != null) {
                started.get(currentId).pause();
            }
            resumed = false;
        }

        @Implementation
        protected void dispatchStop() {
        }

        @Implementation
        protected void dispatchDestroy(boolean finishing) {
            for (ActivityController<? extends Activity> child : started.values()) {
                child.stop().destroy();
            }
            started.clear();
            currentId = null;
        }
    }
}

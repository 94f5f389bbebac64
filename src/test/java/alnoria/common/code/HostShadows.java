/*
 * Robolectric shadows that let MainActivity's TabHost run real child activities. The four empty
 * shadows declare no methods, so the framework's own code of those classes runs.
 * TabActivityManager replaces LocalActivityManager: it builds one ActivityController per tab id,
 * sets that controller's parent to the host, and passes the host's resume, pause, stop and destroy
 * on to the children. At most one child is resumed at a time, and only while the host is resumed.
 */
package alnoria.common.code;

import android.app.Activity;
import android.app.ActivityGroup;
import android.app.LocalActivityManager;
import android.app.TabActivity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Window;
import android.widget.TabHost;

import java.util.LinkedHashMap;
import java.util.Map;

import org.robolectric.Robolectric;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowViewGroup;
import org.robolectric.util.ReflectionHelpers;

/**
 * Lets the real tabs run under Robolectric, whose stock shadows of these classes are fakes: the
 * first four run Android's own code; the last runs each tab's activity, child of the TabActivity.
 */
public class HostShadows {
	@Implements(TabHost.class)
	public static class RealTabHost extends ShadowViewGroup {
	}

	@Implements(TabHost.TabSpec.class)
	public static class RealTabSpec {
	}

	@Implements(TabActivity.class)
	public static class RealTabActivity extends ShadowActivity {
	}

	@Implements(ActivityGroup.class)
	public static class RealActivityGroup extends ShadowActivity {
	}

	@Implements(LocalActivityManager.class)
	public static class TabActivityManager {
		private Activity parent;
		private final Map<String, ActivityController<? extends Activity>> tabs = new LinkedHashMap<>();
		private ActivityController<? extends Activity> current;
		/**
		 * Is true between dispatchResume and dispatchPause. A tab chosen while the host is paused
		 * becomes current but is resumed only with the host.
		 */
		private boolean resumed;

		@Implementation
		protected void __constructor__(Activity parent, boolean singleMode) {
			this.parent = parent;
		}

		@Implementation
		protected Window startActivity(String id, Intent intent) throws ClassNotFoundException {
			ActivityController<? extends Activity> tab = tabs.get(id);
			if (tab == null) {
				// The first start of an id builds the activity named by the intent's component. It
				// sets mParent both by reflection and on the shadow, so getParent() in the tab
				// returns the host. The activity is created and started here but not resumed.
				Class<? extends Activity> cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
				tab = Robolectric.buildActivity(cls, intent);
				ReflectionHelpers.setField(tab.get(), "mParent", parent);
				Shadows.shadowOf(tab.get()).setParent(parent);
				tab.create().start();
				tabs.put(id, tab);
			}
			// Choosing the current tab again does nothing. Otherwise, for example,
			// setCurrentTab(1) after tab 0 pauses tab 0's activity and resumes tab 1's, provided
			// the host is resumed.
			if (tab != current) {
				if (resumed && current != null) {
					current.pause();
				}
				current = tab;
				if (resumed) {
					tab.resume();
				}
			}
			return tab.get().getWindow();
		}

		@Implementation
		protected Activity getCurrentActivity() {
			return current == null ? null : current.get();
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
			if (current != null) {
				current.resume();
			}
		}

		@Implementation
		protected void dispatchPause(boolean finishing) {
			if (resumed && current != null) {
				current.pause();
			}
			resumed = false;
		}

		@Implementation
		protected void dispatchStop() {
			// Stop and destroy reach every tab built so far, not just the current one.
			for (ActivityController<? extends Activity> tab : tabs.values()) {
				tab.stop();
			}
		}

		@Implementation
		protected void dispatchDestroy(boolean finishing) {
			for (ActivityController<? extends Activity> tab : tabs.values()) {
				tab.destroy();
			}
		}
	}
}
